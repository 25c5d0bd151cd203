/*
 * Stands in for a real canvas: each overridden drawing call adds one short label to drawn instead
 * of painting, and each rotate adds its angle to rotations, so a test can compare the order of
 * draws as plain strings.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Records what a view draws: texts, and the colours of paths, arcs and circles. */
class RecordingCanvas extends Canvas {
    final List<String> drawn = new ArrayList<>();
    final List<Float> rotations = new ArrayList<>();

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        drawn.add("text " + text);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        drawn.add("path " + Integer.toHexString(paint.getColor()));
    }

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        drawn.add("arc " + Integer.toHexString(paint.getColor()));
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        // A circle drawn with a shader is logged as "shader" whatever its colour; otherwise the
        // ARGB colour goes in as hex, so opaque red reads "ffff0000".
        drawn.add("circle " + (paint.getShader() != null ? "shader" : Integer.toHexString(paint.getColor())));
    }

    @Override
    public void rotate(float degrees) {
        rotations.add(degrees);
    }
}
