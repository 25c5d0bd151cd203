/*
 * Debug logging that goes both to logcat and to a file named FILE_NAME under getFilesDir. Each
 * entry also lands in the file through append. A throwable is written out as its full stack trace.
 */
package com.alvetec.androidutils.controller.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Writes to logcat and appends each entry to a log file in the app's private files folder.
 */
public final class DebugLog {
	public static final String FILE_NAME = "debug.log";

	private DebugLog() {
	}

	public static void log(final Context context, final String tag, final String message) {
		Log.d(tag, message);
		append(context, tag + ": " + message);
	}

	public static void log(final Context context, final Throwable throwable) {
		Log.e("DebugLog", "Exception", throwable);
		append(context, Log.getStackTraceString(throwable));
	}

	public static void logException(final Context context, final Throwable throwable) {
		log(context, throwable);
	}

	/**
	 * Synchronized so that entries from different threads never interleave in the file. A write
	 * failure only goes to logcat and never reaches the caller.
	 */
	private static synchronized void append(final Context context, final String text) {
		// The true flag opens the file for appending, so earlier entries are kept.
		try (Writer writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
			writer.write(new Date() + " " + text + "\n");
		} catch (final IOException e) {
			Log.e("DebugLog", "Can't write the log file", e);
		}
	}
}
