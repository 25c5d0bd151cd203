package com.alvetec.mapmarker.controller.platform;

import android.app.Activity;
import android.content.Intent;

import com.alvetec.mapmarker.controller.service.MMSyncService;

/**
 * What the controller needs from its activity. Built in a field initializer, before onCreate, so
 * the constructor only keeps the activity.
 */
public class ActivityBridge {
    private final Activity activity;

    public ActivityBridge(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Nothing here waits on the lock, so no callback is given.
     */
    public void acquireSyncLock() {
        MMSyncService.acquireLock(activity, null);
    }

    public void releaseSyncLock() {
        MMSyncService.releaseLock(activity);
    }

    public void startSync(final long startDelayMs) {
        activity.startService(new Intent(activity, MMSyncService.class).putExtra("sync_start_delay", startDelayMs));
    }
}
