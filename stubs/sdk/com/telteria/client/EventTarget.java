// Stand-in for the realtime-database client (com.telteria.client): runs the listeners' callbacks.
package com.telteria.client;

public interface EventTarget {
    void postEvent(Runnable r);
}
