/*
 * Shows a simple message dialog with the app name as title and a single OK button, from either a
 * string resource or a ready string.
 */
package com.synerio.toolkit.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.synerio.toolkit.R;

public class AlertDialogs {
    public static void showAlertRes(Activity activity, int messageRes) {
        showAlert(activity, activity.getString(messageRes));
    }

    public static void showAlert(Activity activity, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.app_name);
        alert.setMessage(message);
        // A null listener leaves the button's default action, which just closes the dialog.
        alert.setPositiveButton(R.string.dialog_OK, null);
        alert.create().show();
    }
}
