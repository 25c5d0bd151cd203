package com.alvetec.mapmarker.controller.platform;

import android.app.Activity;

/**
 * What the controller needs from its activity. Built in a field initializer, before onCreate, so
 * the constructor only keeps the activity.
 */
public class ActivityBridge {
    private final Activity activity;

    public ActivityBridge(final Activity activity) {
        this.activity = activity;
    }
}
