/*
 * Timer task that fires on the Timer's background thread and posts a LookupRunnable to the
 * activity's UI thread.
 */
package com.w38s;

import android.text.Editable;

import java.util.TimerTask;

class LookupTask extends TimerTask {
    final SearchWatcher watcher;
    final Editable text;
    LookupTask(SearchWatcher textwatcher, Editable editable) {
        super();
        watcher = textwatcher;
        text = editable;
    }
    @Override
    public void run() {
        watcher.activity.runOnUiThread(new LookupRunnable(this));
    }
}
