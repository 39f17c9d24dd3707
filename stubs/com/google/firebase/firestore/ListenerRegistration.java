// Stand-in for the Firebase Firestore SDK interface (not served here): stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
