/*
 * Handles e-mail sign-in, sign-up and password reset through AuthManager on one layout that
 * switches between a login mode and a sign-up mode. Views are bound in onActivityCreated, before
 * onStart and before any click. The starting mode comes from the IS_FIRST_PASSOWRD preference,
 * which defaults to true (sign-up) and is set to false by saveCredentials after any successful
 * sign-in or sign-up. Each button first runs field validation, which writes errors onto the
 * TextInputLayouts, then starts the request and shows the progress bar. Success posts "LOGGED_IN"
 * on EventBus for other listeners. The sign-up button is enabled only while the terms switch is
 * checked, unless the server settings force it on.
 */
package com.synerio.toolkit.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.api.KudosClient;
import com.synerio.toolkit.api.SettingsCallback;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.broadcastReceiver.SurveyReminderReceiver;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.requests.models.GetSettingsResponseModel;
import com.synerio.toolkit.ui.activities.WebViewActivity;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private TextView haveAccountButton;
    private TextView resetPasswordButton;
    private TextView needAccountButton;
    private SwitchCompat touSwitch;
    private Button loginButton;
    private Button signUpButton;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private AutoCompleteTextView emailField;
    private AutoCompleteTextView passwordField;
    private AutoCompleteTextView confirmPasswordField;
    private ProgressBar progressBar;
    private TextView touAcceptText;

    /**
     * Checks length before equality, so "abc" with "abd" reports only the length error; a
     * five-character password such as "abc12" fails, while "abc123" typed twice passes. A mismatch
     * marks both password layouts.
     */
    private boolean validateSignUp() {
        clearErrors();

        if (passwordField.getText().length() < 6) {
            passwordLayout.setError(getString(R.string.register_invalidPassword));
            return false;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            passwordLayout.setError(getString(R.string.register_passwordNotEqual));
            confirmPasswordLayout.setError(getString(R.string.register_passwordNotEqual));
            return false;
        }

        return true;
    }

    /**
     * Every validator clears all three errors first; onClick chains them with &&, so the second
     * validator runs, and clears, only when the e-mail passed, which leaves an e-mail error
     * visible when that check fails.
     */
    private void clearErrors() {
        emailLayout.setError(null);
        passwordLayout.setError(null);
        confirmPasswordLayout.setError(null);
    }

    private boolean validateEmail() {
        clearErrors();

        // The address is lower-cased only for this check; signIn and signUp send the text as
        // typed.
        if (!FileUtils.isValidEmail(emailField.getText().toString().toLowerCase())) {
            emailLayout.setError(getString(R.string.register_invalidMail));
            return false;
        }

        return true;
    }

    private boolean validatePassword() {
        clearErrors();

        if (passwordField.getText().length() < 6) {
            passwordLayout.setError(getString(R.string.register_invalidPassword));
            return false;
        }

        return true;
    }

    /**
     * Uses the e-mail field as it stands, which onClick validated before showing the dialog; the
     * progress bar is shown after the request is started and is hidden by either listener
     * callback.
     */
    private void sendPasswordReset(DialogInterface dialog, int whichButton) {
        final String email = emailField.getText().toString();
        AuthManager.getInstance().sendPasswordResetEmail(email, new AuthManager.PasswordResetListener() {
            @Override
            public void onError(String errorMsg) {
                Log.w(TAG, "sendPasswordResetEmail: failure " + errorMsg);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "sendPasswordResetEmail: success ");
                progressBar.setVisibility(View.GONE);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On success the mail is saved and LOGGED_IN is posted; in this method only the error path
     * hides the progress bar.
     */
    private void signIn() {
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        AuthManager.getInstance().signIn(email, password, new AuthManager.AuthListener() {
            @Override
            public void onError(String errorMsg) {
                Log.w(TAG, "signInWithEmail: failure " + errorMsg);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "signInWithEmail: success " + email);
                saveCredentials(email);
                EventBus.getInstance().postEvent("LOGGED_IN");
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        FileUtils.hideKeyboard(getActivity());
    }

    /**
     * Attaches an empty argument Bundle.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void openUrl(final String url) {
        startActivity(WebViewActivity.newIntent(getActivity(), url));
    }

    private void saveCredentials(String email) {
        PreferenceStore.getInstance().putDefaultString("LAST_MAIL", email);
        // Only the mail is kept for the next sign-in; the password is not stored.
        PreferenceStore.getInstance().putDefaultString("LAST_PASSWORD", "");
        // Once this is false, later openings of this screen start in login mode.
        PreferenceStore.getInstance().putDefaultBoolean("IS_FIRST_PASSOWRD", false);
    }

    private void showResetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.register_requestReset);
        // The reset request is sent only when the user confirms; Cancel just dismisses the dialog.
        builder.setPositiveButton(R.string.dialog_OK, (dialog, whichButton) -> {
            sendPasswordReset(dialog, whichButton);
        });
        builder.setNegativeButton(R.string.dialog_Cancel, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * true shows the confirm-password field, the sign-up and have-account buttons, and the terms
     * switch and text; false shows the login, reset-password and need-account buttons instead.
     * Errors are cleared on every switch.
     */
    private void showLoginMode(boolean showSignup) {
        confirmPasswordField.setVisibility(showSignup ? View.VISIBLE : View.GONE);
        confirmPasswordLayout.setVisibility(showSignup ? View.VISIBLE : View.GONE);
        signUpButton.setVisibility(showSignup ? View.VISIBLE : View.GONE);
        haveAccountButton.setVisibility(showSignup ? View.VISIBLE : View.GONE);
        loginButton.setVisibility(showSignup ? View.GONE : View.VISIBLE);
        resetPasswordButton.setVisibility(showSignup ? View.GONE : View.VISIBLE);
        needAccountButton.setVisibility(showSignup ? View.GONE : View.VISIBLE);
        touSwitch.setVisibility(showSignup ? View.VISIBLE : View.GONE);
        touAcceptText.setVisibility(showSignup ? View.VISIBLE : View.GONE);

        clearErrors();
    }

    private void signUp() {
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        AuthManager.getInstance().signUp(email, password, new AuthManager.AuthListener() {
            @Override
            public void onError(String errorMsg) {
                progressBar.setVisibility(View.GONE);
                Log.w(TAG, "createUserWithEmailAndPassword: failure " + errorMsg);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "createUserWithEmailAndPassword: success " + email);
                // Survey reminders are scheduled only on sign-up, before the mail is saved and
                // LOGGED_IN is posted.
                SurveyReminderReceiver.scheduleAll(getActivity());
                saveCredentials(email);
                EventBus.getInstance().postEvent("LOGGED_IN");
                progressBar.setVisibility(View.GONE);
            }
        });

        // Shown after the request is handed to AuthManager; both sign-up callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        FileUtils.hideKeyboard(getActivity());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        View v = getView();

        emailField = v.findViewById(R.id.teacherMail);
        passwordField = v.findViewById(R.id.password);
        confirmPasswordField = v.findViewById(R.id.passwordConfirm);
        emailLayout = v.findViewById(R.id.tilTeacherMail);
        passwordLayout = v.findViewById(R.id.tilPassword);
        confirmPasswordLayout = v.findViewById(R.id.tilPasswordConfirm);
        progressBar = v.findViewById(R.id.progress_indicator);

        signUpButton = v.findViewById(R.id.button_signUp);
        signUpButton.setOnClickListener(this);

        loginButton = v.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        haveAccountButton = v.findViewById(R.id.button_havePassword);
        haveAccountButton.setOnClickListener(this);

        resetPasswordButton = v.findViewById(R.id.button_resetPassword);
        resetPasswordButton.setOnClickListener(this);

        needAccountButton = v.findViewById(R.id.button_needAccount);
        needAccountButton.setOnClickListener(this);

        v.findViewById(R.id.button_Support).setOnClickListener(this);

        touSwitch = v.findViewById(R.id.swTOU);
        touSwitch.setOnClickListener(this);

        touAcceptText = v.findViewById(R.id.TOUaccept);
        touAcceptText.setOnClickListener(this);

        v.findViewById(R.id.TOU).setOnClickListener(this);

        v.findViewById(R.id.PP).setOnClickListener(this);

        // Starts in sign-up mode until a successful sign-in or sign-up has stored false.
        showLoginMode(PreferenceStore.getInstance().getDefaultBoolean("IS_FIRST_PASSOWRD", true));

        // Prefills both fields with the values saveCredentials last wrote.
        String mail = PreferenceStore.getInstance().getDefaultString("LAST_MAIL", "");
        String password = PreferenceStore.getInstance().getDefaultString("LAST_PASSWORD", "");
        emailField.setText(mail);
        passwordField.setText(password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_signUp:
                // Sign-up needs a valid-looking e-mail, a password of at least six characters and
                // a matching confirmation.
                if (validateEmail() && validateSignUp()) {
                    signUp();
                }
                break;

            case R.id.button_needAccount:
                showLoginMode(true);
                break;

            case R.id.button_havePassword:
                showLoginMode(false);
                break;

            case R.id.button_Support:
                MainActivity.openSupport(getActivity());
                break;

            case R.id.button_login:
                if (validateEmail() && validatePassword()) {
                    signIn();
                }
                break;

            case R.id.button_resetPassword:
                // Only a valid-looking e-mail leads to the confirmation dialog.
                if (validateEmail()) {
                    showResetPasswordDialog();
                }
                break;

            case R.id.swTOU:
                // Toggling the switch enables or disables sign-up to match it, so unchecking
                // blocks sign-up again.
                signUpButton.setEnabled(touSwitch.isChecked());
                break;

            case R.id.TOU:
            case R.id.TOUaccept:
                openUrl(getString(R.string.TOU_url));
                break;

            case R.id.PP:
                openUrl(getString(R.string.PP_url));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the button from the switch on each start. The settings request can then enable it
        // even with the switch off when force_enable_signup_button() is true. On failure the state
        // based on the switch stays.
        signUpButton.setEnabled(touSwitch.isChecked());
        KudosClient.getInstance().getSettings(new SettingsCallback() {
            @Override
            public void onSuccess(GetSettingsResponseModel response) {
                signUpButton.setEnabled(touSwitch.isChecked() || response.force_enable_signup_button());
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
