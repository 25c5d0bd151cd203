/*
 * Receives the actions sent by the sync notification's buttons and forwards each one to the
 * matching static control method of MMSyncService. Intents with no action or an unrecognised
 * action are ignored.
 */
package com.alvetec.mapmarker.controller.service;

import android.app.IntentService;
import android.content.Intent;

import lib.core.utils.CommonUtils;

public class MMSyncCommandsService extends IntentService {
    public MMSyncCommandsService() {
        super("MMSyncCommandsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ((intent != null) && (!CommonUtils.isEmpty(intent.getAction()))) {
            final String action = intent.getAction();
            // The three action strings match the ones MMSyncService sets on its notification
            // buttons.
            if (action.equals("cancel_pre_sync")) {
                MMSyncService.cancelPreSync();
            } else if (action.equals("cancel_sync")) {
                MMSyncService.cancelSync();
            } else if (action.equals("sync_now")) {
                MMSyncService.syncNow();
            }
        }
    }
}
