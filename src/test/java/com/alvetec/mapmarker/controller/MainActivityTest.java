/*
 * Covers MainActivity's start-up, the chaining of its crash handler, its busy state and its back
 * handling. Tests that replace the default uncaught exception handler restore the earlier one in a
 * finally block, since that handler is global to the JVM and would leak into later tests; handedOn
 * collects whatever reaches the test's own handler at the end of the chain.
 */
package com.alvetec.mapmarker.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.alvetec.androidutils.controller.logging.DebugLog;
import com.alvetec.mapmarker.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.CustomizedExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Throwable> handedOn = new ArrayList<>();

    /** Destroyed after each test, so that the activity gives back the sync lock. */
    private ActivityController<MainActivity> controller;

    @After
    public void destroy() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void startsUnderItsThemeAndChainsUncaughtExceptions() throws Exception {
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            final MainActivity activity = controller.get();
            assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
            assertNotNull(activity.getSupportActionBar());
            assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

            final RuntimeException crash = new RuntimeException("crash for the test");
            // By now setup has installed the app's own default handler in place of the one set
            // above; calling it must log the crash to the debug log file and then pass the same
            // exception on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handedOn);
            final String log = Files.readString(new File(activity.getFilesDir(), DebugLog.FILE_NAME).toPath());
            assertTrue(log.contains("crash for the test"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void crashHandlerWritesItsFileWhenItCanAndAlwaysHandsOn() throws Exception {
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            final RuntimeException crash = new RuntimeException("written crash");
            // The handler takes the folder path to write into; one crash should give exactly one
            // file holding its message.
            new CustomizedExceptionHandler(folder.getRoot().getPath()).uncaughtException(Thread.currentThread(), crash);
            final File[] written = folder.getRoot().listFiles();
            assertEquals(1, written.length);
            assertTrue(Files.readString(written[0].toPath()).contains("written crash"));

            final RuntimeException unwritten = new RuntimeException("unwritten crash");
            // A folder that doesn't exist makes the write fail, yet the exception must still reach
            // the next handler.
            new CustomizedExceptionHandler(new File(folder.getRoot(), "missing").getPath()).uncaughtException(Thread.currentThread(), unwritten);
            assertEquals(List.of(crash, unwritten), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void isBusyWhileResumedOrAwaitingAListedResult() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        assertTrue(activity.isBusy());

        // Once paused, the activity is busy only while awaiting a result whose request code is
        // listed: 32 is not, 30 is, and both startActivityForResult overloads are checked.
        controller.pause();
        assertFalse(activity.isBusy());
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 32);
        assertFalse(activity.isBusy());
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 30);
        assertTrue(activity.isBusy());

        // Resuming and pausing again clears the earlier wait for request 30, so the second
        // overload starts from not busy.
        controller.resume().pause();
        assertFalse(activity.isBusy());
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 32, null);
        assertFalse(activity.isBusy());
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 30, null);
        assertTrue(activity.isBusy());
    }

    @Test
    public void backIsNotConsumedAndFinishesTheActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The main controller leaves back unhandled, so the activity's default back handling is
        // expected to finish it.
        assertFalse(activity.getMainController().onBackPressed());

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
