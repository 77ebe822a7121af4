/*
 * Namespaced string key-value storage, where set and remove report success as a boolean.
 */
package com.wilddog.client;

public interface Store {
    String get(String namespace, String key);
    boolean set(String namespace, String key, String value);
    boolean remove(String namespace, String key);
}
