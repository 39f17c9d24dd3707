/*
 * Drives the sign-up and sign-in screen that MainActivity shows when nobody is signed in. It runs
 * under Robolectric against LocalServer, clicking real views and waiting through TestApp for
 * asynchronous results. Each test starts from TestApp.fresh() in setUp and may create and sign out
 * an account with TestApp.signUp before start() builds the activity. It then reads back the shown
 * fragment, AuthManager state, PreferenceStore values and LocalServer's records. Every view helper
 * looks up views through the current activity, so start() must run before any of them.
 */
package com.synerio.toolkit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private static final String MAIL = "teacher@example.com";
    /**
     * Set only by start(), so it stays null until then and every view helper would throw before
     * start() has run.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resets app and server state before each test, so accounts, tokens and preferences from
        // an earlier test cannot carry over.
        TestApp.fresh();
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume, and settle() then lets
        // queued work finish so the first screen is in place before any assertion.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
    }

    private Fragment shown() {
        // MainActivity swaps its screens into content_frame, so the class of this fragment tells
        // which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) view(id)).getError();
    }

    /** Whether the app's preferences hold the value under any key. */
    private boolean kept(String value) {
        // Scanning every entry rather than one key means the check holds whichever key a value
        // might be stored under; the tests use it to prove a password or token is absent.
        return PreferenceManager.getDefaultSharedPreferences(activity).getAll().containsValue(value);
    }


    @Test
    public void signUpMakesTheAccountAndOpensTheProfile() throws Exception {
        start();
        assertTrue(shown() instanceof RegisterFragment);
        // Sign-up stays disabled until the terms switch is on, and the click on swTOU turns it on.
        assertFalse(view(R.id.button_signUp).isEnabled());
        view(R.id.swTOU).performClick();
        assertTrue(view(R.id.button_signUp).isEnabled());
        type(R.id.teacherMail, MAIL);
        type(R.id.password, "secret1");
        type(R.id.passwordConfirm, "secret1");
        view(R.id.button_signUp).performClick();
        // Sign-up completes asynchronously, so the test waits for the profile screen instead of
        // asserting right after the click.
        TestApp.waitFor(() -> shown() instanceof SettingsFragment);
        // After sign-up the address is remembered under LAST_MAIL and a non-empty uid exists,
        // while the password itself appears under no preference key.
        assertEquals(MAIL, PreferenceStore.getInstance().getDefaultString("LAST_MAIL", ""));
        assertFalse(AuthManager.getInstance().getUid().isEmpty());
        assertFalse(kept("secret1"));
    }

    @Test
    public void signInRefusesAWrongPassword() throws Exception {
        // The account is created and then signed out, so MainActivity starts on the register
        // screen with a known password on the server.
        TestApp.signUp(MAIL, "secret1");
        AuthManager.getInstance().signOut();
        start();
        // Switches the form to sign-in mode, where the login button replaces the sign-up controls.
        view(R.id.button_havePassword).performClick();
        type(R.id.teacherMail, MAIL);
        type(R.id.password, "wrong12");
        view(R.id.button_login).performClick();
        // A refused login changes no screen, so the progress indicator going back to GONE marks
        // that the answer has arrived.
        TestApp.waitFor(() -> view(R.id.progress_indicator).getVisibility() == View.GONE);
        assertTrue(shown() instanceof RegisterFragment);
        assertFalse(AuthManager.getInstance().isLoggedIn());

        // The same form, now with the right password, still works after a refusal and leads to the
        // profile screen.
        type(R.id.password, "secret1");
        view(R.id.button_login).performClick();
        TestApp.waitFor(() -> shown() instanceof SettingsFragment);
        assertEquals(MAIL, AuthManager.getInstance().getEmail());
        assertFalse(kept("secret1"));
    }

    @Test
    public void formChecksShowTheirMessageAndSendNothing() throws Exception {
        start();
        view(R.id.swTOU).performClick();
        type(R.id.teacherMail, "not-a-mail");
        type(R.id.password, "secret1");
        type(R.id.passwordConfirm, "secret1");
        view(R.id.button_signUp).performClick();
        // Each check stops the request on its own: the malformed mail is flagged first, then with
        // a valid mail the five-character password, then the mismatched confirmation.
        assertEquals(activity.getString(R.string.register_invalidMail), error(R.id.tilTeacherMail));

        type(R.id.teacherMail, MAIL);
        type(R.id.password, "12345");
        view(R.id.button_signUp).performClick();
        assertEquals(activity.getString(R.string.register_invalidPassword), error(R.id.tilPassword));

        type(R.id.password, "secret1");
        type(R.id.passwordConfirm, "secret2");
        view(R.id.button_signUp).performClick();
        assertEquals(activity.getString(R.string.register_passwordNotEqual), error(R.id.tilPasswordConfirm));
        // Failed validation never shows the progress indicator, and after queued work has run
        // nobody is signed in, so no request was sent.
        assertEquals(View.GONE, view(R.id.progress_indicator).getVisibility());
        TestApp.settle();
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void switchesBetweenSignUpAndSignIn() throws Exception {
        start();
        // Views that belong to one mode only; the loop checks sign-up, sign-in, then sign-up
        // again, since only round 1 makes signUp false.
        int[] signUpOnly = {R.id.passwordConfirm, R.id.button_signUp, R.id.button_havePassword, R.id.swTOU};
        int[] signInOnly = {R.id.button_login, R.id.button_resetPassword, R.id.button_needAccount};
        for (int round = 0; round < 3; round++) {
            boolean signUp = round != 1;
            for (int id : signUpOnly) {
                assertEquals(signUp, view(id).getVisibility() == View.VISIBLE);
            }
            for (int id : signInOnly) {
                assertEquals(!signUp, view(id).getVisibility() == View.VISIBLE);
            }
            // Clicks the toggle of the current mode, so the next round sees the other mode.
            view(signUp ? R.id.button_havePassword : R.id.button_needAccount).performClick();
        }
    }

    @Test
    public void resetPasswordAsksThenSendsTheMail() throws Exception {
        TestApp.signUp(MAIL, "secret1");
        AuthManager.getInstance().signOut();
        start();
        view(R.id.button_havePassword).performClick();
        // The value nobody is not a mail address, so reset is refused with the mail error before
        // any confirmation dialog is built.
        type(R.id.teacherMail, "nobody");
        view(R.id.button_resetPassword).performClick();
        assertEquals(activity.getString(R.string.register_invalidMail), error(R.id.tilTeacherMail));
        assertNull(ShadowDialog.getLatestDialog());

        type(R.id.teacherMail, MAIL);
        view(R.id.button_resetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> LocalServer.start().sentResetMails().contains(MAIL));
    }

    @Test
    public void termsAndPrivacyOpenAndServerCanForceSignUp() throws Exception {
        // Tells the server to force the sign-up button on, so it becomes enabled without the terms
        // switch; the wait covers the asynchronous fetch of that setting.
        LocalServer.start().setForceEnableSignupButton(1);
        start();
        TestApp.waitFor(() -> view(R.id.button_signUp).isEnabled());
        // Pairs of a clickable view id and the string resource of the URL it should load; both
        // terms views lead to the same URL.
        int[][] links = {{R.id.TOU, R.string.TOU_url}, {R.id.TOUaccept, R.string.TOU_url}, {R.id.PP, R.string.PP_url}};
        for (int[] link : links) {
            view(link[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            // Robolectric only records the started intent, so the test builds WebViewActivity from
            // it and reads the URL its WebView last loaded.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(activity.getString(link[1]), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void supportOpensAMailToSupport() throws Exception {
        start();
        view(R.id.button_Support).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so the real ACTION_SENDTO intent is read from
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.support_email), mail.getDataString());
    }

    @Test
    public void signOutFromTheDrawerReturnsHere() throws Exception {
        TestApp.signUp(MAIL, "secret1");
        start();
        // With a signed-up account MainActivity opens on another screen, not on the register
        // screen.
        assertFalse(shown() instanceof RegisterFragment);
        // The token is read before sign-out so the last check can prove it was removed from every
        // preference key.
        String refreshToken = PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_REFRESHTOKEN", "");
        assertFalse(refreshToken.isEmpty());
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_signOut, 0);
        TestApp.settle();
        assertTrue(shown() instanceof RegisterFragment);
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertFalse(kept(refreshToken));
    }
}
