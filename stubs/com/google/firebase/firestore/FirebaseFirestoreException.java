// Stand-in for the Firebase Firestore SDK exception (not served here); the stand-in only raises it for update() of a missing document.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Takes no error code, unlike Firestore's exception, whose getCode() gives values such as
     * NOT_FOUND.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
