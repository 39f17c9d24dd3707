// Stand-in for the Firebase Auth SDK interface (not served here): result of a sign-up or sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
