/* Stand-in for the web-chat server (outside the tree), the server behind the web chat's page: an in-memory server on
 * loopback; the app learns its address from the pairing command and stores it (webchat_saved_webserver_key). */
package tv.ip.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN (not part of the app): the web-chat server, which stands between the web chat's page in
 * a browser and the user's phone. A page pairs with the phone through pair(nick) (the user opening
 * the web chat and logging in there): the server makes the page's websocket key and code and sends
 * the phone the HELLO command {data:{action:"1", webserver, code, webSocket, pushSeq}} as a message
 * through the app's API, from the server's own account there (log-in POST /device/, then POST
 * /device/{id}/message to the user). The phone posts its commands ({action, webserver, code,
 * webSocket, pushSeq, data}) to the webserver address of that command: the server takes those of a
 * paired page (its webSocket and code), keeps them for the page and answers {received: n}; LOGOUT
 * (action "11") ends the pairing. A command of no pairing gets 403 {"error":"not paired"}.
 */
public final class WebChatStandIn extends StandInServer {

    private final String apiBaseUrl, nick, password;
    private final SecureRandom random = new SecureRandom();
    /** The commands received for each page, by its webSocket key; the codes of the paired pages. */
    private final Map<String, List<JsonObject>> pages = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private String deviceId, secret;
    private long pushSeq;

    /** Starts the server on a free loopback port; it reaches phones through the API at apiBaseUrl as the account nick. */
    public WebChatStandIn(String apiBaseUrl, String nick, String password) throws IOException {
        this.apiBaseUrl = apiBaseUrl;
        this.nick = nick;
        this.password = password;
        start(HttpServer.create(loopback(), 0), "web-chat-stand-in");
    }

    /** The address that the server gives the phone, where the phone posts its commands. */
    public String webserver() {
        return "http://" + hostAndPort() + "/webchat";
    }

    /** A page opens and its user logs in as userNick: the phone of that user gets the HELLO command. Returns the page's websocket key. */
    public String pair(String userNick) throws IOException {
        String webSocket, code;
        long seq;
        synchronized (this) {
            webSocket = Long.toHexString(random.nextLong());
            code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1_000_000));
            pages.put(webSocket, new ArrayList<>());
            codes.put(webSocket, code);
            seq = ++pushSeq;
        }
        JsonObject hello = new JsonObject();
        hello.addProperty("action", "1");
        hello.addProperty("webserver", webserver());
        hello.addProperty("code", code);
        hello.addProperty("webSocket", webSocket);
        hello.addProperty("pushSeq", seq);
        JsonArray targets = new JsonArray();
        targets.add(userNick);
        JsonObject message = new JsonObject();
        message.add("targets", targets);
        message.add("data", hello);
        if (deviceId == null) {
            JsonObject login = new JsonObject();
            login.addProperty("nick", nick);
            login.addProperty("password", password);
            JsonObject device = post("/device/", login, null);
            deviceId = device.get("device_id").getAsString();
            secret = device.get("password").getAsString();
        }
        post("/device/" + deviceId + "/message", message, "SHA1 " + sha1Hex(secret));
        return webSocket;
    }

    /** The commands that the phone sent to the page of that websocket key, oldest first (empty once it logged out). */
    public synchronized List<JsonObject> received(String webSocket) {
        return new ArrayList<>(pages.getOrDefault(webSocket, new ArrayList<>()));
    }

    /** Whether the page of that websocket key is paired with a phone. */
    public synchronized boolean paired(String webSocket) {
        return codes.containsKey(webSocket);
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        JsonObject out = new JsonObject();
        synchronized (this) {
            JsonObject command = null;
            try {
                command = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                // not a command
            }
            String webSocket = command == null || !command.has("webSocket") ? "" : command.get("webSocket").getAsString();
            String code = command == null || !command.has("code") ? "" : command.get("code").getAsString();
            if (!ex.getRequestMethod().equals("POST") || !code.equals(codes.get(webSocket))) {
                status = 403;
                out.addProperty("error", "not paired");
            } else {
                pages.get(webSocket).add(command);
                if ("11".equals(command.get("action").getAsString())) codes.remove(webSocket);
                status = 200;
                out.addProperty("received", pages.get(webSocket).size());
            }
        }
        reply(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath(), status, out);
    }

    /** A call to the app's API; its JSON answer, or IOException on an error status. */
    private JsonObject post(String path, JsonObject body, String authorization) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(apiBaseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        if (authorization != null) c.setRequestProperty("X-Authorization", authorization);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() >= 400) throw new IOException(path + ": " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
