/*
 * Runs a sync as a foreground service in stages: an optional delay with a cancellable countdown
 * notification, a wait while MainActivity is busy or in multi-window mode, acquisition of a static
 * lock shared with activities, then up to five sync attempts. Its state lives in static fields
 * guarded by `lock`, so the static methods called from MMSyncCommandsService (cancelPreSync,
 * syncNow, cancelSync) can act on the task or operation the worker thread is currently running.
 * The lock has one owner and at most one pending waiter, and releaseLock hands it to that waiter
 * and runs the waiter's callback.
 */
package com.alvetec.mapmarker.controller.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import lib.core.data.access.storage.StorageException;
import lib.core.utils.CancellableTask;
import lib.core.utils.CommonUtils;

import com.alvetec.androidutils.controller.logging.DebugLog;
import com.alvetec.mapmarker.R;
import com.alvetec.mapmarker.controller.MainActivity;
import com.alvetec.mapmarker.controller.sync.SyncAttemptRunner;
import com.alvetec.mapmarker.controller.sync.errors.SyncException;

public class MMSyncService extends IntentService {
	/**
	 * Monitor for the static state below; acquireLock and releaseLock also run callbacks while
	 * holding it.
	 */
	private static final Object lock = new Object();

	/**
	 * True only while the attempt loop runs; cancelSync checks it together with activeOperation.
	 */
	private static boolean syncRunning;
	private static SyncOperation activeOperation;
	/**
	 * Set during the delay and countdown phase and cleared before the sync itself starts, after
	 * which cancelPreSync and syncNow have no effect.
	 */
	private static CancellableTask currentTask;
	/**
	 * The single context that holds the sync lock, compared by identity.
	 */
	private static Context lockOwner;
	/**
	 * At most one waiter is kept; a newer acquirer replaces it.
	 */
	private static Context pendingContext;
	private static Runnable pendingCallback;
	/**
	 * Remaining countdown seconds, decremented by the worker thread and zeroed by syncNow.
	 */
	private static long countdownSeconds;

	public MMSyncService() {
		super("MMSyncService");
	}

