// Stand-in for the Firebase Auth SDK (not served here): in-memory email/password accounts; only the members this app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Tasks come back already complete and failures are plain Exceptions, whereas Firebase Auth
 * completes them after a server round trip and fails with typed exceptions such as
 * FirebaseAuthUserCollisionException.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>(); // lower-cased email -> password
    private final Map<String, FirebaseUser> users = new HashMap<>(); // lower-cased email -> account
    private final List<String> sentPasswordResetEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        // No FirebaseApp is needed here; Firebase Auth throws IllegalStateException when the
        // default app was never initialized.
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Test helper (not in the real SDK): forgets all accounts, the signed-in user and the sent mails. */
    public static synchronized void reset() {
        FirebaseAuth auth = getInstance();
        auth.passwords.clear();
        auth.users.clear();
        auth.sentPasswordResetEmails.clear();
        auth.currentUser = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** Creates the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@")) return Tasks.forException(new Exception("The email address is not valid: " + email));
        if (password == null || password.length() < 6) return Tasks.forException(new Exception("The password must have at least 6 characters."));
        String key = key(email);
        if (users.containsKey(key)) return Tasks.forException(new Exception("An account already exists for " + email + "."));
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email);
        users.put(key, user);
        passwords.put(key, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (!users.containsKey(key)) return Tasks.forException(new Exception("No account exists for " + email + "."));
        if (!passwords.get(key).equals(password)) return Tasks.forException(new Exception("The password is wrong."));
        return signedIn(users.get(key));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(key(email))) return Tasks.forException(new Exception("No account exists for " + email + "."));
        // No mail is sent here; the address is only recorded.
        sentPasswordResetEmails.add(email);
        return Tasks.forResult(null);
    }

    /** Test helper (not in the real SDK): addresses that were sent a reset mail, in order. */
    public synchronized List<String> getSentPasswordResetEmails() {
        return new ArrayList<>(sentPasswordResetEmails);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
