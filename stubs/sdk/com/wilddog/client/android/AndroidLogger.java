// Stand-in for the realtime-database client (com.wilddog.client): the client's log, to android.util.Log.
package com.wilddog.client.android;

import android.util.Log;

import com.wilddog.client.Logger;

import java.util.List;

public class AndroidLogger implements Logger {

    private final Level minLevel;
    private final List enabledComponents;

    /**
     * Logs messages of minLevel and above; enabledComponents lists the tags to log, null for all.
     */
    public AndroidLogger(Level minLevel, List enabledComponents) {
        this.minLevel = minLevel;
        this.enabledComponents = enabledComponents;
    }

    @Override
    public void onLogMessage(Level level, String tag, String message) {
        if (level.compareTo(minLevel) < 0 || (enabledComponents != null && !enabledComponents.contains(tag))) {
            return;
        }
        if (level == Level.DEBUG) {
            Log.d(tag, message);
        } else {
            Log.i(tag, message);
        }
    }
}
