package tv.ip.my.chat.fragments;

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
import tv.ip.start.AppStart;

/**
 * For the tests of this package: a server in front of the API stand-in that answers the paths the
 * stand-in does not serve (each answer a JSON text made from the request's query) and passes every
 * other request on to the stand-in. The app reaches it through its API setting (mas_server).
 */
final class FrontServer implements AutoCloseable {

    /** "METHOD path?query body" of each request this server answered itself. */
    final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    FrontServer(AppStart start) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> forward(ex, start.server.baseUrl()));
        server.start();
        ChatDatabase.instance.setStringSetting("mas_server", "http://127.0.0.1:" + server.getAddress().getPort());
        ChatController.instance.settings.initSettings();
    }

    /** Answers the requests under path with the JSON text that answer makes of "METHOD path?query body". */
    void serve(String path, UnaryOperator<String> answer) {
        server.createContext(path, ex -> {
            String request = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery()
                    + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            asked.add(request);
            reply(ex, 200, answer.apply(request).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void forward(HttpExchange ex, String base) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + ex.getRequestURI()).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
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
