/*
 * Replacement for the crash SDK's report servers (the crash host and the error host), which can't
 * be had: a small HTTP server on 127.0.0.1 only. POST /crash?key=... takes a crash file as an
 * octet-stream body, POST /error takes a script error report as a JSON body; each is answered 200
 * and kept in the folder, numbered on from what it holds, as <n>-crash.dmp with <n>-crash.key
 * (the decoded key) or as <n>-error.json. Anything else is refused (404, 405, or 400 for a crash
 * without key or an error that is no JSON). Point bugly_crash_host / bugly_error_host of
 * BuglySDKProxy.init's JSON at url("/crash") and url("/error").
 *
 * Run: java -cp target/classes com.zallarix.uploadserver.UploadServer [port [folder]]
 */
package com.zallarix.uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {
    private final HttpServer mServer;
    private final File mDir;
    private final AtomicInteger mCount;

    private UploadServer(int port, File dir) throws IOException {
        mDir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // numbering goes on after the uploads already in the folder
        int last = 0;
        for (String name : dir.list()) {
            if (name.matches("\\d+-.*")) {
                last = Math.max(last, Integer.parseInt(name.substring(0, name.indexOf('-'))));
            }
        }
        mCount = new AtomicInteger(last);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/crash", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleCrash(exchange);
            }
        });
        mServer.createContext("/error", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleError(exchange);
            }
        });
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 404);
            }
        });
        mServer.start();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 takes a free port) that keeps the uploads in dir.
     */
    public static UploadServer start(int port, File dir) throws IOException {
        return new UploadServer(port, dir);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handleCrash(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405);
            return;
        }
        String key = queryValue(exchange.getRequestURI().getRawQuery(), "key");
        byte[] body = readBody(exchange);
        if (key == null) {
            answer(exchange, 400);
            return;
        }
        int n = mCount.incrementAndGet();
        write(new File(mDir, n + "-crash.key"), key.getBytes(StandardCharsets.UTF_8));
        write(new File(mDir, n + "-crash.dmp"), body);
        answer(exchange, 200);
    }

    private void handleError(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405);
            return;
        }
        byte[] body = readBody(exchange);
        String json = new String(body, StandardCharsets.UTF_8).trim();
        boolean isJson = (json.startsWith("[") && json.endsWith("]"))
                || (json.startsWith("{") && json.endsWith("}"));
        if (!isJson) {
            answer(exchange, 400);
            return;
        }
        write(new File(mDir, mCount.incrementAndGet() + "-error.json"), body);
        answer(exchange, 200);
    }

    private static String queryValue(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    private static void answer(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "target/uploads");
        UploadServer server = start(port, dir);
        System.out.println("upload server keeps uploads in " + dir.getAbsolutePath());
        System.out.println("bugly_crash_host: " + server.url("/crash"));
        System.out.println("bugly_error_host: " + server.url("/error"));
    }
}
