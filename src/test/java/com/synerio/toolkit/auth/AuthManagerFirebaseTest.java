/*
 * Tests the sign-in side of AuthManager and the analytics wrapper on a fresh application. The
 * first test checks what the app has set up at start: the Firebase branch is off, FirestoreManager
 * exists, and events and screens reach FirebaseAnalytics. The second forces the Firebase branch on
 * and runs sign-up, sign-out, a wrong and a right sign-in, and a reset mail in order. Each
 * listener callback appends a step label to one shared list, and the whole sequence is checked at
 * the end.
 */
package com.synerio.toolkit.auth;

import static com.synerio.toolkit.auth.FirestoreManagerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.support.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerFirebaseTest {
    /**
     * Filled in callback order by every listener of a test; the final assertion compares the full
     * sequence, so one missing or extra callback fails it.
     */
    private final List<String> outcomes = new ArrayList<>();
    private PaxisApplication app;

    @Before
    public void setUp() throws Exception {
        // The application is kept so that FirebaseAnalytics.getInstance can be asked for what it
        // recorded.
        app = TestApp.fresh();
    }

    private AuthManager.AuthListener listener(String step) {
        return new AuthManager.AuthListener() {
            @Override public void onSuccess() { outcomes.add(step + " ok"); }
            // An empty error message is labelled "failed" and a non-empty one "refused"; the
            // wrong-password step is expected to arrive as "refused", so that error must carry a
            // message.
            @Override public void onError(String error) { outcomes.add(step + (error.isEmpty() ? " failed" : " refused")); }
        };
    }

    @Test
    public void startSetsUpTheBackendsAndAnalytics() {
        assertFalse(AuthManager.getInstance().isUsingFirebase()); // GoogleApiAvailability: no Play services here
        assertNotNull(FirestoreManager.getInstance());
        AnalyticsTracker.getInstance().logEvent("menu", "open");
        AnalyticsTracker.getInstance().setScreen(null, "Timer");
        // logEvent("menu", "open") is expected to be recorded as the single event name
        // "menu_open", and setScreen with a null activity still records the screen name.
        assertEquals(Arrays.asList("menu_open"), FirebaseAnalytics.getInstance(app).getLoggedEvents());
        assertEquals(Arrays.asList("Timer"), FirebaseAnalytics.getInstance(app).getScreens());
    }

    @Test
    public void firebaseBranchSignsUpSignsInRefusesAWrongPasswordAndSendsAResetMail() throws Exception {
        // The Firebase branch is switched on before the first call on AuthManager in this test, so
        // sign-up goes through it.
        FirestoreManagerTest.useFirebase();
        AuthManager auth = AuthManager.getInstance();
        auth.signUp("ann@example.com", "secret1", listener("sign up"));
        idle();
        assertTrue(auth.isLoggedIn());
        assertEquals("ann@example.com", auth.getEmail());
        // Kept so the later correct sign-in can be checked to land on the same account.
        String uid = auth.getUid();

        auth.signOut();
        assertFalse(auth.isLoggedIn());
        // Signing out first ensures the failed sign-in is tested from a logged-out state, which it
        // must leave unchanged.
        auth.signIn("ann@example.com", "wrong-one", listener("wrong password"));
        idle();
        assertFalse(auth.isLoggedIn());
        auth.signIn("ann@example.com", "secret1", listener("sign in"));
        idle();
        assertEquals(uid, auth.getUid());

        auth.sendPasswordResetEmail("ann@example.com", new AuthManager.PasswordResetListener() {
            @Override public void onSuccess() { outcomes.add("reset ok"); }
            @Override public void onError(String error) { outcomes.add("reset failed"); }
        });
        idle();
        assertEquals(Arrays.asList("sign up ok", "wrong password refused", "sign in ok", "reset ok"), outcomes);
        // Only the one reset request was made, so exactly one address is expected in the sent
        // list.
        assertEquals(Arrays.asList("ann@example.com"), FirebaseAuth.getInstance().getSentPasswordResetEmails());
    }
}