	/**
	 * Returns null only on Android O and later when the notification manager is unavailable, and
	 * both callers then stop. On those versions it also creates the low-importance "Sync" channel
	 * that the builder is tied to.
	 */
	private NotificationCompat.Builder createNotification() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Sync");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) {
				return null;
			}

			notificationBuilder.setCategory(Notification.CATEGORY_PROGRESS);
			final String description = getString(R.string.cloud_sync);
			final NotificationChannel channel = new NotificationChannel("Sync", description, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			notificationBuilder.setChannelId("Sync");
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		}

		return notificationBuilder;
	}

	/**
	 * If nobody owns the lock, the caller takes it and its callback runs at once on the calling
	 * thread. Otherwise the caller becomes the pending waiter. A waiter already queued is replaced
	 * and its callback runs now without the lock, so it wakes and can learn through holdsLock that
	 * it was passed over.
	 */
	public static void acquireLock(final Context acquireLockContext, final Runnable callback) {
		synchronized (lock) {
			if (lockOwner == null) {
				lockOwner = acquireLockContext;
				if (callback != null) {
					callback.run();
				}
			} else {
				if (pendingContext == null) {
					pendingContext = acquireLockContext;
				} else {
					pendingContext = acquireLockContext;

					if (pendingCallback != null) {
						pendingCallback.run();
					}
				}
				pendingCallback = callback;
			}
		}
	}

	/**
	 * When the owner releases, the lock goes straight to the pending waiter and that waiter's
	 * callback runs, on the UI thread if the new owner is an Activity. A pending waiter that
	 * releases just leaves the queue, and a release from any other context changes nothing.
	 */
	public static void releaseLock(final Context releaseLockContext) {
		synchronized (lock) {
			if (lockOwner == releaseLockContext) {
				if (pendingContext == null) {
					lockOwner = null;
				} else {
					lockOwner = pendingContext;
					pendingContext = null;
					final Runnable callback = pendingCallback;

					if (callback != null) {
						pendingCallback = null;

						if (lockOwner instanceof Activity) {
							((Activity) lockOwner).runOnUiThread(callback);
						} else {
							callback.run();
						}
					}
				}
			} else if (pendingContext == releaseLockContext) {
				pendingContext = null;
				pendingCallback = null;
			}

		}
	}

	private static boolean holdsLock(final Context context) {
		synchronized (lock) {
			return lockOwner == context;
		}
	}

	/**
	 * Marks the pre-sync task canceled so the countdown loop stops at its next check. It has no
	 * effect once the sync proper has begun.
	 */
	public static void cancelPreSync() {
		synchronized (lock) {
			if (currentTask != null) {
				currentTask.cancel();
			}
		}
	}

	/**
	 * Zeroing countdownSeconds ends the countdown loop at its next check, and notifyAll wakes any
	 * thread waiting on the task's monitor.
	 */
	public static void syncNow() {
		synchronized (lock) {
			final CancellableTask task = currentTask;
			if (task != null) {
				countdownSeconds = 0;
				synchronized (task) {
					task.notifyAll();
				}
			}
		}
	}

	/**
	 * Reaches an operation only while the attempt loop runs; otherwise it does nothing.
	 */
	public static void cancelSync() {
		synchronized (lock) {
			if (syncRunning && activeOperation != null) {
				activeOperation.cancel();
			}
		}
	}

	/**
	 * IntentService runs this on its single worker thread, one intent at a time.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		synchronized (lock) {
			// A recorded pre-sync task means one is already in progress, so this intent is
			// dropped.
			if (currentTask != null) {
				return;
			}
			currentTask = new CancellableTask();
		}

		// Wait for the given delay
		final long syncStartDelayMs;
		if (intent == null || intent.getExtras() == null) {
			syncStartDelayMs = 0;
		} else {
			final Bundle extras = intent.getExtras();
			// The delay is in milliseconds; missing extras mean no delay.
			syncStartDelayMs = extras.getLong("sync_start_delay", 0);
		}

		// A value of -1 drops the request before any notification is shown.
		if (syncStartDelayMs == -1) {
			currentTask = null;
			// Do nothing
			return;
		}

		// Set before the notification offers "start now", so syncNow's zero is kept through the wait
		countdownSeconds = syncStartDelayMs / 1000;

		// Display the notification
		NotificationCompat.Builder notificationBuilder = createNotification();
		// Clearing currentTask here lets a later intent start again.
		if (notificationBuilder == null) {
			currentTask = null;
			return;
		}

		notificationBuilder.setSmallIcon(R.drawable.ic_sync);
		notificationBuilder.setColor(0xFF71B300);
		notificationBuilder.setContentTitle(getString(R.string.app_name));
		notificationBuilder.setContentText(getString(R.string.syncing));

		// Add a cancel button
		final Intent cancelSyncIntent = new Intent(this, MMSyncCommandsService.class);
		cancelSyncIntent.setAction("cancel_pre_sync");
		// Both buttons use request code 0 but different actions, so Android keeps them as separate
		// PendingIntents.
		notificationBuilder.addAction(R.drawable.ic_close, getString(android.R.string.cancel), PendingIntent.getService(this, 0, cancelSyncIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// Add a start now button
		final Intent startNowIntent = new Intent(this, MMSyncCommandsService.class);
		startNowIntent.setAction("sync_now");
		notificationBuilder.addAction(R.drawable.ic_sync, getString(R.string.sync_now), PendingIntent.getService(this, 0, startNowIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// The public version is a copy of the same content, so the lock screen shows it unchanged.
		notificationBuilder.setPublicVersion(notificationBuilder.build());
		// Every later startForeground call reuses id 1 and so updates this one notification.
		startForeground(1, notificationBuilder.build());

		DebugLog.log(this, "sync", "Waiting for the end of the 'waiting for result' state of the main activity");
		// Wait while the main activity is busy or shown in multi window mode
		Context currentLockOwner = lockOwner;
		// lockOwner is re-read after each one-second step, so the loop ends once the owner is no
		// longer MainActivity or is neither busy nor in multi-window mode.
		while ((currentLockOwner instanceof MainActivity) && (((MainActivity) currentLockOwner).isBusy() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Activity) currentLockOwner).isInMultiWindowMode()))) {
			try {
				currentTask.runStep(new CancellableTask.TaskStep<Void>() {
					@Override
					protected Void perform() throws InterruptedException {
						Thread.sleep(1000);
						return null;
					}
				});
			} catch (Throwable throwable) {
				// A failed or interrupted step is only printed, and the loop keeps polling.
				throwable.printStackTrace();
			}

			currentLockOwner = lockOwner;
		}
		DebugLog.log(this, "sync", "Main activity not in 'waiting for result' state wait over");

		// Count down
		while ((countdownSeconds > 0) && (!currentTask.isCanceled())) {
			// The remaining seconds are shown before the decrement. A start value of 3 shows 3, 2
			// and 1 with a one-second step after each, and the loop ends at 0. A delay below 1000
			// ms gives 0 and skips the countdown.
			notificationBuilder.setContentText(getString(R.string.sync_starting_in_x_seconds, countdownSeconds));
			notificationBuilder.setPublicVersion(notificationBuilder.build());
			startForeground(1, notificationBuilder.build());
			countdownSeconds--;

			try {
				currentTask.runStep(new CancellableTask.TaskStep<Void>() {
					@Override
					protected Void perform() throws InterruptedException {
						Thread.sleep(1000);
						return null;
					}
				});
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}

		// Interrupt if canceled (stopForeground removes the notification)
		synchronized (lock) {
			// This is checked under lock, so a cancel is either seen here or arrives after
			// currentTask is cleared and does nothing.
			if (currentTask.isCanceled()) {
				currentTask = null;
				stopForeground(true);
				return;
			}

			// From here on only cancelSync can stop the run.
			currentTask = null;
		}

		// Display the notification
		notificationBuilder = createNotification();
		if (notificationBuilder == null) {
			return;
		}

		notificationBuilder.setSmallIcon(R.drawable.ic_sync);
		notificationBuilder.setColor(0xFF71B300);
		notificationBuilder.setContentTitle(getString(R.string.app_name));
		notificationBuilder.setContentText(getString(R.string.syncing));

		// Add a cancel button
		final Intent cancelIntent = new Intent(this, MMSyncCommandsService.class);
		cancelIntent.setAction("cancel_sync");
		// This button sends cancel_sync, which targets the running operation rather than the
		// finished pre-sync task.
		notificationBuilder.addAction(R.drawable.ic_close, getString(android.R.string.cancel), PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		notificationBuilder.setPublicVersion(notificationBuilder.build());
		startForeground(1, notificationBuilder.build());

		// Wait for lock acquisition
		DebugLog.log(this, "sync", "Waiting on sync lock release...");
		// The owning Activity is finished before this service queues for the lock.
		final Context lockOwnerToFinish = lockOwner;
		if (lockOwnerToFinish instanceof Activity) {
			((Activity) lockOwnerToFinish).finish();
		}

		final Object waitLock = new Object();
		// waitLock is held across acquireLock and the flag test. A callback on another thread must
		// take waitLock before it can notify, so it cannot notify between the test and the wait.
		// When the lock is free, the callback runs on this thread and the wait is skipped.
		synchronized (waitLock) {
			// An array, so that the anonymous callback can set it.
			final boolean[] lockSecured = new boolean[]{false};
			acquireLock(this, new Runnable() {
				@Override
				public void run() {
					lockSecured[0] = true;
					synchronized (waitLock) {
						waitLock.notifyAll();
					}
				}
			});
			if (!lockSecured[0]) {
				CommonUtils.waitOn(waitLock);
			}
		}
		DebugLog.log(this, "sync", "Lock released");

		// False when a newer acquirer replaced this service while it waited; the service then
		// stops without syncing or releasing.
		if (!holdsLock(this)) {
			DebugLog.log(this, "sync", "Lock is not owned, stopping now");
		} else {
			DebugLog.log(this, "sync", "Service owns lock, starting sync");

			SyncException finalException = null;

			try {
				synchronized (lock) {
					syncRunning = true;
					activeOperation = new SyncOperation();
				}
				try {
					// The counter is decremented before each try, so attempts are logged as 1 to
					// 5. Codes 1 and 5 are retried until the fifth attempt, and any other
					// SyncException is rethrown at once.
					int attemptNum = 5;
					while (true) {
						--attemptNum;
						try {
							DebugLog.log(this, "sync", "Starting attempt " + (5 - attemptNum));
							// Each attempt gets a fresh runner, but all share the same
							// activeOperation, so cancelSync reaches whichever attempt is running.
							final SyncAttemptRunner syncAttemptRunner = new SyncAttemptRunner(this);

							syncAttemptRunner.sync(activeOperation);

							break;
						} catch (final SyncException ex) {
							if ((ex.getCode() == 1) || (ex.getCode() == 5)) {
								if (attemptNum > 0) {
									DebugLog.log(this, "sync", "Recoverable exception caught");
									ex.printStackTrace();
									continue;
								}
							}
							throw ex;
						}
					}
				} finally {
					// Cleared even on failure, so cancelSync no longer targets a finished
					// operation.
					synchronized (lock) {
						syncRunning = false;
						activeOperation = null;
					}
				}
			} catch (final SyncException ex) {
				finalException = ex;
			} catch (final StorageException ex) {
				ex.printStackTrace();
				// Storage failures and other throwables are wrapped as SyncExceptions with codes 6
				// and -1, so handleSyncResult always receives a single type.
				finalException = new SyncException(6, ex);
			} catch (final Throwable ex) {
				ex.printStackTrace();
				finalException = new SyncException(-1, ex);
				DebugLog.logException(this, ex);
			}

			if (finalException != null) {
				DebugLog.logException(this, finalException);
			}
			// Called with null after a successful sync.
			SyncException.handleSyncResult(this, finalException);
			DebugLog.log(this, "sync", "Releasing lock");
			// Passes the lock to any pending waiter and runs its callback.
			releaseLock(this);
			DebugLog.log(this, "sync", "Finished");
		}

		// Erase notification
		stopForeground(true);
	}
}
