/*
 * Button that sets its text size to 14sp, keeps text in the case it was given, and takes its
 * styling from MMRFBGView.Attrs. That styling is read from the XML attributes at construction, or
 * from a style id passed to setMMStyle.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MMButton extends Button {
    public MMButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttrs(context, attrs);
    }

    public MMButton(final Context context) {
        super(context);
        applyStyleAttrs(context, null);
    }

    private void applyStyleAttrs(final Context context, final AttributeSet attrs) {
        setTextSize(14);

        setTransformationMethod(null); // don't transform content to upper case

        new MMRFBGView.Attrs(context, attrs, 0).applyTo(this);
    }

    public void setMMStyle(final int mmStyle) {
        // Passes no AttributeSet, so only mmStyle picks the styling; each call applies it to this
        // button again.
        new MMRFBGView.Attrs(getContext(), null, mmStyle).applyTo(this);
    }
}
