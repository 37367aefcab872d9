// Stand-in for Firebase App Indexing's FirebaseUserActions (not served here): no on-device index
// exists here, so start() keeps the action as the one in progress and end() clears it (so a test can
// see it); both return a completed Task.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private Action current;

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> start(Action action) {
        current = action;
        return new Task<Void>(null);
    }

    public synchronized Task<Void> end(Action action) {
        // The action passed in is ignored: whatever action is current gets cleared, unlike the
        // real end, which ends the given action.
        current = null;
        return new Task<Void>(null);
    }

    /** The action started and not yet ended, or null (for tests). */
    public synchronized Action getCurrentAction() {
        return current;
    }
}
