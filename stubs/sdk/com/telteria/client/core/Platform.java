// Stand-in for the realtime-database client (com.telteria.client): what the client needs from the
// platform it runs on (AndroidPlatform on Android).
package com.telteria.client.core;

import com.telteria.client.CredentialStore;
import com.telteria.client.EventTarget;
import com.telteria.client.Logger;

import java.util.List;

public interface Platform {
    EventTarget newEventTarget(Context context);

    Logger newLogger(Context context, Logger.Level component, List enabledComponents);

    String getUserAgent(Context context);

    void runBackgroundTask(Context context, Runnable r);

    String getPlatformVersion();

    PersistentCache getPersistentCache(Context telteriaContext, String telteriaId);

    CredentialStore newCredentialStore(Context telteriaContext);
}
