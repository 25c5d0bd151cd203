/*
 * ListView that records the time of its latest change into a non-idle scroll state, while still
 * letting callers attach their own OnScrollListener. The constructor installs an internal listener
 * through super. The overridden setOnScrollListener only stores the caller's listener, and the
 * internal listener forwards every event to it. getLastScrollTimeMillis returns 0 until the first
 * scroll.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MMListView extends ListView {

    private OnScrollListener scrollListener = null;
    private long lastScrollTimeMillis = 0;

    public MMListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public MMListView(final Context context) {
        super(context);
        initScrollListener();
    }

    private void initScrollListener() {
        // Calls super directly, because this class's setOnScrollListener only stores the delegate
        // and would never register this listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // Stamped when a scroll or fling starts, not on each position change and not
                    // on the return to idle.
                    lastScrollTimeMillis = System.currentTimeMillis();
                }

                // Read once, so the null check and the call use the same listener.
                final OnScrollListener scrollListener = MMListView.this.scrollListener;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                final OnScrollListener scrollListener = MMListView.this.scrollListener;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public long getLastScrollTimeMillis() {
        return lastScrollTimeMillis;
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Replaces only the delegate; null stops forwarding while the scroll timing keeps working.
        scrollListener = listener;
    }

}
