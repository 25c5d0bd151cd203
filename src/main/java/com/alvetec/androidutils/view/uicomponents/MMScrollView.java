/*
 * ScrollView that calls onScrollEnded after it has seen both a touch event and a scroll change, in
 * either order, and then resets both flags for the next pair. It fires on whichever event
 * completes the pair. Hiding the view clears the flags, so a half-seen pair does not carry over.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MMScrollView extends ScrollView {

    public interface TouchScrollListener {
        void onScrollEnded();
    }

    private boolean touched = false;
    private boolean scrolled = false;

    private TouchScrollListener touchScrollListener;

    public MMScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyIfScrollEnded() {
        // With touch first and scroll second, it fires at the scroll; a later touch only sets
        // touched again and waits for the next scroll change.
        if (touched && scrolled) {
            touched = false;
            scrolled = false;
            if (touchScrollListener != null) {
                touchScrollListener.onScrollEnded();
            }
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // Any scroll change counts, including programmatic ones, so a touch followed by a scrollTo
        // also fires.
        scrolled = true;
        notifyIfScrollEnded();
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Every touch event, whether down, move or up, sets the flag.
        touched = true;
        notifyIfScrollEnded();
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        // Both INVISIBLE and GONE reset the pair.
        if (visibility != VISIBLE) {
            touched = false;
            scrolled = false;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setMMTouchScrollListener(final TouchScrollListener listener) {
        touchScrollListener = listener;
    }
}
