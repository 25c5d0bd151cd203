/*
 * Reads an integer style choice from a view's XML attributes and applies the matching shared
 * background to a view, where 0, 1 and 2 select the primary, secondary and tertiary backgrounds.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.alvetec.androidutils.R;

public interface MMRFBGView {
    class Attrs {
        // Value of the mmStyle attribute, or the given default when no attributes are set
        public final int style;

        public Attrs(final Context context, final AttributeSet attrs, final int defaultStyle) {
            // Views created in code have no attribute set, so the default style is used without
            // touching the theme.
            if (attrs == null) {
                style = defaultStyle;
                return;
            }
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MMRFBGView, 0, 0);

            try {
                style = typedArray.getInteger(R.styleable.MMRFBGView_mmStyle, defaultStyle);
            } finally {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                typedArray.recycle();
            }
        }

        public void applyTo(final View newView) {
            // Any value other than 0, 1 or 2 leaves the view's background as it was.
            switch (style) {
                case 0:
                    ViewBackgrounds.applyPrimaryStyle(newView);
                    break;
                case 1:
                    ViewBackgrounds.applySecondaryStyle(newView);
                    break;
                case 2:
                    ViewBackgrounds.applyTertiaryStyle(newView);
                    break;
                default:
                    break;
            }
        }
    }
}
