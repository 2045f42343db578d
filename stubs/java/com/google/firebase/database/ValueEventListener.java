// Stand-in for Firebase Realtime Database (not served by any registry): only the members the app calls.
package com.google.firebase.database;

/**
 * Receives the result of a read on the main thread.
 */
public interface ValueEventListener {

    /**
     * Called with the snapshot of the node that was read.
     */
    void onDataChange(DataSnapshot dataSnapshot);

    /**
     * Called when the read failed (network, HTTP status or JSON).
     */
    void onCancelled(DatabaseError databaseError);
}
