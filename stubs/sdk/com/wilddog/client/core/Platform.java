// Stand-in for the realtime-database client (com.wilddog.client): what the client needs from the
// platform it runs on (AndroidPlatform on Android).
package com.wilddog.client.core;

import com.wilddog.client.CredentialStore;
import com.wilddog.client.EventTarget;
import com.wilddog.client.Logger;

import java.util.List;

public interface Platform {
    EventTarget newEventTarget(Context context);

    Logger newLogger(Context context, Logger.Level component, List enabledComponents);

    String getUserAgent(Context context);

    void runBackgroundTask(Context context, Runnable r);

    String getPlatformVersion();

    PersistentCache getPersistentCache(Context wilddogContext, String wilddogId);

    CredentialStore newCredentialStore(Context wilddogContext);
}
