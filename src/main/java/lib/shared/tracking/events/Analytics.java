package lib.shared.tracking.events;

import android.content.Context;

import com.alvetec.androidutils.controller.logging.DebugLog;

/**
 * The events the app reports. No analytics service is rebuilt here: reporting writes the event to
 * DebugLog.
 */
public final class Analytics {
    public enum AEvent {
        COLOR_SELECTION
    }

    private Analytics() {
    }

    public static void report(final Context context, final AEvent event) {
        DebugLog.log(context, "analytics", event.name());
    }
}
