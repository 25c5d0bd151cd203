/*
 * Takes MainActivity through create, start and resume, then writes its short component name,
 * lifecycle state, action bar title and whole view tree to standard output; it asserts nothing, so
 * it passes whenever launching does not throw.
 */
package com.alvetec.mapmarker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetec.mapmarker.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: launches MainActivity under Robolectric, the host here, and prints what it
 * shows. Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getComponentName().flattenToShortString() + " is " + activity.getLifecycle().getCurrentState());
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first, two more spaces of indent per level; TextViews get their text in
     * quotes, and views not shown on screen are marked hidden.
     */
    private static void print(final View view, final String indent) {
        final String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
