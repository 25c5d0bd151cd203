/*
 * Stand-in for the cloud sync server, which can't be had here: a small HTTP server that keeps the
 * synced files in one folder, lists their names and times, sends one and stores one, nothing more.
 *
 *   GET /files                          one line per file: last-modified millis, a tab, the name
 *   GET /files/NAME                     the file's bytes (NAME URL-encoded)
 *   PUT /files/NAME?modified=MILLIS     stores the bytes and gives the file that time
 *
 * Start: java stubs/syncserver/SyncServer.java [port, 8733] [folder, sync-server-files]
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SyncServer {
    private SyncServer() {
    }

    /** A server on this machine's loopback, not started yet; port 0 takes a free one. */
    public static HttpServer create(final int port, final File folder) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/files", exchange -> handle(exchange, folder));
        return server;
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8733;
        final File folder = new File(args.length > 1 ? args[1] : "sync-server-files");
        folder.mkdirs();
        create(port, folder).start();
        System.out.println("Sync server on http://localhost:" + port + ", files in " + folder.getAbsolutePath());
    }

    private static void handle(final HttpExchange exchange, final File folder) throws IOException {
        final String path = exchange.getRequestURI().getRawPath();
        final String method = exchange.getRequestMethod();
        byte[] body = new byte[0];
        int status = 200;

        if (path.equals("/files") && method.equals("GET")) {
            final StringBuilder list = new StringBuilder();
            for (final File file : folder.listFiles()) {
                if (file.isFile()) {
                    list.append(file.lastModified()).append('\t').append(file.getName()).append('\n');
                }
            }
            body = list.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            final File file = new File(folder, URLDecoder.decode(path.substring("/files/".length()), StandardCharsets.UTF_8));
            if (method.equals("GET") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (method.equals("PUT")) {
                try (InputStream in = exchange.getRequestBody()) {
                    Files.write(file.toPath(), in.readAllBytes());
                }
                file.setLastModified(Long.parseLong(exchange.getRequestURI().getRawQuery().substring("modified=".length())));
            } else {
                status = 404;
            }
        } else {
            status = 404;
        }

        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
