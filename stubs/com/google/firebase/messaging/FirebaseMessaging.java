// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): no push service runs
// here, so subscribing only keeps the topic name (so a test can see the subscription) and returns
// a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return new Task<Void>(null);
    }

    /** The topics subscribed to so far (for tests). */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<String>(topics);
        }
    }
}
