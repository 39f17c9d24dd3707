/*
 * Shows a picker dialog offering camera or gallery and reports the choice through
 * CameraGalleryListener. The icon and the label for each choice act the same way: they call the
 * matching listener method, then dismiss the dialog.
 */
package com.synerio.toolkit.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.synerio.toolkit.R;

public class CameraGalleryDialog {
    public interface CameraGalleryListener {
        void onCameraSelected();
        void onGallerySelected();
    }

    public static void showCameraGalleryDialog(Activity activity, CameraGalleryListener cameraGalleryListener) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_camera_gallery, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(view);
        // Cancel has no listener of its own: the dialog just closes and neither callback runs.
        alertDialogBuilder.setNegativeButton(R.string.dialog_Cancel, null);
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Clicks are wired after show(). This works because the handlers run only on a later tap.
        alertDialog.show();

        view.findViewById(R.id.ivCamera).setOnClickListener(v -> {
            cameraGalleryListener.onCameraSelected();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.tvCamera).setOnClickListener(v -> {
            cameraGalleryListener.onCameraSelected();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.ivGallery).setOnClickListener(v -> {
            cameraGalleryListener.onGallerySelected();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.tvGallery).setOnClickListener(v -> {
            cameraGalleryListener.onGallerySelected();
            alertDialog.dismiss();
        });
    }
}
