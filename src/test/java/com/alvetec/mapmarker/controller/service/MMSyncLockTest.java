/*
 * Drives MMSyncService's acquireLock and releaseLock with plain contexts and checks, through the
 * order of callbacks in ran, who holds the lock and who waits. A free lock runs the caller's
 * callback at once; a held one keeps a single pending request, whose callback runs when the holder
 * releases.
 */
package com.alvetec.mapmarker.controller.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync lock's rules. Every test leaves the lock free, since it is static.
 */
@RunWith(RobolectricTestRunner.class)
public class MMSyncLockTest {
    /**
     * Contexts with no base serve only as distinct identities for the lock.
     */
    private final Context owner = new ContextWrapper(null);
    private final Context first = new ContextWrapper(null);
    private final Context second = new ContextWrapper(null);
    private final Context other = new ContextWrapper(null);
    private final List<String> ran = new ArrayList<>();

    @Test
    public void freeLockGoesToTheCallerAtOnceAndANewerRequestDisplacesThePendingOne() {
        MMSyncService.acquireLock(owner, () -> ran.add("owner"));
        assertEquals(List.of("owner"), ran);

        MMSyncService.acquireLock(first, () -> ran.add("first"));
        assertEquals(List.of("owner"), ran);
        // The second request replaces the first as the pending one, and first's callback runs
        // right away, as the list shows.
        MMSyncService.acquireLock(second, () -> ran.add("second"));
        assertEquals(List.of("owner", "first"), ran);

        // The displaced request gained nothing: the lock goes from owner to second.
        MMSyncService.releaseLock(first);
        MMSyncService.releaseLock(owner);
        assertEquals(List.of("owner", "first", "second"), ran);

        MMSyncService.releaseLock(second);
        assertFree();
    }

    @Test
    public void releaseByThePendingWithdrawsItAndByAnotherContextDoesNothing() {
        MMSyncService.acquireLock(owner, null);
        MMSyncService.acquireLock(first, () -> ran.add("first"));

        // Release by a context that neither holds nor awaits the lock changes nothing; release by
        // the pending one withdraws it without running its callback.
        MMSyncService.releaseLock(other);
        MMSyncService.releaseLock(first);
        MMSyncService.acquireLock(second, () -> ran.add("second"));
        assertEquals(List.of(), ran);

        MMSyncService.releaseLock(owner);
        assertEquals(List.of("second"), ran);
        MMSyncService.releaseLock(second);
        assertFree();
    }

    @Test
    public void aPendingActivityGetsItsCallbackOnItsUiThread() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MMSyncService.acquireLock(owner, null);
        MMSyncService.acquireLock(activity, () -> ran.add("activity"));

        // Released from another thread, the hand-over to a pending activity is posted to its main
        // looper, so the callback runs only after the looper idles.
        final Thread release = new Thread(() -> MMSyncService.releaseLock(owner));
        release.start();
        release.join();
        assertEquals(List.of(), ran);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("activity"), ran);

        MMSyncService.releaseLock(activity);
        assertFree();
    }

    /**
     * If the lock is free the probe's callback runs at once and ends the list; otherwise the probe
     * would only wait and its release would withdraw it.
     */
    private void assertFree() {
        MMSyncService.acquireLock(other, () -> ran.add("free"));
        MMSyncService.releaseLock(other);
        assertEquals("free", ran.get(ran.size() - 1));
    }
}
