// Stand-in for the Firebase Firestore SDK interface (not served here): snapshot listener callback.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
