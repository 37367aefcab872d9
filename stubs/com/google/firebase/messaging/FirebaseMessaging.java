// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): no push service runs
// here, so subscribing to a topic only returns a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<Void>(null);
    }
}
