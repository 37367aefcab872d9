// Stand-in for Firebase App Indexing's FirebaseAppIndex (not served here): no on-device index exists
// here, so update() keeps the pages it was last given (so a test can see what was indexed) and
// returns a completed Task.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private Indexable[] lastUpdate = new Indexable[0];

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        // Replaces all earlier pages here; the real update inserts or updates these and keeps the
        // other indexed pages.
        lastUpdate = indexables.clone();
        return new Task<Void>(null);
    }

    /** The pages given to the last update (for tests). */
    public synchronized Indexable[] getLastUpdate() {
        return lastUpdate.clone();
    }
}
