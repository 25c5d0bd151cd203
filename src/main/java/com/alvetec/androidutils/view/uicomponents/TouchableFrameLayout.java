/*
 * FrameLayout that can take every touch away from its children. When it is not blocking, it runs
 * an optional callback on each event passed through onInterceptTouchEvent, before normal dispatch.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableFrameLayout extends FrameLayout {

    private boolean blockAllTouchEvents = false;

    private Runnable onTouchedRunnable;

    public TouchableFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (blockAllTouchEvents) {
            // Intercepting sends the events to this layout's own onTouchEvent, so children receive
            // none of them, and the runnable does not run while blocking.
            return true;
        }

        if (onTouchedRunnable != null) {
            // Runs for every event offered for interception, so it can run several times during
            // one gesture.
            onTouchedRunnable.run();
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setBlockAllTouchEvents(final boolean blockAllTouchEvents) {
        this.blockAllTouchEvents = blockAllTouchEvents;
    }

    public void setOnTouchedRunnable(final Runnable onTouchedRunnable) {
        this.onTouchedRunnable = onTouchedRunnable;
    }
}
