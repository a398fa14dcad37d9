/*
 * Shows a message with a single OK button. When finish is true, back and outside taps cannot
 * cancel the dialog, so it closes only through OK, and dismissing it finishes the hosting
 * activity.
 */
package com.w38s.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shows a message in a dialog. With finish set, closing the dialog also closes the screen.
 */
public class MessageHelper {
    public static void show(final Context context, String message, final boolean finish) {
        new MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A context that is not an Activity only has its dialog closed; there is
                        // nothing to finish.
                        if (finish && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
