// Stand-in for the realtime-database client (com.wilddog.client): runs the listeners' callbacks.
package com.wilddog.client;

public interface EventTarget {
    void postEvent(Runnable r);
}
