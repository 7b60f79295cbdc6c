/* Stand-in support (not part of the app): what the stand-ins of this folder share, an HTTP server on a free loopback
 * port that logs the requests it answers, and the query strings and SHA-1 proofs of the app's requests. */
package tv.ip.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** A stand-in's server: the subclass makes it (HTTP or HTTPS) on loopback(), starts it and answers each request in handle. */
abstract class StandInServer implements AutoCloseable {

    HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** A free port on the loopback address, to make the server on. */
    static InetSocketAddress loopback() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
    }

    /** Serves every path of the server with handle, on daemon threads of that name, and starts it. */
    final void start(HttpServer created, String threadName) {
        server = created;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** "HOST:PORT" of the server. */
    final String hostAndPort() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    abstract void handle(HttpExchange ex) throws IOException;

    /** Answers with the body of that type and status, and logs "request -> status". */
    final void reply(HttpExchange ex, String request, int status, byte[] body, String type) throws IOException {
        log.add(request + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Answers with a JSON body. */
    final void reply(HttpExchange ex, String request, int status, Object json) throws IOException {
        reply(ex, request, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** "METHOD path -> status" of each request served, in order. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // a repeated key (category_ids=3&category_ids=7) gives its values joined with commas
            if (eq > 0) out.merge(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)), (a, b) -> a + "," + b);
        }
        return out;
    }

    /** The upper-case hex SHA-1 of a text, as the "SHA1 HEX" proofs of a secret carry it. */
    static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
