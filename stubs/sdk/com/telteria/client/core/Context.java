// Stand-in for the realtime-database client (com.telteria.client): the client session the platform
// makes its parts for.
package com.telteria.client.core;

public class Context {

    /**
     * One session per app, so one key.
     */
    public String getSessionPersistenceKey() {
        return "default";
    }
}
