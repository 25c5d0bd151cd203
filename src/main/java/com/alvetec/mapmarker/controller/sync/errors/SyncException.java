package com.alvetec.mapmarker.controller.sync.errors;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alvetec.mapmarker.R;

/**
 * Why a sync failed. Codes: 1 the server can't be reached, 2 canceled, 3 the server refused the
 * request, 5 the server answered with an error, 6 the app's own files, -1 anything else.
 */
public class SyncException extends Exception {
    /** The service's own notification is 1. */
    public static final int RESULT_NOTIFICATION_ID = 2;

    private final int code;

    public SyncException(final int code, final Throwable cause) {
        super("Sync failed with code " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Posts a notification saying that the sync is done (null) or failed, with the code's reason.
     */
    public static void handleSyncResult(final Context context, final SyncException exception) {
        final String text;
        if (exception == null) {
            text = context.getString(R.string.sync_done);
        } else {
            text = context.getString(R.string.sync_failed, exception.getCode(), context.getString(reasonOf(exception.getCode())));
        }

        NotificationManagerCompat.from(context).notify(RESULT_NOTIFICATION_ID, new NotificationCompat.Builder(context, "Sync")
                .setSmallIcon(R.drawable.ic_sync)
                .setContentTitle(context.getString(R.string.cloud_sync))
                .setContentText(text)
                .build());
    }

    private static int reasonOf(final int code) {
        switch (code) {
            case 1:
                return R.string.sync_error_unreachable;
            case 2:
                return R.string.sync_error_canceled;
            case 3:
                return R.string.sync_error_refused;
            case 5:
                return R.string.sync_error_server;
            case 6:
                return R.string.sync_error_storage;
            default:
                return R.string.sync_error_unknown;
        }
    }
}
