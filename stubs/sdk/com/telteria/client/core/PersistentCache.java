// Stand-in for the realtime-database client (com.telteria.client): the on-disk cache of a database.
package com.telteria.client.core;

public interface PersistentCache {
}
