/*
 * A small stand-in for the ImageListener of the com.synnapps carouselview library, which the
 * package registry does not serve. Written from this app's callers only (not from the library's
 * code).
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

/** Fills the ImageView of one carousel page. */
public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
