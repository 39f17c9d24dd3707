/*
 * Shows a dialog with one text field, pre-filled with defaultText and labelled with a hint. It
 * reports the typed text through InputCallback when the user confirms. showInputDialogRes resolves
 * string resources and then uses showInputDialog for the rest.
 */
package com.synerio.toolkit.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.synerio.toolkit.R;

public class InputDialogs {

    /**
     * Only the two dialog buttons call these methods; the dialog sets no other path into them.
     */
    public interface InputCallback {
        void onConfirm(String result);

        void onCancel();
    }

    public static void showInputDialogRes(Activity activity, int headerRes, int hintRes, String defaultText, InputCallback callback) {
        showInputDialog(activity, activity.getString(headerRes), activity.getString(hintRes), defaultText, callback);
    }

    public static void showInputDialog(Activity activity, String header, String hint, String defaultText, InputCallback callback) {
        // The decor view is passed only so the layout's root parameters resolve; attachToRoot is
        // false, and the view is later placed in the dialog by setView.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.popup_input_text,
                (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);
        TextInputLayout tilInput = (TextInputLayout) dialogView.findViewById(R.id.tilInput);
        EditText input = (EditText) dialogView.findViewById(R.id.input);
        tilInput.setHint(hint);
        input.setText(defaultText);

        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(header);
        ad.setView(dialogView);
        ad.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {
            // The text is read when OK is pressed, so the callback gets whatever the user typed,
            // or defaultText if it was left unchanged.
            callback.onConfirm(input.getText().toString());
            dialog.dismiss();
        });
        ad.setNegativeButton(R.string.dialog_Cancel, (dialog, which) -> {
            callback.onCancel();
            dialog.cancel();
        });
        ad.create().show();
    }
}
