/*
 * Stand-in for the app's API host and the speed-test host, which can't be had here: a small HTTP
 * server on 127.0.0.1 (JDK's com.sun.net.httpserver). POST /event decodes the reported payload
 * (Base64 of gzip of the events JSON), logs and keeps each event and answers an HttpResult JSON
 * (code 2000, or 1000 for a body it cannot decode); GET of a file serves that many zero bytes for
 * the speed test's download (1M.iso is 1 MiB); any other POST takes the speed test's upload.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class LocalServer {

    private final HttpServer server;
    /** Every event decoded from POST /event, in order. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** The request headers of each POST /event, in order. */
    public final List<Map<String, List<String>>> eventHeaders = new CopyOnWriteArrayList<>();
    /** Bytes taken by uploads. */
    public volatile long uploaded;

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/event")) {
            eventHeaders.add(exchange.getRequestHeaders());
            int code = 1000;
            try {
                for (JsonElement event : decode(new String(body, StandardCharsets.UTF_8))) {
                    System.out.println("LocalServer event: " + event);
                    events.add(event.getAsJsonObject());
                }
                code = 2000;
            } catch (RuntimeException | IOException e) {
                System.out.println("LocalServer: undecodable event body: " + e);
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            result.addProperty("date", System.currentTimeMillis());
            result.addProperty("message", code == 2000 ? "ok" : "bad payload");
            send(exchange, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            uploaded += body.length;
            send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".iso")) {
            send(exchange, "application/octet-stream", new byte[1024 * 1024]);
        } else {
            send(exchange, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 404);
        }
    }

    /** The body is a JSON object whose string field holds Base64 of gzip of a JSON list of events. */
    private static List<JsonElement> decode(String body) throws IOException {
        List<JsonElement> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                byte[] zipped = Base64.getDecoder().decode(field.getValue().getAsString());
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
                JsonArray list = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
                for (JsonElement e : list) {
                    out.add(e);
                }
            }
        }
        if (out.isEmpty()) {
            throw new IOException("no events");
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        send(exchange, type, data, 200);
    }

    private static void send(HttpExchange exchange, String type, byte[] data, int status) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
