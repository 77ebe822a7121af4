// Stand-in for the realtime-database client (com.wilddog.client): where the client keeps its
// credentials, with Store's shape (get/set/remove by namespace and key).
package com.wilddog.client;

public interface CredentialStore extends Store {
}
