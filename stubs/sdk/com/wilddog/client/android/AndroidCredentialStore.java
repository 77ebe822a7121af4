// Stand-in for the realtime-database client (com.wilddog.client): credentials kept in the app's
// SharedPreferences.
package com.wilddog.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.wilddog.client.CredentialStore;

public class AndroidCredentialStore implements CredentialStore {

    private final SharedPreferences preferences;

    public AndroidCredentialStore(Context context) {
        this.preferences = context.getSharedPreferences("com.wilddog.client.credentials", Context.MODE_PRIVATE);
    }

    // One preference per namespace and key, named "<namespace>/<key>".
    @Override
    public String get(String namespace, String key) {
        return preferences.getString(namespace + "/" + key, null);
    }

    @Override
    public boolean set(String namespace, String key, String value) {
        return preferences.edit().putString(namespace + "/" + key, value).commit();
    }

    @Override
    public boolean remove(String namespace, String key) {
        return preferences.edit().remove(namespace + "/" + key).commit();
    }
}
