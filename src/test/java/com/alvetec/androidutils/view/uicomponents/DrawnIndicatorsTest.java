/*
 * Robolectric tests that draw views onto a RecordingCanvas and compare the calls it records as
 * strings. AncestorsColorsView is checked for its measured size and its overflow text;
 * DirectionIndicator for its north path and objective arc.
 */
package com.alvetec.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.shared.ui.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class DrawnIndicatorsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void ancestorsWidthFollowsTheColoursAndOverflowIsDrawnPastFive() {
        final AncestorsColorsView view = new AncestorsColorsView(activity, null);
        final float item = ViewUtils.dpToPx(activity, 14);
        assertEquals(List.of(), drawnTexts(view, 3, item));
        assertEquals(List.of(), drawnTexts(view, 5, item));
        // Past five colours the width stops growing and the overflow is drawn as text. Six colours
        // give "+1" and fourteen "+9", while fifteen, an overflow of ten, shows ":D".
        assertEquals(List.of("text +1"), drawnTexts(view, 6, item));
        assertEquals(List.of("text +9"), drawnTexts(view, 14, item));
        assertEquals(List.of("text :D"), drawnTexts(view, 15, item));
    }

    private static List<String> drawnTexts(final AncestorsColorsView view, final int count, final float item) {
        view.setColors(new ArrayList<>(Collections.nCopies(count, Color.RED)), Color.BLUE);
        // Width spec 0 is UNSPECIFIED; height is at most 30 and must come back as exactly 30 with
        // no state bits.
        view.measure(0, View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.AT_MOST));
        assertEquals(30, view.getMeasuredHeightAndState());
        // One slot more than the drawn colours. Example: 3 colours give 4 × 14dp, and 14 colours
        // are capped at 6 × 14dp.
        assertEquals((int) ((Math.min(count, 5) + 1) * item), view.getMeasuredWidth());
        final RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas.drawn;
    }

    @Test
    public void directionIndicatorDrawsNorthAndTheObjectiveArcOnlyWhileSet() {
        final DirectionIndicator view = new DirectionIndicator(activity, null);
        view.layout(0, 0, 200, 160);
        view.setObjectivePOIColor(0xFF336699);
        // The arc's expected colour is the objective colour with alpha 0xAA; the north path is
        // 0x88ff0000.
        final String arc = "arc " + Integer.toHexString(0xAA336699);

        assertEquals(List.of("path 88ff0000", arc), paths(view));
        view.setObjectiveDirectionFromNorthDegree(null);
        assertEquals(List.of("path 88ff0000"), paths(view));
        // Both null and NaN must hide the arc while north stays drawn.
        view.setObjectiveDirectionFromNorthDegree(Float.NaN);
        assertEquals(List.of("path 88ff0000"), paths(view));
    }

    private static List<String> paths(final View view) {
        final RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        final List<String> drawn = new ArrayList<>(canvas.drawn);
        // Keeps only path and arc calls and at most the first two, so other drawing doesn't affect
        // the comparison.
        drawn.removeIf(call -> !call.startsWith("path") && !call.startsWith("arc"));
        return drawn.subList(0, Math.min(drawn.size(), 2));
    }
}
