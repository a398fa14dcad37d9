package com.w38s.util;

import android.content.Context;

/** Holds the context that the home screen's navigation setup works in. */
public class ConnectionHelper {
    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }
}
