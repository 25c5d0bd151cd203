/*
 * Robolectric tests of the MM plain views and two custom views. Each test drives a view directly
 * and checks the calls its listeners record in the shared events list. JUnit makes a new instance
 * for each test, so events starts empty every time.
 */
package com.alvetec.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlainViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void listViewForwardsScrollsAndStampsTheLastScrollTime() {
        final MMListView list = new MMListView(activity);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                events.add("state " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                events.add("scroll of " + total);
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(50, "row")));
        list.layout(0, 0, 100, 400);
        // 0 until the first scroll.
        assertEquals(0, list.getLastScrollTimeMillis());

        final long before = System.currentTimeMillis();
        // A fling must reach the app's listener with the adapter's 50 rows and the fling state,
        // and stamp a time no earlier than before.
        list.fling(2000);
        assertTrue(events.contains("scroll of 50"));
        assertTrue(events.contains("state " + AbsListView.OnScrollListener.SCROLL_STATE_FLING));
        assertTrue(list.getLastScrollTimeMillis() >= before);
    }

    @Test
    public void scrollViewEndsAScrollOnceItSawATouchAndAScrollUntilHidden() {
        final MMScrollView scroll = new MMScrollView(activity, null);
        activity.setContentView(scroll);
        scroll.setMMTouchScrollListener(() -> events.add("ended"));

        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(List.of(), events);
        // After a touch, the next scroll change ends the touch scroll once.
        scroll.onScrollChanged(0, 10, 0, 0);
        assertEquals(List.of("ended"), events);

        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While the view is GONE, a scroll after a touch reports nothing, so events still holds
        // one entry.
        scroll.setVisibility(View.GONE);
        scroll.onScrollChanged(0, 20, 0, 10);
        assertEquals(List.of("ended"), events);
    }

    @Test
    public void textViewActualHeightCountsPaddingOnceAndIsZeroWhenGone() {
        final MMTextView text = new MMTextView(activity);
        text.setOnSizeChangedListener((w, h, oldw, oldh) -> events.add(w + "x" + h + " " + text.getActualHeight()));
        text.setPadding(0, 8, 0, 8);
        text.layout(0, 0, 100, 40);

        // With 8 pixels of top and bottom padding the actual height is 40, the laid-out height:
        // padding is not added again.
        assertEquals(List.of("100x40 40"), events);
        text.setVisibility(View.GONE);
        assertEquals(0, text.getActualHeight());
    }

    @Test
    public void rotatableImageTurnsTheShortWayAtMost18DegreesAFrame() {
        final RotatableImageView image = new RotatableImageView(activity, null);
        image.setMyViewRotation(530);
        // 530 turns to 170 (530 − 360) at 18 per frame: nine steps reach 162, the tenth is capped
        // at 170, and then it stays.
        assertEquals(List.of(18f, 36f, 54f, 72f, 90f, 108f, 126f, 144f, 162f, 170f, 170f), frames(image, 11));

        image.setMyViewRotation(-170);
        // From 170 to −170 the short way crosses 180. One 18° step gives 188, recorded as −172,
        // then 2° more reaches −170.
        assertEquals(List.of(-172f, -170f), frames(image, 2));
    }

    private static List<Float> frames(final View view, final int count) {
        final RecordingCanvas canvas = new RecordingCanvas();
        for (int i = 0; i < count; i++) {
            view.draw(canvas);
        }
        // Holds every rotate call recorded across all the draws, one per frame.
        return canvas.rotations;
    }

    @Test
    public void touchableLayoutBlocksAllTouchesOrRunsItsRunnable() {
        final TouchableFrameLayout layout = new TouchableFrameLayout(activity, null);
        layout.setOnTouchedRunnable(() -> events.add("touched"));
        final MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);

        // Without blocking, a touch is not intercepted but runs the runnable.
        assertFalse(layout.onInterceptTouchEvent(down));
        assertEquals(List.of("touched"), events);

        layout.setBlockAllTouchEvents(true);
        // Blocking intercepts every touch and skips the runnable, so events still holds one entry.
        assertTrue(layout.onInterceptTouchEvent(down));
        assertEquals(List.of("touched"), events);
    }
}
