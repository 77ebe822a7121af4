// Stand-in for the realtime-database client (com.wilddog.client): the value of a path at one moment.
package com.wilddog.client;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The stored value (String, Integer... as written), a Map of the children for a parent path,
     * or null when nothing is there.
     */
    public Object getValue() {
        // Numbers come back as the object written; the real client gives them as Long or Double.
        return value;
    }
}
