package com.alvetec.mapmarker.controller;

import android.content.Intent;
import android.content.res.Configuration;

import com.alvetec.mapmarker.controller.events.LifecycleEvent;
import com.alvetec.mapmarker.controller.platform.ActivityBridge;

/**
 * Handles MainActivity's lifecycle: it holds the sync lock while it lives, and leaving it schedules
 * a sync. Hooks that have nothing to do in this program stay empty.
 */
public class MainController {

    /**
     * Busy while the activity is resumed, so that work started elsewhere never finishes the
     * activity while it is in use.
     */
    public static class WorkState {
        private volatile boolean busy = false;

        public boolean isBusy() {
            return busy;
        }
    }

    /**
     * Leaving the app schedules a sync after this countdown.
     */
    public static final long SYNC_START_DELAY_MS = 5000;

    private final ActivityBridge activityBridge;
    private final WorkState workState = new WorkState();

    public MainController(final ActivityBridge activityBridge) {
        this.activityBridge = activityBridge;
    }

    public WorkState getWorkState() {
        return workState;
    }

    public void dispatch(final LifecycleEvent event) {
        switch (event.getType()) {
            case UI_INIT:
                activityBridge.acquireSyncLock();
                break;
        }
    }

    /**
     * @return whether the press was consumed: there is nothing to consume, so back closes the
     * activity.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    public void onConfigurationChanged(final Configuration newConfig) {
    }

    public void onNewIntent(final Intent intent) {
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }

    public void onSaveInstanceState() {
    }

    public void onStart() {
    }

    public void onResume() {
        workState.busy = true;
    }

    public void onPause() {
        workState.busy = false;
    }

    public void onStop() {
        activityBridge.startSync(SYNC_START_DELAY_MS);
    }

    public void onDestroy() {
        activityBridge.releaseSyncLock();
    }

    public void onPostDestroy() {
    }
}
