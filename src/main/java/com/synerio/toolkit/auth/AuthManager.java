/*
 * Wraps email and password account actions behind one singleton that chooses, once at init,
 * between the Firebase Auth SDK and the AuthClient REST path. In SDK mode, results come from
 * FirebaseAuth tasks and its current user. In REST mode, a successful sign-up or sign-in stores
 * uid, email, id token and refresh token in PreferenceStore under the FIREBASE_AUTH_* keys, and
 * the getters and isLoggedIn read them back. Every async outcome reaches the caller through its
 * listener. getInstance returns null until init has run, and signOut clears both the SDK session
 * and the stored keys.
 */
package com.synerio.toolkit.auth;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.api.AuthClient;
import com.synerio.toolkit.api.OobCodeCallback;
import com.synerio.toolkit.api.SignInCallback;

public class AuthManager {
    /**
     * Each request ends in exactly one of the two calls; on the REST path onError receives an
     * empty string because AuthClient reports no detail.
     */
    public interface PasswordResetListener {
        void onSuccess();
        void onError(String error);
    }
    public interface AuthListener {
        void onSuccess();
        void onError(String error);
    }
    private static final String TAG = AuthManager.class.getSimpleName();
    // true when Google Play services are available; otherwise the REST client is used
    private boolean useFirebase;
    /**
     * Assigned only inside init, so it stays null, and getInstance returns null, until init runs.
     */
    private static AuthManager instance;

    private AuthManager() { }

    /**
     * Only the first call creates the instance and probes Play services; later calls, even with
     * another Context, change nothing, so the backend choice stays fixed for as long as the static
     * field lives.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AuthManager();
            instance.useFirebase = isPlayServicesAvailable(context.getApplicationContext());
        }
    }

    /**
     * Returns an empty string when no SDK user is signed in; otherwise the user's email as the SDK
     * gives it.
     */
    private String getFirebaseEmail() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getEmail();
        } else {
            return "";
        }
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * Any status other than SUCCESS, such as an update being required, counts as unavailable and
     * selects the REST path.
     */
    private static boolean isPlayServicesAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Turns a finished SDK create-user task into one listener call; on failure the exception's
     * localized message is passed on.
     */
    private void onCreateUserComplete(AuthListener listener, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "createUserWithEmailAndPassword: success " + getFirebaseEmail());
            listener.onSuccess();
        } else {
            Log.w(TAG, "createUserWithEmailAndPassword: failure", task.getException());
            listener.onError(task.getException().getLocalizedMessage());
        }
    }

    private void onSignInComplete(AuthListener listener, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInWithEmail: success " + getFirebaseEmail());
            listener.onSuccess();
        } else {
            Log.w(TAG, "signInWithEmail: failure", task.getException());
            listener.onError(task.getException().getLocalizedMessage());
        }
    }

    /**
     * On REST success the returned ids and tokens are stored before onSuccess fires, so getUid,
     * getEmail and isLoggedIn already reflect the new account when the listener runs.
     */
    public void signUp(String email, String password, final AuthListener listener) {
        if (useFirebase) {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> onCreateUserComplete(listener, task));
        } else {
            AuthClient.getInstance().signUp(email, password, new SignInCallback() {
                @Override
                public void onSuccess(String localid, String idToken, String refreshToken) {
                    Log.d(TAG, "signupNewUser: success " + email);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_UID", localid);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_EMAIL", email);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_REFRESHTOKEN", refreshToken);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_IDTOKEN", idToken);
                    listener.onSuccess();
                }

                @Override
                public void onFailure() {
                    Log.w(TAG, "signupNewUser: failure");
                    // REST failures carry no message, so callers must handle an empty error
                    // string.
                    listener.onError("");
                }
            });
        }
    }

    /**
     * In REST mode this reads back the email stored by signUp or signIn, and returns an empty
     * string after signOut or before any sign-in.
     */
    public String getEmail() {
        if (useFirebase) {
            return getFirebaseEmail();
        } else {
            return PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_EMAIL", "");
        }
    }

    public String getUid() {
        if (useFirebase) {
            return FirebaseAuth.getInstance().getUid();
        } else {
            return PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_UID", "");
        }
    }

    public boolean isUsingFirebase() {
        return useFirebase;
    }

    /**
     * REST mode counts any non-empty stored email as signed in; tokens are not inspected here, and
     * signOut writing an empty email is what turns this false.
     */
    public boolean isLoggedIn() {
        if (useFirebase) {
            return FirebaseAuth.getInstance().getCurrentUser() != null;
        } else {
            return !PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_EMAIL", "").equals("");
        }
    }

    /**
     * SDK mode asks FirebaseAuth to send the reset mail; REST mode requests an out-of-band code
     * for the email from AuthClient. Either way the listener gets a single callback.
     */
    public void sendPasswordResetEmail(String email, PasswordResetListener listener) {
        if (useFirebase) {
            FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d(TAG, "sendPasswordResetEmail: success " + email);
                    listener.onSuccess();
                } else {
                    Log.w(TAG, "sendPasswordResetEmail: failure", task.getException());
                    listener.onError(task.getException().getLocalizedMessage());
                }
            });
        } else {
            AuthClient.getInstance().requestOobCode(email, new OobCodeCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "getOobConfirmationCode: success " + email);
                    listener.onSuccess();
                }

                @Override
                public void onFailure() {
                    Log.w(TAG, "getOobConfirmationCode: failure");
                    listener.onError("");
                }
            });
        }
    }

    /**
     * Same flow as signUp but for an existing account; on REST success the same four keys are
     * overwritten, replacing any earlier account's values.
     */
    public void signIn(String email, String password, final AuthListener listener) {
        if (useFirebase) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> onSignInComplete(listener, task));
        } else {
            AuthClient.getInstance().signIn(email, password, new SignInCallback() {
                @Override
                public void onSuccess(String localid, String idToken, String refreshToken) {
                    Log.d(TAG, "verifyPassword: success " + email);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_UID", localid);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_EMAIL", email);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_REFRESHTOKEN", refreshToken);
                    PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_IDTOKEN", idToken);
                    listener.onSuccess();
                }

                @Override
                public void onFailure() {
                    Log.w(TAG, "verifyPassword: failure");
                    listener.onError("");
                }
            });
        }
    }

    /**
     * Runs both clean-ups whatever the mode; the keys are set to empty strings rather than
     * removed, which is the value isLoggedIn and the getters treat as signed out.
     */
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_UID", "");
        PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_EMAIL", "");
        PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_IDTOKEN", "");
        PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_REFRESHTOKEN", "");
    }
}
