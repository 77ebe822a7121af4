// Stand-in for the realtime-database client (com.telteria.client): the client's log output.
package com.telteria.client;

public interface Logger {

    enum Level {
        DEBUG, INFO
    }

    void onLogMessage(Level level, String tag, String message);
}
