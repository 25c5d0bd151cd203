/*
 * Runs MMSyncService end to end against the SyncServer HTTP stub, which each test starts on a free
 * port over a temporary folder and names in the app's server URL setting. The service's
 * onHandleIntent blocks through its countdown and sync, so it runs on its own thread while the
 * test thread drives MainActivity's lifecycle, sends commands and polls notifications. Outcomes
 * are read from the result notification, the attempts logged to the debug log file, both file
 * folders and whether the lock is free.
 */
package com.alvetec.mapmarker.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alvetec.androidutils.controller.logging.DebugLog;
import com.alvetec.mapmarker.R;
import com.alvetec.mapmarker.controller.MainActivity;
import com.alvetec.mapmarker.controller.MainController;
import com.alvetec.mapmarker.controller.sync.SyncAttemptRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class MMSyncServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File serverFiles;
    private File localFiles;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serverFiles = folder.newFolder("server");
        // The app-side folder the service syncs, inside the app's files directory.
        localFiles = new File(app.getFilesDir(), SyncAttemptRunner.DATA_FOLDER);
        // Port 0 lets the system pick a free port, read back from the server address in useServer.
        server = SyncServer.create(0, serverFiles);
        server.start();
        useServer(server);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void leavingTheAppStartsTheServiceWithADelayAndMinusOneDoesNothing() {
        // Taking the activity through its whole lifecycle is expected to queue a start of the
        // service carrying the controller's start delay.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MMSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals(MainController.SYNC_START_DELAY_MS, started.getLongExtra("sync_start_delay", 0));

        final MMSyncService service = Robolectric.buildService(MMSyncService.class).create().get();
        // A delay of -1 makes the run end with no foreground notification and no result.
        service.onHandleIntent(syncIntent(-1));
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertNull(resultText());
    }

    @Test
    public void countdownShowsTheSecondsLeftAndObeysCancelAndSyncNow() throws Exception {
        MMSyncService service = Robolectric.buildService(MMSyncService.class).create().get();
        // 30000 ms delays the sync by 30 seconds, long enough to act on the countdown notification
        // before it runs out.
        Thread run = runService(service, 30000);
        awaitCountdown(service);
        final Notification countdown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(android.R.string.cancel), countdown.actions[0].title.toString());
        assertEquals(app.getString(R.string.sync_now), countdown.actions[1].title.toString());

        // Cancelling the countdown must end the run within three seconds, stop the foreground
        // state, remove its notification and post no result.
        command("cancel_pre_sync");
        run.join(3000);
        assertFalse(run.isAlive());
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).getNotificationShouldRemoved());
        assertNull(resultText());

        service = Robolectric.buildService(MMSyncService.class).create().get();
        run = runService(service, 30000);
        awaitCountdown(service);
        // sync_now skips what is left of the countdown; without it the 5 s join could not cover
        // the 30 s delay.
        command("sync_now");
        run.join(5000);
        assertFalse(run.isAlive());
        assertEquals(app.getString(R.string.sync_done), resultText());
    }

    @Test
    public void syncLeavesBothSidesWithTheNewestCopyOfEveryFile() throws Exception {
        // Times are milliseconds since the epoch; the pairs cover a file on one side only and a
        // newer copy on either side.
        write(localFiles, "only-here.txt", "here", 1_000_000);
        write(serverFiles, "only-there.txt", "there", 1_000_000);
        write(localFiles, "newer-here.txt", "newer here", 3_000_000);
        write(serverFiles, "newer-here.txt", "older there", 2_000_000);
        write(localFiles, "newer-there.txt", "older here", 2_000_000);
        write(serverFiles, "newer-there.txt", "newer there", 3_000_000);
        // Paused and stopped but not destroyed; the service is expected to finish this activity,
        // and destroying it then lets the run complete.
        final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();

        final Thread run = runService(Robolectric.buildService(MMSyncService.class).create().get(), 0);
        await(() -> activity.get().isFinishing());
        activity.destroy();
        run.join(10000);

        for (final File side : new File[]{localFiles, serverFiles}) {
            assertEquals("here", read(side, "only-here.txt"));
            assertEquals("there", read(side, "only-there.txt"));
            assertEquals("newer here", read(side, "newer-here.txt"));
            assertEquals("newer there", read(side, "newer-there.txt"));
            // The copy taken from the server keeps the server's time, 3,000,000, so transfers
            // carry the modification time as well as the bytes.
            assertEquals(3_000_000, new File(side, "newer-there.txt").lastModified());
        }
        assertEquals(app.getString(R.string.sync_done), resultText());
        assertLockFree();
    }

    @Test
    public void waitsWhileMainActivityIsBusyAndKeepsASyncNowFromThen() throws Exception {
        final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        final Thread run = runService(Robolectric.buildService(MMSyncService.class).create().get(), 30000);
        // The sleeps give the service time in which it would finish the activity if a resumed or
        // awaiting activity did not hold it back.
        Thread.sleep(1500);
        command("sync_now");
        assertFalse(activity.get().isFinishing());

        // Request code 30 keeps the paused activity busy, as MainActivityTest shows, so the wait
        // goes on.
        activity.get().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 30);
        activity.pause();
        Thread.sleep(1500);
        assertFalse(activity.get().isFinishing());

        // Resume then pause clears the wait; the earlier sync_now must still count, since a fresh
        // 30 s countdown would outlast await's 10 s limit.
        activity.resume().pause();
        await(() -> activity.get().isFinishing());
        activity.stop().destroy();
        run.join(10000);
        assertEquals(app.getString(R.string.sync_done), resultText());
    }

    @Test
    public void unreachableServerFailsAfterFiveAttemptsAndCancelSyncStopsWithoutRetry() throws Exception {
        server.stop(0);
        // With the server gone every request fails, and the run is expected to give up after five
        // attempts within the 20 s join.
        runService(Robolectric.buildService(MMSyncService.class).create().get(), 0).join(20000);
        assertEquals(5, attempts());
        // The number in the failure text goes from 1 here to 2 for the second failed run below,
        // with the reason given as the second argument.
        assertEquals(app.getString(R.string.sync_failed, 1, app.getString(R.string.sync_error_unreachable)), resultText());

        // The server holds the first request until cancel_sync has been sent.
        write(serverFiles, "there.txt", "there", 1_000_000);
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch canceled = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        server = SyncServer.create(0, serverFiles);
        // Each exchange gets its own thread, which counts the request, signals it and holds it
        // until canceled opens, so cancel_sync arrives mid-request.
        server.setExecutor(exchange -> new Thread(() -> {
            requests.incrementAndGet();
            requested.countDown();
            try {
                canceled.await();
            } catch (final InterruptedException e) {
                return;
            }
            exchange.run();
        }).start());
        server.start();
        useServer(server);

        final Thread run = runService(Robolectric.buildService(MMSyncService.class).create().get(), 0);
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        command("cancel_sync");
        canceled.countDown();
        run.join(10000);

        // The log counts both runs, five earlier attempts plus one, so the cancel was not retried;
        // only one request reached the server and its file was not fetched.
        assertEquals(6, attempts());
        assertEquals(1, requests.get());
        assertFalse(new File(localFiles, "there.txt").exists());
        assertEquals(app.getString(R.string.sync_failed, 2, app.getString(R.string.sync_error_canceled)), resultText());
        assertLockFree();
    }

    /**
     * commit writes the setting before returning, so the service finds the new port when it reads
     * the URL.
     */
    private void useServer(final HttpServer server) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SyncAttemptRunner.SERVER_URL_SETTING, "http://localhost:" + server.getAddress().getPort())
                .commit();
    }

    /**
     * The extra key must match the one MainController puts on its start intent, as the first test
     * checks.
     */
    private Intent syncIntent(final long delayMs) {
        return new Intent(app, MMSyncService.class).putExtra("sync_start_delay", delayMs);
    }

    private Thread runService(final MMSyncService service, final long delayMs) {
        final Intent intent = syncIntent(delayMs);
        final Thread run = new Thread(() -> service.onHandleIntent(intent));
        run.start();
        return run;
    }

    /**
     * Each command goes to a new MMSyncCommandsService through an intent that carries only the
     * action name.
     */
    private static void command(final String action) {
        Robolectric.buildService(MMSyncCommandsService.class).create().get().onHandleIntent(new Intent(action));
    }

    /** Waits for the countdown from 30 seconds, allowing a slow machine to see a later second. */
    private void awaitCountdown(final MMSyncService service) throws InterruptedException {
        // Any text for 25 to 30 seconds counts; a missing notification reads as empty text and
        // keeps the wait going.
        await(() -> {
            final Notification shown = shadowOf(service).getLastForegroundNotification();
            final String text = shown == null ? "" : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            return IntStream.rangeClosed(25, 30).anyMatch(seconds -> text.equals(app.getString(R.string.sync_starting_in_x_seconds, seconds)));
        });
    }

    /**
     * Notification id 2 holds the sync result; null means no result was posted.
     */
    private String resultText() {
        final Notification result = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        return result == null ? null : String.valueOf(result.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Limit -1 keeps trailing empty pieces, so there is one more piece than matches: "a Starting
     * attempt b Starting attempt" splits into "a ", " b " and "", giving 2. A missing log file
     * makes readString throw.
     */
    private int attempts() throws Exception {
        final String log = Files.readString(new File(app.getFilesDir(), DebugLog.FILE_NAME).toPath());
        return log.split("Starting attempt", -1).length - 1;
    }

    /**
     * If the lock is free the probe's callback runs at once; otherwise the probe only waits, its
     * release withdraws it and acquired stays false.
     */
    private static void assertLockFree() {
        final Context probe = new ContextWrapper(null);
        final boolean[] acquired = {false};
        MMSyncService.acquireLock(probe, () -> acquired[0] = true);
        MMSyncService.releaseLock(probe);
        assertTrue(acquired[0]);
    }

    /**
     * Polls every 20 ms and fails the test once 10 s pass without the condition holding.
     */
    private static void await(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * mkdirs creates the side's folder on first use; setLastModified is asserted because it
     * returns false when the time can't be set.
     */
    private static void write(final File side, final String name, final String content, final long time) throws Exception {
        side.mkdirs();
        final File file = new File(side, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        assertTrue(file.setLastModified(time));
    }

    private static String read(final File side, final String name) throws Exception {
        return Files.readString(new File(side, name).toPath());
    }
}
