// Stand-in for the Firebase Auth SDK class (not served here): an in-memory account; only the members this app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private String displayName;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Not called by the app; lets a test see the effect of updateProfile. */
    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request without setDisplayName clears the name here; Firebase Auth leaves it
        // unchanged.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }
}
