// Stand-in for the app's server: its REST API (HttpService's paths), its files and Parse, on 127.0.0.1:18080.
package com.synolia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

    public static final int HTTP_PORT = 18080;
    private static boolean started;

    /** Runs the server alone (its threads keep the JVM up; it exits if the port is taken). */
    public static void main(String[] args) {
        start();
    }

    /** Starts the server once per JVM; a server already on the port (started by hand or by another sandbox) is used as is. */
    public static synchronized void start() {
        if (started || System.getProperty("stub.server.started") != null) return;
        started = true;
        System.setProperty("stub.server.started", "yes");
        Store store = Store.get();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
            final Api api = new Api(store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    api.handle(ex);
                }
            });
            http.start();
        } catch (BindException e) {
            System.out.println("stub server: port " + HTTP_PORT + " in use, using the server running there");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        com.synolia.stub.room.RoomSocketServer.startOnce(); // the room socket, ws://127.0.0.1:13999/websocket
    }

    static Map<String, String> query(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[0].isEmpty())
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject envelope(String code, String msg, JsonElement record) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("returnMsg", msg);
        if (record != null) o.add("record", record);
        return o;
    }
}
