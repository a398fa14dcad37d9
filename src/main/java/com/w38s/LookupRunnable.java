/*
 * Runs on the UI thread, normalizing the watched phone text and passing it to provider detection.
 */
package com.w38s;

class LookupRunnable implements Runnable {
    final LookupTask task;
    LookupRunnable(LookupTask t) {
        task = t;
    }
    @Override
    public void run() {
        task.watcher.activity.detectProvider(task.watcher.activity.normalizePhone(task.text.toString()));
    }
}
