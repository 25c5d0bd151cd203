/*
 * Draws a color swatch as a light gray rounded rectangle with a paintColor rounded rectangle on
 * top, both with a corner radius of a sixth of the width. When checked, the gray fills the view
 * and the colored one is inset by 1dp, leaving a thin gray border. When unchecked, both shrink
 * toward the center, and the colored one is 1dp larger on each side, so the gray stays hidden
 * under it.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import lib.shared.ui.ViewUtils;

public class SelectableColorView extends View {

    private int paintColor;
    private boolean checked;

    public SelectableColorView(final Context context) {
        super(context);
    }

    private boolean isChecked() {
        return checked;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(final Canvas canvas) {
        final boolean checked = isChecked();

        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int borderSize;
        int size;
        if (checked) {
            borderSize = (int) ViewUtils.dpToPx(getContext(), 1);
            size = 0;
        } else {
            // With width 120 and 1dp equal to 2px, the gray is inset by 20, the colored rectangle
            // by 18, and the radius is 20.
            size = canvas.getWidth() / 6;
            borderSize = size - (int) ViewUtils.dpToPx(getContext(), 1);
        }

        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(new RectF(size, size, canvas.getWidth() - size, canvas.getHeight() - size),
                canvas.getWidth() / 6, canvas.getWidth() / 6, paint);

        paint.setColor(paintColor);
        canvas.drawRoundRect(new RectF(borderSize, borderSize, canvas.getWidth() - borderSize, canvas.getHeight() - borderSize),
                canvas.getWidth() / 6, canvas.getWidth() / 6, paint);

    }

    public void setChecked(final boolean checked) {
        this.checked = checked;

        // setPaintColor posts no redraw, so a new color appears at the next redraw, such as the
        // one posted here.
        postInvalidate();
    }

    public void setPaintColor(final int paintColor) {
        this.paintColor = paintColor;
    }

}
