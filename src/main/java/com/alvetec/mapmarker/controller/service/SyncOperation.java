package com.alvetec.mapmarker.controller.service;

/**
 * One running sync, which the service can cancel and the attempt runner checks.
 */
public class SyncOperation {
    private volatile boolean canceled = false;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
