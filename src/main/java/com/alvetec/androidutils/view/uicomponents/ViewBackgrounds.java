/*
 * Builds each style's background as a two-state drawable. It shows the pressed colour while the
 * view is pressed and the plain colour otherwise.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Plain backgrounds of the three MM styles: light colours, so that dark text stays readable, each
 * darker while pressed.
 */
public final class ViewBackgrounds {
    private ViewBackgrounds() {
    }

    public static void applyPrimaryStyle(final View view) {
        apply(view, 0xFF90CAF9, 0xFF42A5F5);
    }

    public static void applySecondaryStyle(final View view) {
        apply(view, 0xFFE0E0E0, 0xFFB0B0B0);
    }

    public static void applyTertiaryStyle(final View view) {
        apply(view, 0xFFFFE082, 0xFFFFC107);
    }

    private static void apply(final View view, final int color, final int pressedColor) {
        final StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it is added last; otherwise the pressed colour would never show.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[0], new ColorDrawable(color));
        view.setBackground(background);
    }
}
