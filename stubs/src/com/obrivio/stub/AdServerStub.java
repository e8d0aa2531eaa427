/*
 * Stand-in of the ad server, for the tests and the example only: the real ad service can't be had
 * here and is not rebuilt. A small JDK HttpServer that answers each request path with a JSON file
 * of stubs/data (the one named after the request's placement or app key when there is one), serves
 * the placeholder images under /img/, accepts every other hit (stats, tracking) with "ok", and
 * records what it receives; GET /_received returns the records so far and clears them.
 */
package com.obrivio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServerStub {
    /** The system property the library reads its server address from. */
    public static final String PROPERTY = "obrivio.server";

    private final File dataDir;
    private final List<String> received = new ArrayList<String>();
    private String base;

    private AdServerStub(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Starts the stand-in on a free loopback port, once per JVM, and points the library at it.
     * Call it before any library class loads. Returns the base address.
     */
    public static synchronized String start(File dataDir) throws IOException {
        String running = System.getProperty(PROPERTY);
        if (running != null) {
            return running;
        }
        AdServerStub stub = new AdServerStub(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", stub::handle);
        server.start();
        stub.base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, stub.base);
        return stub.base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/_received")) {
                String text;
                synchronized (received) {
                    text = String.join("\n", received);
                    received.clear();
                }
                reply(exchange, "text/plain", text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String record = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body;
            synchronized (received) {
                received.add(record);
            }
            if (Boolean.getBoolean("obrivio.stub.log")) {
                System.out.println("[stub] " + record);
            }
            if (path.startsWith("/img/")) {
                File image = new File(dataDir, path.substring(1));
                if (image.isFile()) {
                    reply(exchange, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                return;
            }
            Map<String, String> params = parse(query);
            params.putAll(parse(body));
            File file = answerFile(path.substring(1), params.get("placement_id"), params.get("app_key"));
            byte[] answer = file == null ? "ok".getBytes(StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                            .replace("${server}", base).getBytes(StandardCharsets.UTF_8);
            reply(exchange, file == null ? "text/plain" : "application/json", answer);
        } finally {
            exchange.close();
        }
    }

    /** NAME-PLACEMENT.json, then NAME-APPKEY.json, then NAME.json; null when none exists. */
    private File answerFile(String name, String placement, String appKey) {
        if (name.isEmpty()) {
            return null;
        }
        for (String suffix : new String[]{placement, appKey}) {
            File file = new File(dataDir, name + "-" + suffix + ".json");
            if (suffix != null && file.isFile()) {
                return file;
            }
        }
        File file = new File(dataDir, name + ".json");
        return file.isFile() ? file : null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
