/*
 * TextView that records its height on each size change and then notifies an optional listener;
 * getActualHeight returns that height, or 0 while the view is GONE.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MMTextView extends TextView {

    public interface SizeChangedListener {
        void onResized(int w, int h, int oldw, int oldh);
    }

    private SizeChangedListener sizeChangedListener;
    private int height = 0;

    public MMTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MMTextView(final Context context) {
        super(context);
    }

    /**
     * Returns 0 when GONE or before the first size change. The height already holds the padding:
     * height 40 with 8 padding top and bottom gives 40.
     */
    public int getActualHeight() {
        return getVisibility() == GONE ? 0 : height;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Stored before super and the listener run, so a listener that calls getActualHeight sees
        // the new height.
        height = h;

        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangedListener != null) {
            // The listener is called after super, with the same four values.
            sizeChangedListener.onResized(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(final SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

}
