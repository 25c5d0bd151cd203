package com.alvetec.androidutils.view.uicomponents;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import lib.shared.ui.ViewUtils;

/**
 * Gives a view its elevation and its rounded outline, and, when attached with a background, a
 * rounded plain background. The outline casts the elevation's shadow; a clip radius over 0 also
 * clips the view to a rounded outline of that radius.
 */
public class ViewStyler {
    private final View view;
    private final GradientDrawable background;
    private float cornerRadius = 0;
    private float clipRadius = 0;

    private ViewStyler(final View view, final boolean withBackground) {
        this.view = view;
        if (withBackground) {
            background = new GradientDrawable();
            background.setColor(Color.WHITE);
            view.setBackground(background);
        } else {
            background = null;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(final View view, final Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), clipRadius > 0 ? clipRadius : cornerRadius);
            }
        });
    }

    /**
     * @param withBackground false leaves the view see-through, as for a click target laid over
     *                       what its parent draws
     */
    public static ViewStyler attach(final View view, final boolean withBackground) {
        return new ViewStyler(view, withBackground);
    }

    /** Sets the theme's selectable-item background, which shows touches. */
    public static void applyClickableBackground(final View view) {
        final TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setBackgroundResource(value.resourceId);
    }

    /** Each level raises the view by 1dp. */
    public void setElevationLevel(final int level) {
        view.setElevation(ViewUtils.dpToPx(view.getContext(), level));
    }

    public void setCornerRadius(final float radius) {
        cornerRadius = radius;
        view.invalidateOutline();
    }

    public void setClipRadius(final float radius) {
        clipRadius = radius;
        view.setClipToOutline(radius > 0);
        view.invalidateOutline();
    }

    /** The background's corner radii, horizontal and vertical. */
    public void setRadii(final float radiusX, final float radiusY) {
        if (background != null) {
            background.setCornerRadii(new float[]{radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY});
        }
    }
}
