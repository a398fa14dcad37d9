/*
 * Shows a modal loading dialog whose spinner rotates its highlighted spoke on a timer. Builder
 * collects the appearance settings, and build wraps them in the dialog. On first show the
 * SpinnerView is created at sizeRatio times the value from getScreenSize, and then a Timer steps
 * the spinner's offset at a fixed rate from its own thread. Dismissing cancels the timer, resets
 * the step counter and drops the view, so the next show builds a fresh view and timer.
 */
package com.w38s.spinner;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.app.gjmpulsa.lite.R;
import com.w38s.spinner.view.SpinnerView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends BaseDialog {

    private Builder builder;
    private SpinnerView spinnerView;
    private Timer timer;
    private int tick = 0;

    private LoadingDialog(Builder builder) {
        super(builder.context, builder.theme);
        this.builder = builder;

        // Dialog keeps a single dismiss listener, so a caller that sets its own listener replaces
        // this cleanup and the timer keeps running.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                tick = 0;
                spinnerView = null;
            }
        });
    }

    @Override
    public void show() {
        if(spinnerView == null) {
            int size  = (int)(getScreenSize(builder.context) * builder.sizeRatio);
            spinnerView = new SpinnerView(builder.context, size, builder.backgroundColor, builder.alpha,
                    builder.cornerRadius, builder.spokeWidth, builder.spokeCount, builder.trackAlpha,
                    builder.outerRatio, builder.innerRatio, builder.spokeColor, builder.trackColor,
                    builder.label, builder.labelTextSize, builder.labelColor, builder.labelAlpha,
                    builder.labelGap, builder.showLabel);
        }
        super.setContentView(spinnerView);
        super.setCancelable(builder.cancelable);
        super.show();

        // Steps per second: with the default speed 9, 1000/9 truncates to 111 ms between steps.
        long delay = (long) (1000f / builder.speed);
        // The task keeps its own view, so a step still running when dismiss clears the field does
        // not reach null.
        final SpinnerView view = spinnerView;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // tick starts at 0, counts 1 to 11, and resets to 1 whenever idx is 0. It never
                // grows past spokeCount, and the offsets run 0,1,…,11,0,… forward or 11,10,…,0,…
                // in reverse.
                int idx = tick % builder.spokeCount;
                // 100 means forward direction
                if(builder.direction == 100)
                    view.setOffset(idx);
                else
                    view.setOffset(builder.spokeCount - 1 - idx);
                if(idx == 0)
                    tick = 1;
                else
                    tick++;
            }
        }, delay, delay);
    }

    /**
     * Defaults for every setting; only the label and cancelable flag can be changed, so all other
     * values are always these.
     */
    public static class Builder {
        private Context context;
        private int theme = R.style.ACPLDialog;
        private float sizeRatio = 0.25f;
        private float outerRatio = 0.55f;
        private float innerRatio = 0.27f;
        private int backgroundColor = Color.BLACK;
        private int spokeColor = Color.WHITE;
        private int trackColor = Color.DKGRAY;
        private int spokeCount = 12;
        private int spokeWidth = 9;
        private float trackAlpha = 0.5f;
        private float cornerRadius = 20f;
        private float alpha = 0.5f;
        private int direction = 100;
        private float speed = 9;

        private String label = null;
        private int labelColor = Color.WHITE;
        private float labelAlpha = 0.5f;
        private float labelTextSize = 40;
        private int labelGap = 40;
        private boolean showLabel = true;
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(this);
        }
    }
}
