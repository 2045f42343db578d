// Stand-in for Firebase Realtime Database (not served by any registry): only the members the app calls.
package com.google.firebase.database;

/**
 * The failure of a read, handed to {@link ValueEventListener#onCancelled}.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
