package com.w38s.spinner.spoke;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Lays out the spinner's spokes evenly around its centre and gives each one a colour. */
public class SpokeFactory {
    /** The count is given again to each call that needs it. */
    public SpokeFactory(int count) {
    }

    /**
     * Spokes run from the inner to the outer circle (outer and inner are diameters) around the
     * centre of the spinner square: horizontally the middle of width, vertically of size. The first
     * spoke points straight up and the rest follow clockwise.
     */
    public List<Spoke> createSpokes(int size, int outer, int inner, int count, int width) {
        List<Spoke> spokes = new ArrayList<>();
        float cx = width / 2f, cy = size / 2f;
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
            spokes.add(new Spoke(cx + sin * inner / 2f, cy - cos * inner / 2f,
                    cx + sin * outer / 2f, cy - cos * outer / 2f));
        }
        return spokes;
    }

    /**
     * Colour 0 is the head colour; the others fade step by step towards the track colour, whose
     * alpha is the given one.
     */
    public int[] createColors(int headColor, int trackColor, int count, int alpha) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            float t = count > 1 ? (float) i / (count - 1) : 0f;
            colors[i] = Color.argb(mix(0xFF, alpha, t),
                    mix(Color.red(headColor), Color.red(trackColor), t),
                    mix(Color.green(headColor), Color.green(trackColor), t),
                    mix(Color.blue(headColor), Color.blue(trackColor), t));
        }
        return colors;
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
