// Stand-in for the realtime-database client (com.wilddog.client): the client's log output.
package com.wilddog.client;

public interface Logger {

    /**
     * Only DEBUG and INFO here; the real Level also has WARN, ERROR and NONE.
     */
    enum Level {
        DEBUG, INFO
    }

    void onLogMessage(Level level, String tag, String message);
}
