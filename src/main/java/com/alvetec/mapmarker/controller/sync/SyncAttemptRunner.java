/*
 * sync makes one pass. It reads the server's listing, lists the local folder, then walks the union
 * of names in sorted order, uploading, downloading or skipping each file. request does all the
 * HTTP and turns network and status failures into SyncException codes, while local file failures
 * become StorageException. The SyncOperation is polled before the listing and before each file, so
 * a cancel takes effect between transfers, not inside one.
 */
package com.alvetec.mapmarker.controller.sync;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alvetec.mapmarker.R;
import com.alvetec.mapmarker.controller.service.SyncOperation;
import com.alvetec.mapmarker.controller.sync.errors.SyncException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import lib.core.data.access.storage.StorageException;

/**
 * One sync attempt between the files of the app's data folder and the sync server, both ways: the
 * newer copy of each file wins by its last-modified time, and a file that only one side has is
 * copied to the other.
 * <p>
 * The server lists its files at GET /files, one line each: the last-modified time in
 * milliseconds, a tab and the name. GET /files/NAME sends a file; PUT /files/NAME?modified=TIME
 * stores one. The server's address is the string resource sync_server_url, which a
 * SharedPreferences entry of the same name overrides.
 */
public class SyncAttemptRunner {
    public static final String DATA_FOLDER = "data";
    public static final String SERVER_URL_SETTING = "sync_server_url";

    private final File dataFolder;
    private final String serverUrl;

    public SyncAttemptRunner(final Context context) {
        dataFolder = new File(context.getFilesDir(), DATA_FOLDER);
        serverUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_URL_SETTING, context.getString(R.string.sync_server_url));
    }

    /**
     * A throw midway leaves the files already handled in their new state; nothing is rolled back.
     */
    public void sync(final SyncOperation operation) throws SyncException, StorageException {
        checkCanceled(operation);

        final Map<String, Long> remoteFiles = new HashMap<>();
        // An empty body splits into one empty string, which has no tab and is skipped, so the map
        // stays empty. The limit of 2 keeps any later tab inside the name. A name listed twice
        // keeps its later time.
        for (final String line : new String(request("GET", "", null), StandardCharsets.UTF_8).split("\n")) {
            final String[] fields = line.split("\t", 2);
            if (fields.length == 2) {
                remoteFiles.put(fields[1], Long.parseLong(fields[0]));
            }
        }

        // Creating the folder first lets a first sync download everything instead of failing.
        // listFiles then gives null only when the folder can't be read.
        if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
            throw new StorageException("Can't create " + dataFolder, null);
        }
        final Map<String, Long> localFiles = new HashMap<>();
        final File[] files = dataFolder.listFiles();
        if (files == null) {
            throw new StorageException("Can't list " + dataFolder, null);
        }
        for (final File file : files) {
            // Only plain files directly inside the folder take part; subfolders are skipped.
            if (file.isFile()) {
                localFiles.put(file.getName(), file.lastModified());
            }
        }

        // The TreeSet merges names that both sides have and fixes alphabetical order, so every
        // attempt handles files in the same order.
        final TreeSet<String> names = new TreeSet<>(localFiles.keySet());
        names.addAll(remoteFiles.keySet());
        for (final String name : names) {
            checkCanceled(operation);

            final Long localTime = localFiles.get(name);
            final Long remoteTime = remoteFiles.get(name);
            final File file = new File(dataFolder, name);
            // Example: local 2000, remote 1500 uploads; local 1500, remote 2000 downloads. Both at
            // 2000 match neither branch, so the file is skipped.
            if (remoteTime == null || (localTime != null && localTime > remoteTime)) {
                final byte[] content;
                try (InputStream in = new FileInputStream(file)) {
                    content = readAll(in);
                } catch (final IOException e) {
                    throw new StorageException("Can't read " + file, e);
                }
                // localTime is non-null here: a name the server lacks came from the local list.
                request("PUT", "/" + encode(name) + "?modified=" + localTime, content);
            } else if (localTime == null || remoteTime > localTime) {
                final byte[] content = request("GET", "/" + encode(name), null);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(content);
                } catch (final IOException e) {
                    throw new StorageException("Can't write " + file, e);
                }
                // Stamping the server's time makes the next pass see equal times and skip the
                // file. Otherwise the fresh write time would look newer and send the file back.
                if (!file.setLastModified(remoteTime)) {
                    throw new StorageException("Can't set the time of " + file, null);
                }
            }
        }
    }

    private static void checkCanceled(final SyncOperation operation) throws SyncException {
        if (operation.isCanceled()) {
            throw new SyncException(2, null);
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            content.write(buffer, 0, read);
        }
        return content.toByteArray();
    }

    /**
     * Form encoding: a space becomes "+" and a slash "%2F", so each name stays one path segment.
     * UTF-8 is always supported, so the catch only meets the checked exception.
     */
    private static String encode(final String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends one request to the server's /files and returns the answer's body. A server that can't be
     * reached gives code 1, a refused request (4xx) code 3, and a server error (5xx) code 5.
     */
    private byte[] request(final String method, final String path, final byte[] body) throws SyncException {
        try {
            // An empty path gives the listing address, serverUrl + "/files".
            final HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/files" + path).openConnection();
            try {
                connection.setRequestMethod(method);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                if (body != null) {
                    connection.setDoOutput(true);
                    // A fixed length sends Content-Length and streams the body without buffering
                    // it again.
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }

                final int status = connection.getResponseCode();
                // Statuses from 500 up give code 5, 400 to 499 give code 3, and anything below 400
                // is read as success.
                if (status >= 500) {
                    throw new SyncException(5, new IOException("HTTP " + status));
                } else if (status >= 400) {
                    throw new SyncException(3, new IOException("HTTP " + status));
                }

                try (InputStream in = connection.getInputStream()) {
                    return readAll(in);
                }
            } finally {
                // Runs on success and on every throw, so no connection is left open.
                connection.disconnect();
            }
        } catch (final IOException e) {
            // SyncException is not an IOException, so codes 3 and 5 pass this catch unchanged.
            // Only I/O failures such as a refused connection or a timeout become code 1.
            throw new SyncException(1, e);
        }
    }
}
