package com.w38s.spinner;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/** A dialog of the given theme that can size its content from the screen. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The screen's shorter side in pixels, so the spinner fits either orientation. */
    protected int getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
