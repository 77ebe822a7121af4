// Stand-in for the realtime-database client (com.wilddog.client): the on-disk cache of a database.
package com.wilddog.client.core;

public interface PersistentCache {
}
