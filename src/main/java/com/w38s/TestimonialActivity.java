package com.w38s;

/** Opened from the app's menus and web view; its content is not in this app yet. */
public class TestimonialActivity extends PlainActivity {
}
