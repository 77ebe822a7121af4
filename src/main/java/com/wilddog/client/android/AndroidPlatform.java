/*
 * Supplies the Android implementations of the services the client core asks its platform for:
 * event targets, loggers, user agent, background tasks, persistent caches and credential stores.
 * Every object built here gets the stored application context rather than the context passed to
 * the constructor. Persistent caches are created once per id and session key and then reused from
 * a map. Background tasks each get their own new thread, and an escaped error is logged before it
 * is rethrown.
 */
package com.wilddog.client.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.wilddog.client.CredentialStore;
import com.wilddog.client.EventTarget;
import com.wilddog.client.Logger;
import com.wilddog.client.Wilddog;
import com.wilddog.client.core.PersistentCache;
import com.wilddog.client.core.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidPlatform implements Platform {

    private final Context applicationContext;
    /**
     * Keyed by wilddogId + "_" + session persistence key and filled lazily; only
     * getPersistentCache touches it, under the instance lock.
     */
    private final Map<String, SqlPersistentCache> persistentCaches = new HashMap<String, SqlPersistentCache>();

    public AndroidPlatform(Context applicationContext) {
        // Keeps the application-wide context, so an Activity passed in is not retained by the
        // platform, its caches or its credential stores.
        this.applicationContext = applicationContext.getApplicationContext();
    }

    @Override
    public EventTarget newEventTarget(com.wilddog.client.core.Context context) {
        return new AndroidEventTarget();
    }

    @Override
    public Logger newLogger(com.wilddog.client.core.Context context, Logger.Level component, List enabledComponents) {
        return new AndroidLogger(component, enabledComponents);
    }

    @Override
    public String getUserAgent(com.wilddog.client.core.Context context) {
        // For example, SDK level 28 yields "28/Android".
        return Build.VERSION.SDK_INT + "/Android";
    }

    @Override
    public void runBackgroundTask(final com.wilddog.client.core.Context context, final Runnable r) {
        // Each call starts an unpooled thread, so tasks may run concurrently and in any order.
        new Thread() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable e) {
                    Log.e("Wilddog", "An unexpected error occurred. Please contact support@vendor.example. Details: " + e.getMessage());
                    // Wrapping the error lets any Throwable, including checked ones, end the
                    // thread as uncaught after it has been logged.
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    @Override
    public String getPlatformVersion() {
        return "android-" + Wilddog.getSdkVersion();
    }

    @Override
    public synchronized PersistentCache getPersistentCache(com.wilddog.client.core.Context wilddogContext, String wilddogId) {
        String sessionId = wilddogContext.getSessionPersistenceKey();
        // For example, id "abc" with session key "s1" gives "abc_s1", and later calls with that
        // pair return the same instance.
        String cacheId = wilddogId + "_" + sessionId;
        SqlPersistentCache cache = this.persistentCaches.get(cacheId);
        if (cache == null) {
            cache = new SqlPersistentCache(this.applicationContext, wilddogContext, cacheId);
            this.persistentCaches.put(cacheId, cache);
        }
        return cache;
    }

    @Override
    public CredentialStore newCredentialStore(com.wilddog.client.core.Context wilddogContext) {
        // A new store is built on every call, and the core context argument is ignored.
        return new AndroidCredentialStore(this.applicationContext);
    }
}
