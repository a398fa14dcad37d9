/*
 * A small stand-in for the ImageClickListener of the com.synnapps carouselview library, which the
 * package registry does not serve. Written from this app's callers only (not from the library's
 * code).
 */
package com.synnapps.carouselview;

/** Told which carousel page was tapped. */
public interface ImageClickListener {
    void onClick(int position);
}
