/*
 * Builds each custom view from a Robolectric attribute set or a bare constructor, then checks what
 * it shows: drawer row texts and visibility, how the shadow layout holds and draws a child, and
 * which background each button style selects. State is read back through the views' own getters or
 * their background drawables, except in the shadow test, which draws into a RecordingCanvas.
 */
package com.alvetec.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lib.shared.ui.R;

@RunWith(RobolectricTestRunner.class)
public class StyledViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity
     * as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void drawerRowsShowTheirAttributes() {
        final DrawerListElement row = new DrawerListElement(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawerListElementIcon, "@drawable/ic_sync")
                .addAttribute(R.attr.drawerListElementTitleText, "Places")
                .addAttribute(R.attr.drawerListElementDescriptionText, "All marked places").build());
        assertNotNull(row.getIconImageView().getDrawable());
        assertEquals("Places", row.getTitleTextView().getText().toString());
        assertEquals("All marked places", row.getDescriptionTextView().getText().toString());
        assertEquals(View.VISIBLE, row.getDescriptionTextView().getVisibility());

        final DrawerListElement plain = new DrawerListElement(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawerListElementTitleText, "Settings").build());
        // With no description attribute the description view is expected to be hidden entirely
        // (GONE), not merely left blank.
        assertEquals(View.GONE, plain.getDescriptionTextView().getVisibility());
        assertTrue(plain.isClickable());
        // Turning clicks off is expected to leave a transparent ColorDrawable as the row's
        // background.
        plain.setClickable(false);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) plain.getBackground()).getColor());

        final DrawerListTitleElement title = new DrawerListTitleElement(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawerListTitleElementTitleText, "Tools").build());
        assertEquals("Tools", title.getTitleTextView().getText().toString());
    }

    @Test
    public void circleShadowLayoutForwardsClicksToItsChildAndDrawsTheShadowUnderIt() {
        final List<String> events = new ArrayList<>();
        final CircleShadowFrameLayout layout = new CircleShadowFrameLayout(activity, null);
        layout.addView(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                final Paint paint = new Paint();
                paint.setColor(Color.RED);
                canvas.drawCircle(50, 50, 10, paint);
            }
        });
        // Called by hand because the layout is built in code rather than inflated; the checks
        // below depend on what it does with the added child.
        layout.onFinishInflate();
        layout.setOnClickListener(v -> events.add("clicked"));

        // The test expects the view at index 1 to fill the layout (-1 is MATCH_PARENT), be raised
        // by a positive elevation and pass its click to the listener set on the layout.
        final View target = layout.getChildAt(1);
        assertEquals(-1, target.getLayoutParams().width);
        assertEquals(-1, target.getLayoutParams().height);
        assertTrue(target.getElevation() > 0);
        target.performClick();
        assertEquals(List.of("clicked"), events);

        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        // The canvas has no bitmap behind it, so its width is fixed at 100 to match the 100 by 100
        // layout.
        final RecordingCanvas canvas = new RecordingCanvas() {
            @Override
            public int getWidth() {
                return 100;
            }
        };
        layout.draw(canvas);
        // Order matters: the shader-painted shadow circle must come before the child's red circle
        // (0xFFFF0000), so the shadow lies beneath it.
        assertEquals(List.of("circle shader", "circle ffff0000"), canvas.drawn);
    }

    @Test
    public void mmStylePicksTheBackground() {
        final MMButton secondary = new MMButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mmStyle, "1").build());
        // No style attribute means the default style; setMMStyle(0) below is expected to bring
        // back this same colour.
        final MMButton primary = new MMButton(activity);
        assertNull(primary.getTransformationMethod());
        final int primaryColor = color(primary);
        final int secondaryColor = color(secondary);
        assertNotEquals(primaryColor, secondaryColor);
        // Pressing changes the current drawable, so the background reacts to view state.
        primary.setPressed(true);
        assertNotEquals(primaryColor, color(primary));

        secondary.setMMStyle(2);
        assertNotEquals(secondaryColor, color(secondary));
        final int tertiaryColor = color(secondary);
        // Style 7 is expected to show the same colour as style 2.
        secondary.setMMStyle(7);
        assertEquals(tertiaryColor, color(secondary));
        secondary.setMMStyle(0);
        assertEquals(primaryColor, color(secondary));

        assertNotNull(new MMRFBGLinearLayout(activity, null).getBackground());
    }

    /**
     * getCurrent picks the drawable for the view's present state; the cast holds only while that
     * drawable is a ColorDrawable.
     */
    private static int color(final View view) {
        return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
    }
}
