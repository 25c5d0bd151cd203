package com.alvetec.androidutils.view.uicomponents;

import android.view.View;

/**
 * Gives a view of the MM family that has no style attribute the default, primary, background.
 */
public final class MMRFBGHelper {
    private MMRFBGHelper() {
    }

    public static void applyBackground(final View view) {
        ViewBackgrounds.applyPrimaryStyle(view);
    }
}
