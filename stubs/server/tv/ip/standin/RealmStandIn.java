/* Stand-in for the realm API that the Realms SDK (tv.ip.realmssdk) speaks to (outside the tree): an in-memory TLS
 * server on loopback; the SDK reaches it through the apiPrefix that its caller gives. */
package tv.ip.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN (not part of the app): the realm API of the Realms SDK. The SDK speaks only https to
 * "https://{apiPrefix}-api.ip.tv"; a caller points it here with the apiPrefix that apiPrefix()
 * gives, "HOST:PORT/t" (base URL https://HOST:PORT/t-api.ip.tv/, on loopback). It serves TLS with a
 * certificate that it makes with the JDK's keytool; trustInThisJvm() makes this JVM's default trust
 * store that certificate, which the SDK's own HTTP client trusts. It keeps in memory the accounts,
 * channel categories and tasks that the host gives it and the devices and answers that it makes:
 * <ul>
 * <li>POST registration/{realm} {id, password}: a new device of the account (id = nick or email);
 * its "password" is the session key, sent as X-Api-Key and, for device calls, as
 * X-Authorization "SHA1 HEX(sha1(key))".</li>
 * <li>GET device/{id}, GET device/{id}/category: the device's account, the channel categories.</li>
 * <li>GET tms/task/todo: the tasks (filters is_exam, is_essay, publication_target, expired_only,
 * filter_expired; limit and offset), each with the user's last answer as answer_*; X-Server-Time.</li>
 * <li>GET tms/task/{id}/apply: the task with its questions and the user's last answer.</li>
 * <li>POST tms/task/{id}/answer, PUT tms/task/{id}/answer/{answer_id}: keeps the answer, scoring each
 * question that has a right answer (its score when the answer is right, else 0).</li>
 * </ul>
 * A call without a valid session key gets 401 {"error":"invalid session"}; any other path 404.
 */
public final class RealmStandIn extends StandInServer {

    private static final String BASE_PATH = "/t-api.ip.tv/";
    private static final String TRUST = "javax.net.ssl.trustStore";

    private final String realm;
    private final File keyStoreDir;
    private final String storePassword;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> devicesByKey = new HashMap<>();
    private final JsonArray categories = new JsonArray();
    private final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    private final List<JsonObject> answers = new ArrayList<>();
    private final Map<String, String> savedTrust = new HashMap<>();

    /** Makes its certificate and starts the server on a free loopback port, for the realm named. */
    public RealmStandIn(String realm) throws IOException, GeneralSecurityException, InterruptedException {
        this.realm = realm;
        storePassword = Long.toHexString(random.nextLong());
        keyStoreDir = Files.createTempDirectory("realm-tls").toFile();
        File keyStore = new File(keyStoreDir, "server.p12");
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "realm", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=" + host, "-ext", "SAN=ip:" + host + ",dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", storePassword, "-keypass", storePassword)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) throw new IOException("keytool: " + output);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, storePassword.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, storePassword.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(loopback(), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        start(https, "realm-stand-in");
    }

    /** The apiPrefix to give the SDK (UserSessionApi), "HOST:PORT/t". */
    public String apiPrefix() {
        return hostAndPort() + "/t";
    }

    /** Makes this server's certificate the JVM's trust store (javax.net.ssl.trustStore), until close(). */
    public void trustInThisJvm() {
        Map<String, String> trust = Map.of(TRUST, new File(keyStoreDir, "server.p12").getPath(),
                TRUST + "Password", storePassword, TRUST + "Type", "PKCS12");
        for (Map.Entry<String, String> property : trust.entrySet()) {
            savedTrust.putIfAbsent(property.getKey(), System.getProperty(property.getKey()));
            System.setProperty(property.getKey(), property.getValue());
        }
    }

    /** An account of the realm, which opens sessions with its nick (or email) and password. */
    public synchronized void addUser(String nick, String password, String name, String email, String role) {
        JsonObject account = new JsonObject();
        account.addProperty("id", "u" + (accounts.size() + 1));
        account.addProperty("nick", nick);
        account.addProperty("name", name);
        account.addProperty("email", email);
        account.addProperty("role", role);
        account.addProperty("secret", password);
        accounts.put(nick, account);
    }

    /** A channel category, as the SDK reads it: {id, name, primary, priority, icon, tag}. */
    public synchronized void addChannelCategory(JsonObject category) {
        categories.add(category.deepCopy());
    }

    /**
     * A task as apply gives it (with its summary fields and its questions); a question's
     * "right_answer", which the server keeps to itself, scores the answers.
     */
    public synchronized void addTask(JsonObject task) {
        tasks.put(task.get("id").getAsLong(), task.deepCopy());
    }

    /** Stops the server and gives the JVM back its trust store. */
    @Override
    public void close() {
        super.close();
        for (Map.Entry<String, String> property : savedTrust.entrySet()) {
            if (property.getValue() == null) System.clearProperty(property.getKey());
            else System.setProperty(property.getKey(), property.getValue());
        }
        for (File file : keyStoreDir.listFiles()) file.delete();
        keyStoreDir.delete();
    }

    // ------------------------------------------------------------------------------- dispatch

    @Override
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        path = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path.substring(1);
        Map<String, List<String>> query = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] reply;
        try {
            synchronized (this) {
                reply = route(ex, ex.getRequestMethod(), path.split("/"), query, text);
            }
        } catch (RuntimeException e) {
            reply = new Object[] {400, error("invalid request")};
        }
        reply(ex, ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery), (Integer) reply[0], reply[1]);
    }

    private Object[] route(HttpExchange ex, String method, String[] p, Map<String, List<String>> query, String text) {
        if (method.equals("POST") && p.length == 2 && p[0].equals("registration") && p[1].equals(realm)) {
            return register(JsonParser.parseString(text).getAsJsonObject());
        }
        if (p[0].equals("device") && p.length >= 2) {
            JsonObject device = null;
            for (JsonObject d : devicesByKey.values()) {
                String key = d.get("password").getAsString();
                if (d.get("device_id").getAsString().equals(p[1])
                        && ("SHA1 " + sha1Hex(key)).equals(ex.getRequestHeaders().getFirst("X-Authorization"))) device = d;
            }
            if (device == null) return new Object[] {401, error("invalid session")};
            if (method.equals("GET") && p.length == 2) return new Object[] {200, device};
            if (method.equals("GET") && p.length == 3 && p[2].equals("category")) return new Object[] {200, categories};
        }
        JsonObject device = devicesByKey.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Api-Key")));
        if (device == null) return new Object[] {401, error("invalid session")};
        String nick = device.get("nick").getAsString();
        if (p.length >= 3 && p[0].equals("tms") && p[1].equals("task")) {
            if (method.equals("GET") && p[2].equals("todo")) {
                ex.getResponseHeaders().set("X-Server-Time", now());
                return new Object[] {200, todo(nick, query)};
            }
            JsonObject task = tasks.get(Long.parseLong(p[2]));
            if (task == null) return new Object[] {404, error("task not found")};
            if (method.equals("GET") && p.length == 4 && p[3].equals("apply")) {
                JsonObject out = withoutKey(task);
                JsonObject answer = lastAnswer(nick, task);
                if (answer != null) out.add("answer", answer);
                return new Object[] {200, out};
            }
            if (method.equals("POST") && p.length == 4 && p[3].equals("answer")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", 100 + answers.size());
                answer.add("task_id", task.get("id"));
                answer.addProperty("nick", nick);
                answer.add("publication_target", task.get("publication_target"));
                answer.addProperty("created_at", now());
                answers.add(answer);
                return new Object[] {201, keep(answer, task, JsonParser.parseString(text).getAsJsonObject())};
            }
            if (method.equals("PUT") && p.length == 5 && p[3].equals("answer")) {
                for (JsonObject answer : answers) {
                    if (answer.get("id").getAsString().equals(p[4]) && answer.get("nick").getAsString().equals(nick)) {
                        return new Object[] {200, keep(answer, task, JsonParser.parseString(text).getAsJsonObject())};
                    }
                }
                return new Object[] {404, error("answer not found")};
            }
        }
        return new Object[] {404, error("not found")};
    }

    // ------------------------------------------------------------------------------- calls

    private Object[] register(JsonObject credentials) {
        String id = credentials.get("id").getAsString();
        for (JsonObject account : accounts.values()) {
            boolean named = account.get("nick").getAsString().equalsIgnoreCase(id) || id.equalsIgnoreCase(String.valueOf(email(account)));
            if (named && account.get("secret").getAsString().equals(credentials.get("password").getAsString())) {
                JsonObject device = account.deepCopy();
                device.remove("secret");
                String key = Long.toHexString(random.nextLong());
                device.addProperty("device_id", "dev-" + (devicesByKey.size() + 1));
                device.addProperty("password", key);
                device.addProperty("auth_token", Long.toHexString(random.nextLong()));
                device.addProperty("files_base_url", "https://" + apiPrefix() + "-files");
                device.add("traffic_urls", new JsonArray());
                devicesByKey.put(key, device);
                return new Object[] {200, device};
            }
        }
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("field", "password");
        e.addProperty("cause", "invalid");
        errors.add(e);
        return new Object[] {401, errors};
    }

    private JsonArray todo(String nick, Map<String, List<String>> query) {
        List<JsonObject> found = new ArrayList<>();
        String nowText = now();
        for (JsonObject task : tasks.values()) {
            boolean expired = task.has("expire_at") && !task.get("expire_at").isJsonNull() && task.get("expire_at").getAsString().compareTo(nowText) < 0;
            if (query.containsKey("is_exam") && !first(query, "is_exam").equals(task.get("is_exam").getAsString())) continue;
            if (query.containsKey("is_essay") && !first(query, "is_essay").equals(task.get("is_essay").getAsString())) continue;
            if (query.containsKey("publication_target") && !query.get("publication_target").contains(task.get("publication_target").getAsString())) continue;
            if ("true".equals(first(query, "expired_only")) && !expired) continue;
            if ("true".equals(first(query, "filter_expired")) && expired) continue;
            JsonObject item = withoutKey(task);
            item.remove("questions");
            JsonObject answer = lastAnswer(nick, task);
            if (answer != null) {
                for (Map.Entry<String, JsonElement> field : answer.entrySet()) {
                    if (!field.getKey().equals("task_id") && !field.getKey().equals("publication_target")) {
                        item.add(field.getKey().equals("answers") ? "answer_answers" : "answer_" + field.getKey(), field.getValue());
                    }
                }
            }
            found.add(item);
        }
        int offset = Integer.parseInt(first(query, "offset", "0"));
        int limit = Integer.parseInt(first(query, "limit", "20"));
        JsonArray out = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) out.add(found.get(i));
        return out;
    }

    /** Keeps an answer's fields as sent and scores each question answered. */
    private static JsonObject keep(JsonObject answer, JsonObject task, JsonObject sent) {
        Map<String, JsonObject> questions = new HashMap<>();
        for (JsonElement q : task.getAsJsonArray("questions")) questions.put(q.getAsJsonObject().get("id").getAsString(), q.getAsJsonObject());
        JsonObject scored = new JsonObject();
        float total = 0f;
        if (sent.has("answers") && sent.get("answers").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : sent.getAsJsonObject("answers").entrySet()) {
                JsonObject given = entry.getValue().getAsJsonObject().deepCopy();
                JsonObject question = questions.get(entry.getKey());
                if (question == null) continue;
                given.addProperty("question_id", Long.parseLong(entry.getKey()));
                if (question.has("right_answer")) {
                    boolean right = question.get("right_answer").equals(given.get("answer"));
                    float score = right ? question.get("score").getAsFloat() : 0f;
                    given.addProperty("score", score);
                    total += score;
                }
                scored.add(entry.getKey(), given);
            }
        }
        for (String field : new String[] {"status", "duration", "accessed_on", "executed_on"}) {
            if (sent.has(field)) answer.add(field, sent.get(field));
        }
        answer.add("answers", scored);
        answer.addProperty("result_score", total);
        answer.addProperty("updated_at", now());
        if ("submitted".equals(answer.get("status").getAsString())) answer.addProperty("delivered_at", now());
        answer.addProperty("enable_display_answers", true);
        return answer;
    }

    // ------------------------------------------------------------------------------- helpers

    private JsonObject lastAnswer(String nick, JsonObject task) {
        JsonObject last = null;
        for (JsonObject answer : answers) {
            if (answer.get("nick").getAsString().equals(nick) && answer.get("task_id").equals(task.get("id"))) last = answer;
        }
        return last;
    }

    private static String email(JsonObject account) {
        return account.get("email").isJsonNull() ? null : account.get("email").getAsString();
    }

    private static JsonObject withoutKey(JsonObject task) {
        JsonObject out = task.deepCopy();
        if (out.has("questions")) {
            for (JsonElement q : out.getAsJsonArray("questions")) q.getAsJsonObject().remove("right_answer");
        }
        return out;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return first(query, key, "");
    }

    private static String first(Map<String, List<String>> query, String key, String fallback) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return out;
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }
}
