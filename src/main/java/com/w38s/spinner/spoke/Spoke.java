package com.w38s.spinner.spoke;

/** One spoke of the spinner: a line from its inner to its outer end. */
public class Spoke {
    private final float startX, startY, endX, endY;

    public Spoke(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
