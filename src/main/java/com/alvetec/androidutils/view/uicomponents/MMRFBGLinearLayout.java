/*
 * LinearLayout whose background MMRFBGHelper.applyBackground sets once, when the layout is
 * inflated through its only constructor.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MMRFBGLinearLayout extends LinearLayout {

    public MMRFBGLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    private void applyStyle() {
        MMRFBGHelper.applyBackground(this);
    }
}
