/*
 * Robolectric tests of ColorSelectorView, built in code inside a real activity. One test checks
 * the squares built from the markers_custom_colors array, tap selection, its analytics entry and
 * the selection of an unlisted colour. The other traces list edits and moves. checked reads each
 * square's private checked flag, so the tests see the selection exactly as the squares hold it.
 */
package com.alvetec.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alvetec.androidutils.controller.logging.DebugLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.shared.ui.R;

@RunWith(RobolectricTestRunner.class)
public class ColorSelectorViewTest {
    private Activity activity;
    private ColorSelectorView selector;
    private ViewGroup items;

    @Before
    public void inflate() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        selector = new ColorSelectorView(activity, Robolectric.buildAttributeSet().build());
        // Built in code rather than inflated, so onFinishInflate has to be called by hand.
        selector.onFinishInflate();
        activity.setContentView(selector);
        // The first child is taken to be the container that holds one square per colour.
        items = (ViewGroup) selector.getChildAt(0);
    }

    @Test
    public void holdsOneSquarePerColourAndATapSelectsAndReports() throws Exception {
        final int[] colours = activity.getResources().getIntArray(R.array.markers_custom_colors);
        assertTrue(colours.length > 1);
        assertEquals(values(colours), selector.getAvailableValues());
        assertEquals(colours.length, items.getChildCount());
        final int side = activity.getResources().getDimensionPixelSize(R.dimen.clickable_item_default_height);
        assertEquals(side, items.getChildAt(0).getLayoutParams().width);
        assertEquals(side, items.getChildAt(0).getLayoutParams().height);

        // Tapping the second square must select its colour, check only that square, and write
        // COLOR_SELECTION to the DebugLog file.
        items.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(colours[1]), selector.getSelectedValue());
        assertEquals(List.of(false, true), checked().subList(0, 2));
        assertEquals(1, checked().stream().filter(c -> c).count());
        assertTrue(Files.readString(new File(activity.getFilesDir(), DebugLog.FILE_NAME).toPath()).contains("COLOR_SELECTION"));

        // A colour outside the list is appended, so it lands at index colours.length and is the
        // one checked square.
        selector.selectValue(0xFF123456, false);
        // Runs pending main-looper tasks before the checks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(colours.length, selector.indexOfValue(0xFF123456));
        assertEquals(colours.length, checked().indexOf(true));
        assertEquals(1, checked().stream().filter(c -> c).count());
    }

    @Test
    public void selectionRules() {
        // The selection of 3 survives a wider list and moves to index 2.
        selector.setAvailableValues(List.of(3));
        selector.setSelectedValue(3);
        selector.setAvailableValues(List.of(1, 2, 3, 4, 5));
        assertEquals(Integer.valueOf(3), selector.getSelectedValue());
        assertEquals(2, selector.getSelectedValueIndex());

        selector.insertValue(1, 9);
        assertEquals(List.of(1, 9, 2, 3, 4, 5), selector.getAvailableValues());
        // The second moveBackward is a no-op at the front, and the third moveForward is a no-op at
        // the end. Trace: 3 moves from index 3 to 4 to 5.
        selector.moveBackward(9);
        selector.moveBackward(9);
        assertEquals(List.of(9, 1, 2, 3, 4, 5), selector.getAvailableValues());

        selector.moveForward(3);
        selector.moveForward(3);
        assertEquals(List.of(9, 1, 2, 4, 5, 3), selector.getAvailableValues());
        selector.moveForward(3);
        assertEquals(List.of(9, 1, 2, 4, 5, 3), selector.getAvailableValues());

        selector.removeValue(9);
        // Removing 7, which is absent, changes nothing. Each removal also drops a square, leaving
        // 5.
        selector.removeValue(7);
        assertEquals(List.of(1, 2, 4, 5, 3), selector.getAvailableValues());
        assertEquals(5, items.getChildCount());
        assertEquals(-1, selector.indexOfValue(null));
    }

    private static List<Integer> values(final int[] colours) {
        final List<Integer> values = new ArrayList<>();
        Arrays.stream(colours).forEach(values::add);
        return values;
    }

    private List<Boolean> checked() throws Exception {
        // Reflection reaches the private field; getBoolean throws if its type is not boolean.
        final Field checked = SelectableColorView.class.getDeclaredField("checked");
        checked.setAccessible(true);
        final List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            final View item = items.getChildAt(i);
            states.add(checked.getBoolean(item));
        }
        return states;
    }
}
