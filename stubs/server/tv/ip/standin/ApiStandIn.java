/* Stand-in for the app's HTTP API (outside code, not in the tree): an in-memory server on loopback that the start
 * command and the tests start; the app reaches it through its API setting (mas_server). */
package tv.ip.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN (not part of the app): an in-memory replacement for the app's HTTP API, the server that
 * SettingsStore.apiBaseUrl points at (database key mas_server). It listens on loopback on a free
 * port and serves what the start and the sign-up call, doing each endpoint's work on the data that
 * the app sends:
 * <ul>
 * <li>POST /registration {phone, provider_type}: checks the number, opens a registration with a
 * fresh code and "sends" the code to that phone (the outbox below stands in for the SMS/call
 * provider); a second request for the same phone within the backoff gets the time left.</li>
 * <li>POST /registration/{id}/confirm {code}: checks the code; gives the phone's account (a new one
 * on first use) a new device with its own secret: {device_id, nick, password, name, phone, guest}.</li>
 * <li>POST /device/ {nick, password}: logs an account in with its password, giving a new device.</li>
 * <li>GET /nick/{nick}: 200 when an account uses the nick, 404 when it is free.</li>
 * <li>GET /terms: the current terms revision.</li>
 * <li>GET /channel/categories: the channel categories of the server's catalogue (empty until the host adds some).</li>
 * <li>Device calls, authorised by "X-Authorization: SHA1 HEX(sha1(secret))" or by
 * mas_token=sha1:{device_id}:HEX: GET /device/{id} (the account's profile), POST /device/{id}/set
 * (changes nick, name, email, password, terms_revision, token ...), GET /device/{id}/message (the
 * device's mailbox), POST /device/{id}/message (delivers to the devices of the target nicks),
 * POST /device/{id}/message/confirm and DELETE /device/{id}/message/ (empty the mailbox),
 * POST /device/{id}/unregister (drops the device).</li>
 * </ul>
 * Errors come back as the app reads them: a JSON array of {field, cause[, value]} with a 4xx status.
 */
public final class ApiStandIn implements AutoCloseable {

    /** Time between two codes sent to one phone. */
    public static final long CODE_BACKOFF_MS = 60_000L;
    /** Wrong codes after which a registration is dropped. */
    public static final int MAX_CODE_ATTEMPTS = 5;

    static final class Registration {
        final String id, phone, provider;
        final String code;
        int attempts;

        Registration(String id, String phone, String provider, String code) {
            this.id = id;
            this.phone = phone;
            this.provider = provider;
            this.code = code;
        }
    }

    static final class Account {
        String nick, name = "", email = "", phone = "", password = "", avatarId = "", termsRevision = "", token = "";
        boolean guest;
    }

    static final class Device {
        final String id, secret;
        final Account account;
        final List<JsonObject> mailbox = new ArrayList<>();

        Device(String id, String secret, Account account) {
            this.id = id;
            this.secret = secret;
            this.account = account;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final String termsRevision;
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, Long> lastCodeAt = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, Account> accountsByNick = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final JsonArray categories = new JsonArray();
    private long messageSeq;

    /** Starts the server on a free loopback port; termsRevision is the revision of its current terms. */
    public ApiStandIn(String termsRevision) throws IOException {
        this.termsRevision = termsRevision;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The base URL to store under mas_server. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The texts "sent" to a phone (as the app formats it, "+55 11987654321"), oldest first. */
    public synchronized List<String> messagesTo(String phone) {
        return new ArrayList<>(outbox.getOrDefault(digits(phone), Collections.emptyList()));
    }

    /** The code of the last text sent to the phone, or null: what the user reads on the phone. */
    public synchronized String lastCodeSentTo(String phone) {
        List<String> texts = outbox.get(digits(phone));
        if (texts == null || texts.isEmpty()) return null;
        Matcher m = Pattern.compile("(\\d{4,5})").matcher(texts.get(texts.size() - 1));
        return m.find() ? m.group(1) : null;
    }

    /** Adds a channel category to the server's catalogue. */
    public synchronized void addCategory(String id, String name, int priority) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", name);
        category.addProperty("priority", priority);
        categories.add(category);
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

    // ------------------------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] reply;
        try {
            synchronized (this) {
                reply = route(method, path, query, text, ex.getRequestHeaders().getFirst("X-Authorization"));
            }
        } catch (RuntimeException e) {
            reply = error(400, "body", "invalid");
        }
        int status = (Integer) reply[0];
        log.add(method + " " + path + " -> " + status);
        byte[] out = reply[1].toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object[] route(String method, String path, Map<String, String> query, String text, String auth) {
        String[] p = path.replaceAll("/+$", "").split("/");
        // p[0] is the empty text before the first slash
        if (p.length == 2 && p[1].equals("registration") && method.equals("POST")) return register(json(text));
        if (p.length == 4 && p[1].equals("registration") && p[3].equals("confirm") && method.equals("POST"))
            return confirm(decode(p[2]), json(text));
        if (p.length == 2 && p[1].equals("device") && method.equals("POST")) return login(json(text));
        if (p.length == 3 && p[1].equals("nick") && method.equals("GET")) return nick(decode(p[2]));
        if (p.length == 2 && p[1].equals("terms") && method.equals("GET")) return terms();
        if (p.length == 3 && p[1].equals("channel") && p[2].equals("categories") && method.equals("GET")) return ok(categories.deepCopy());
        if (p.length >= 3 && p[1].equals("device")) {
            Device device = devices.get(decode(p[2]));
            if (device == null) return error(404, "device_id", "not found");
            if (!authorised(device, auth, query.get("mas_token"))) return error(401, "credentials", "wrong credentials");
            String rest = String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length));
            switch (method + " " + rest) {
                case "GET ":
                    return ok(profile(device.account));
                case "POST set":
                    return set(device, json(text));
                case "GET message":
                    return ok(mailbox(device));
                case "POST message":
                    return send(device, json(text));
                case "POST message/confirm":
                    return confirmMessages(device, JsonParser.parseString(text).getAsJsonArray());
                case "DELETE message":
                    device.mailbox.clear();
                    return ok(new JsonObject());
                case "POST unregister":
                    devices.remove(device.id);
                    return ok(new JsonObject());
                default:
                    break;
            }
        }
        return error(404, "path", "not found");
    }

    // ------------------------------------------------------------------------------- registration

    private Object[] register(JsonObject body) {
        String phone = str(body, "phone");
        String provider = str(body, "provider_type");
        String digits = digits(phone);
        // E.164: a country code and a number, at most 15 digits; the app sends "+DDI NUMBER"
        if (!phone.startsWith("+") || digits.length() < 8 || digits.length() > 15 || digits.charAt(0) == '0') {
            return error(400, "phone", "invalid");
        }
        if (!provider.equals("sms") && !provider.equals("call")) return error(400, "provider_type", "invalid");
        long now = System.currentTimeMillis();
        Long last = lastCodeAt.get(digits);
        if (last != null && now - last < CODE_BACKOFF_MS) {
            JsonArray errors = new JsonArray();
            JsonObject backoff = new JsonObject();
            backoff.addProperty("field", "backoff");
            backoff.addProperty("value", CODE_BACKOFF_MS - (now - last));
            errors.add(backoff);
            return new Object[] {429, errors};
        }
        String code = String.format(Locale.ENGLISH, "%05d", random.nextInt(100000));
        Registration registration = new Registration(newId(), "+" + digits, provider, code);
        registrations.put(registration.id, registration);
        lastCodeAt.put(digits, now);
        outbox.computeIfAbsent(digits, k -> new ArrayList<>())
                .add((provider.equals("call") ? "Call: your code is " : "SMS: your code is ") + code);
        JsonObject out = new JsonObject();
        out.addProperty("id", registration.id);
        return ok(out);
    }

    private Object[] confirm(String id, JsonObject body) {
        Registration registration = registrations.get(id);
        if (registration == null) return error(404, "id", "not found");
        if (!registration.code.equals(str(body, "code"))) {
            if (++registration.attempts >= MAX_CODE_ATTEMPTS) registrations.remove(id);
            return error(400, "code", "invalid");
        }
        registrations.remove(id);
        Account account = null;
        for (Account a : accountsByNick.values()) {
            if (a.phone.equals(registration.phone)) account = a;
        }
        if (account == null) {
            account = new Account();
            account.phone = registration.phone;
            // a new account gets a free nick made from its number; the user may change it later
            String base = "u" + digits(registration.phone).substring(Math.max(0, digits(registration.phone).length() - 6));
            String nick = base;
            for (int n = 2; accountsByNick.containsKey(nick); n++) nick = base + n;
            account.nick = nick;
            accountsByNick.put(nick, account);
        }
        return ok(withDevice(account, newDevice(account)));
    }

    private Object[] login(JsonObject body) {
        Account account = accountsByNick.get(str(body, "nick").toLowerCase(Locale.ENGLISH));
        // an unknown nick and a wrong password get the same answer
        if (account == null || account.password.isEmpty() || !account.password.equals(str(body, "password"))) {
            return error(401, "password", "wrong credentials");
        }
        return ok(withDevice(account, newDevice(account)));
    }

    private Object[] nick(String nick) {
        Account account = accountsByNick.get(nick.toLowerCase(Locale.ENGLISH));
        if (account == null) return error(404, "nick", "not found");
        JsonObject out = new JsonObject();
        out.addProperty("nick", account.nick);
        return ok(out);
    }

    private Object[] terms() {
        JsonObject out = new JsonObject();
        out.addProperty("revision", termsRevision);
        return ok(out);
    }

    // ------------------------------------------------------------------------------- device calls

    private Object[] set(Device device, JsonObject body) {
        Account account = device.account;
        if (body.has("nick")) {
            String nick = str(body, "nick").toLowerCase(Locale.ENGLISH);
            if (!nick.matches("[a-z0-9_.]{5,24}")) return error(400, "nick", "invalid");
            Account other = accountsByNick.get(nick);
            if (other != null && other != account) return error(400, "nick", "duplicate");
            accountsByNick.remove(account.nick);
            account.nick = nick;
            accountsByNick.put(nick, account);
        }
        if (body.has("password")) {
            if (str(body, "password").length() < 4) return error(400, "password", "invalid");
            account.password = str(body, "password");
        }
        if (body.has("name")) account.name = str(body, "name");
        if (body.has("email")) account.email = str(body, "email");
        if (body.has("avatar_id")) account.avatarId = str(body, "avatar_id");
        if (body.has("terms_revision")) account.termsRevision = str(body, "terms_revision");
        if (body.has("token")) account.token = str(body, "token");
        return ok(profile(account));
    }

    private JsonArray mailbox(Device device) {
        JsonArray out = new JsonArray();
        for (JsonObject message : device.mailbox) out.add(message);
        return out;
    }

    private Object[] send(Device device, JsonObject body) {
        List<String> targets = new ArrayList<>();
        if (body.has("targets")) {
            for (JsonElement t : body.getAsJsonArray("targets")) targets.add(t.getAsString().toLowerCase(Locale.ENGLISH));
        }
        JsonObject message = body.deepCopy();
        message.remove("targets");
        message.addProperty("id", String.valueOf(++messageSeq));
        message.addProperty("source", device.account.nick);
        int delivered = 0;
        for (Device d : devices.values()) {
            if (targets.contains(d.account.nick) && d != device) {
                d.mailbox.add(message.deepCopy());
                delivered++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", message.get("id").getAsString());
        out.addProperty("delivered", delivered);
        return ok(out);
    }

    private Object[] confirmMessages(Device device, JsonArray ids) {
        List<String> confirmed = new ArrayList<>();
        for (JsonElement id : ids) confirmed.add(id.getAsString());
        device.mailbox.removeIf(m -> confirmed.contains(m.get("id").getAsString()));
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------------------- helpers

    private Device newDevice(Account account) {
        Device device = new Device(newId(), newId(), account);
        devices.put(device.id, device);
        return device;
    }

    private JsonObject withDevice(Account account, Device device) {
        JsonObject out = profile(account);
        out.addProperty("device_id", device.id);
        out.addProperty("password", device.secret);
        return out;
    }

    private static JsonObject profile(Account account) {
        JsonObject out = new JsonObject();
        out.addProperty("nick", account.nick);
        out.addProperty("name", account.name);
        out.addProperty("email", account.email);
        out.addProperty("phone", account.phone);
        out.addProperty("avatar_id", account.avatarId);
        out.addProperty("terms_revision", account.termsRevision);
        out.addProperty("guest", account.guest);
        return out;
    }

    /** The header "SHA1 HEX" or the token "sha1:{device_id}:HEX", HEX being the SHA-1 of the device secret. */
    private static boolean authorised(Device device, String header, String masToken) {
        String hex = sha1Hex(device.secret);
        return ("SHA1 " + hex).equals(header) || ("sha1:" + device.id + ":" + hex).equals(masToken);
    }

    private static String sha1Hex(String text) {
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

    private String newId() {
        return String.format(Locale.ENGLISH, "%016x", random.nextLong());
    }

    private static Object[] ok(JsonElement body) {
        return new Object[] {200, body};
    }

    private static Object[] error(int status, String field, String cause) {
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("field", field);
        e.addProperty("cause", cause);
        errors.add(e);
        return new Object[] {status, errors};
    }

    private static JsonObject json(String text) {
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return out;
    }
}
