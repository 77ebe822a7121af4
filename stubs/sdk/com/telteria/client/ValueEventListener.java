// Stand-in for the realtime-database client (com.telteria.client): listener of a path's value.
package com.telteria.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(TelteriaError error);
}
