/*
 * Draws a loading spinner: a rounded translucent background, a ring of spokes and an optional text
 * label under them. The constructor computes the paints, bounds and measured size, and gets the
 * spoke geometry and a colour ramp from SpokeFactory. setOffset can be called from any thread. It
 * stores the rotation step and sends a message to InvalidateHandler, which calls invalidate on the
 * handler's thread. onDraw keeps the spokes fixed and rotates which colour each spoke gets.
 */
package com.w38s.spinner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.w38s.spinner.spoke.Spoke;
import com.w38s.spinner.spoke.SpokeFactory;

import java.lang.ref.WeakReference;
import java.util.List;

public class SpinnerView extends View {

    private int[] spokeColors;
    private Paint backgroundPaint;
    private Paint spokePaint;
    private Paint labelPaint;
    private RectF bounds;
    private float cornerRadius;
    private List<Spoke> spokes;
    private int size;
    private int spokeCount;
    private int offset;
    /**
     * Created with the view, so it is bound to the Looper of the thread that constructs the view;
     * setOffset from a Timer thread reaches invalidate only through it.
     */
    private Handler handler = new InvalidateHandler(this);
    private String label;
    private int labelHeight;
    private int labelWidth;
    private int labelGap;
    private int width;
    private boolean showLabel;

    public SpinnerView(Context context, int size, int backgroundColor, float alpha, float cornerRadius,
                       int spokeWidth, int spokeCount, float trackAlpha, float outerRatio,
                       float innerRatio, int spokeColor, int trackColor,
                       String label, float labelTextSize, int labelColor, float labelAlpha, int labelGap, boolean showLabel) {
        super(context);
        this.labelGap = labelGap;
        initialize(size, backgroundColor, alpha, cornerRadius, spokeWidth, spokeCount, trackAlpha,
                outerRatio, innerRatio, spokeColor, trackColor, label, labelTextSize, labelColor, labelAlpha, showLabel);
    }

    private void initialize(int size, int backgroundColor, float alpha, float cornerRadius,
                            int spokeWidth, int spokeCount, float trackAlpha, float outerRatio,
                            float innerRatio, int spokeColor, int trackColor,
                            String label, float labelTextSize, int labelColor, float labelAlpha, boolean showLabel) {
        // The label is drawn only when it is non-empty and the caller asked for it.
        this.showLabel = label != null && label.length() != 0 && showLabel;
        this.size = size;
        this.spokeCount = spokeCount;
        this.cornerRadius = cornerRadius;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        // Opacity from 0 to 1 is scaled to 0 to 255 and truncated: 0.5 gives 127.
        backgroundPaint.setAlpha((int)(alpha * 0xFF));

        spokePaint = new Paint();
        spokePaint.setAntiAlias(true);
        spokePaint.setStrokeWidth(spokeWidth);
        spokePaint.setStrokeCap(Paint.Cap.ROUND);

        // label
        if(label != null && label.length() != 0) {
            this.label = label;
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(labelColor);
            labelPaint.setAlpha((int)(labelAlpha * 0xFF));
            labelPaint.setTextSize(labelTextSize);
            Rect r = new Rect();
            labelPaint.getTextBounds(label, 0, label.length(), r);
            labelHeight = r.bottom - r.top;
            labelWidth = r.right - r.left;
        } else labelGap = 0;

        // With a label the view is square; for example size 270, label height 30 and gap 40 give
        // 340 by 340. A non-empty label that is hidden still makes the view taller than it is
        // wide.
        if(this.showLabel) {
            this.bounds = new RectF(0f, 0f, this.size + labelHeight + labelGap,
                    this.size + labelHeight + labelGap);
            width = size + labelHeight + labelGap;
        } else {
            this.bounds = new RectF(0f, 0f, size, size + labelHeight + labelGap);
            width = size;
        }

        SpokeFactory f = new SpokeFactory(spokeCount);
        // The spoke lengths are truncated from the ratios: size 270 gives 148 and 72 with the
        // default 0.55 and 0.27.
        spokes = f.createSpokes(size, (int)(size * outerRatio), (int)(size * innerRatio) , spokeCount, width);
        // trackAlpha reaches the factory as an int, so 0.5 becomes 127.
        spokeColors = f.createColors(spokeColor, trackColor, spokeCount, (int)(trackAlpha * 0xFF));
    }

    public void setOffset(int offset) {
        this.offset = offset;
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
        for(int i = 0; i < spokeCount; i++) {
            Spoke s = spokes.get(i);
            // Spoke i takes colour (offset+i) mod spokeCount; with offset 3 and 12 spokes, spoke 0
            // takes colour 3 and spoke 9 takes colour 0. Each offset step therefore moves the
            // pattern by one spoke.
            int idx = (offset + i) % spokeCount;
            spokePaint.setColor(spokeColors[idx]);
            canvas.drawLine(s.getStartX(), s.getStartY(), s.getEndX(), s.getEndY(), spokePaint);
        }

        if (showLabel) {
            // Centred with integer division (width 340, label width 100 gives x 120); the text
            // baseline sits at y = size.
            canvas.drawText(label, width / 2 - labelWidth / 2, size, labelPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the same fixed size that the
        // background bounds use.
        if(showLabel)
            setMeasuredDimension(size + labelHeight + labelGap, size + labelHeight + labelGap);
        else
            setMeasuredDimension(size, size + labelHeight + labelGap);
    }

    private static class InvalidateHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a discarded view alive; the message
         * is dropped if the view has been collected.
         */
        WeakReference<SpinnerView> viewRef;

        public InvalidateHandler(SpinnerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpinnerView view = viewRef.get();
            if(view != null) {
                view.invalidate();
            }
        }
    }
}
