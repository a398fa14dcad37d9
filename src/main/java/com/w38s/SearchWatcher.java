/*
 * Debounces phone-number edits for OrderActivity. Every change cancels the pending timer, and each
 * finished edit schedules a LookupTask 400 ms ahead, so only the last edit of a burst runs
 * provider detection.
 */
package com.w38s;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

class SearchWatcher implements TextWatcher {
    final OrderActivity activity;
    SearchWatcher(OrderActivity oa) {
        activity = oa;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.searchTimer != null) {
            // A cancelled Timer cannot schedule again, so the next edit creates a new one.
            activity.searchTimer.cancel();
        }
    }
    @Override
    public void afterTextChanged(Editable editable) {
        // Debounce: look up the provider only after typing pauses
        activity.searchTimer = new Timer();
        activity.searchTimer.schedule(new LookupTask(this, editable), 400);
    }
}
