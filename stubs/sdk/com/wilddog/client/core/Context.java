// Stand-in for the realtime-database client (com.wilddog.client): the client session the platform
// makes its parts for.
package com.wilddog.client.core;

public class Context {

    /**
     * One session per app, so one key.
     */
    public String getSessionPersistenceKey() {
        return "default";
    }
}
