// Stand-in for Firebase Realtime Database (not served by any registry): only the members the app calls.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

/**
 * The database at the URL of the default FirebaseApp's options (string resource
 * firebase_database_url).
 */
public class FirebaseDatabase {

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    /**
     * Returns the database of the default FirebaseApp.
     */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(FirebaseApp.getInstance().getOptions().getDatabaseUrl());
    }

    /**
     * Returns a reference to the root of the tree, read from {@code <url>/.json}.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(url + "/.json");
    }
}
