// Stand-in for the realtime-database client (com.wilddog.client): listener of a path's value.
package com.wilddog.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(WilddogError error);
}
