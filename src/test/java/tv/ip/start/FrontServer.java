package tv.ip.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

/**
 * For the tests: a local server on loopback that answers the paths a test serves (each answer a
 * JSON text made from the request). In front of the API stand-in it passes every other request on
 * to the stand-in and the app reaches it through its API setting (mas_server); on its own it
 * answers 404 to every other request.
 */
public final class FrontServer implements AutoCloseable {

    /** "METHOD uri body" (no body: "METHOD uri") of each request this server answered itself. */
    public final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** A server in front of the stand-in of the start, made the app's API server. */
    public FrontServer(AppStart start) throws IOException {
        this();
        server.createContext("/", ex -> forward(ex, start.server.baseUrl()));
        useAsApiServer();
    }

    /** A server on its own, serving only what the test serves. */
    public FrontServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /** The address of this server, "http://127.0.0.1:port". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Makes this server the app's API server as the server settings dialog stores it (mas_server, a
     * server type other than production); a started app reads it again (SettingsStore.initSettings).
     */
    public void useAsApiServer() {
        ChatDatabase.instance.setStringSetting("mas_server", url());
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        if (ChatController.instance != null) ChatController.instance.settings.initSettings();
    }

    /**
     * Answers the requests under path with the JSON text that answer makes of "METHOD uri body"
     * (an answer of null: 404, no body).
     */
    public void serve(String path, UnaryOperator<String> answer) {
        server.createContext(path, ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body);
            asked.add(request);
            String out = answer.apply(request);
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                reply(ex, 200, out.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Whether a request to route ("METHOD path", any query) was answered here. */
    public boolean wasAsked(String route) {
        return body(route) != null;
    }

    /** The body ("" if none) of the first request to route ("METHOD path", any query) answered here; null if none came. */
    public String body(String route) {
        for (String request : asked) {
            String[] parts = request.split(" ", 3);
            if (route(request).equals(route)) return parts.length < 3 ? "" : parts[2];
        }
        return null;
    }

    /** "METHOD path" of a request as asked: without its query and body. */
    public static String route(String request) {
        String[] parts = request.split(" ", 3);
        int query = parts[1].indexOf('?');
        return parts[0] + " " + (query < 0 ? parts[1] : parts[1].substring(0, query));
    }

    /** The answer of an API that holds nothing: no channel categories, an empty object for the rest. */
    public static String empty(String request) {
        return route(request).equals("GET /channel/categories") ? "[]" : "{}";
    }

    private static void forward(HttpExchange ex, String base) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + ex.getRequestURI()).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        ex.getRequestHeaders().forEach((k, v) -> {
            if (k != null) c.setRequestProperty(k, v.get(0));
        });
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            reply(ex, status, in == null ? new byte[0] : in.readAllBytes());
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
