// Stand-in for Firebase App Indexing's Action (not served here): a user action on an indexed page,
// made by Actions.newView; it keeps the URL it was made with.
package com.google.firebase.appindexing;

public interface Action {

    String getUrl();
}
