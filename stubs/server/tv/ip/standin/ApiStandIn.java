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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
 * <li>POST /registration/{realm} {id, password}: log-in by nick and password, as POST /device/;
 * POST /nick/{nick}/password: texts the account's password to its phone.</li>
 * <li>Device calls, authorised by "X-Authorization: SHA1 HEX(sha1(secret))" or by
 * mas_token=sha1:{device_id}:HEX (a call that the app sends with neither is taken by its device id):
 * GET /device/{id} (the account's profile), POST /device/{id}/set
 * (changes nick, name, email, password, terms_revision, token ...; an inviter, another account's
 * nick, gives the player one life, once), GET /device/{id}/message (the
 * device's mailbox), POST /device/{id}/message (delivers to the devices of the target nicks or of
 * the target group's members, with the server's id, sequence, source and ts),
 * POST /device/{id}/message/confirm and DELETE /device/{id}/message/[?withGroup=] (empty the mailbox),
 * POST /device/{id}/unregister (drops the device), GET /device/{id}/zero-rating/features?mcc=&mnc= (the
 * sponsored data of the operator, as the host put it in); the users (search, profile, follow, block,
 * relation by invite token, privacy lists, reports), the groups (create, read, update, members,
 * join by invite token, revoke), files (multipart upload, meta; GET /file/{id} gives the bytes) and
 * the owner's channel settings (banner, welcome messages, event, activity, share to followers).</li>
 * <li>The catalogue that the host fills: GET /css/channel (type 1 activity, 2 featured, 3 by
 * category; filter text; offset and limit; by rank), GET /room/user and /room/category, the history
 * of channels and rooms (GET /{service}/{channel}?since= and /room/{room}/message), metaverse rooms
 * (busy, start, finish, join), realms (GET /mas/realm/{name}/config).</li>
 * <li>Invites (/mas/invite), external tokens (/mas/external-auth/{name}/generate), push tokens and
 * topics (/sns/...), the player's lives (/quiz/player/{nick}), analytics (ingestion/config,
 * mas/server/ts, ingestion/facts).</li>
 * </ul>
 * Errors come back as the app reads them: a JSON array of {field, cause[, value]} with a 4xx status.
 */
public final class ApiStandIn extends StandInServer {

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
        String inviteToken = "";
        /** The account's role, as the device answers name it (user, premium, moderator, admin). */
        String role = "user";
        boolean guest;
        int lifes;
        /** The nick of the account whose code gave this one its extra life, once. */
        String inviter = "";
        /** The nicks (users and their channels) that the account follows, with their notify flag. */
        final Map<String, Boolean> follows = new LinkedHashMap<>();
        final Set<String> blocks = new LinkedHashSet<>();
        /** The privacy list as the app puts it: [{action, friends}]. */
        JsonArray privacy = new JsonArray();
        /** The channels whose activity the account subscribed, with the subscribe value. */
        final Map<String, Long> activity = new LinkedHashMap<>();
    }

    static final class Group {
        final String id;
        String name, avatarId = "", inviteToken, owner;
        boolean broadcast, followers;
        final Set<String> admins = new LinkedHashSet<>();
        /** The members' nicks, with their mute flag. */
        final Map<String, Boolean> members = new LinkedHashMap<>();

        Group(String id) {
            this.id = id;
        }
    }

    static final class StoredFile {
        final JsonObject meta;
        final byte[] data;

        StoredFile(JsonObject meta, byte[] data) {
            this.meta = meta;
            this.data = data;
        }
    }

    static final class Device {
        final String id, secret;
        final Account account;
        final List<JsonObject> mailbox = new ArrayList<>();
        String snsToken = "";
        final Set<String> topics = new LinkedHashSet<>();
        /** The device's API token (auth_token of the device answers), its key to the analytics API. */
        final String authToken = java.util.UUID.randomUUID().toString();

        Device(String id, String secret, Account account) {
            this.id = id;
            this.secret = secret;
            this.account = account;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final String termsRevision;
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, Long> lastCodeAt = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, Account> accountsByNick = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final JsonArray categories = new JsonArray();
    private final JsonArray factModels = new JsonArray();
    private long messageSeq, lastTs;
    /** The channel catalogue by lowercased name, each channel as the list answers it. */
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    /** What the owners set on their channels (action_banner, welcomeMessages, event), by lowercased name. */
    private final Map<String, JsonObject> channelSettings = new HashMap<>();
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final JsonArray roomCategories = new JsonArray();
    /** The rooms' settings that the room list gives with it ({msg_per_day, attachment_disabled, tx_duration ...}). */
    private JsonObject roomConfig = new JsonObject();
    private final Map<String, List<JsonObject>> history = new HashMap<>();
    private long historySeq;
    private long historyTs;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, JsonObject> invites = new LinkedHashMap<>();
    private final Map<String, JsonObject> realms = new HashMap<>();
    private final Map<String, String> metaverseRooms = new HashMap<>();
    /** The metaverse sessions by room id: {session_id, room, channel, irm_server}. */
    private final Map<String, JsonObject> metaverseSessions = new LinkedHashMap<>();
    /** The analytics facts received, one JSON object each, after the X-Api-Key that it came with. */
    private final List<String> facts = new ArrayList<>();
    /** The X-Api-Key of the request being answered. */
    private String apiKey;
    /** The zero-rating (sponsored data) features of the operators, by "mcc/mnc". */
    private final Map<String, JsonObject> zeroRating = new HashMap<>();

    /** Starts the server on a free loopback port; termsRevision is the revision of its current terms. */
    public ApiStandIn(String termsRevision) throws IOException {
        this.termsRevision = termsRevision;
        start(HttpServer.create(loopback(), 0), "api-stand-in");
    }

    /** The base URL to store under mas_server. */
    public String baseUrl() {
        return "http://" + hostAndPort();
    }

    /** The texts "sent" to a phone (as the app formats it, "+55 11987654321"), oldest first. */
    public synchronized List<String> messagesTo(String phone) {
        return new ArrayList<>(outbox.getOrDefault(digits(phone), Collections.emptyList()));
    }

    /** The analytics facts received (POST ingestion/facts), each as "API_KEY {fact}". */
    public synchronized List<String> facts() {
        return new ArrayList<>(facts);
    }

    /** The code of the last text sent to the phone, or null: what the user reads on the phone. */
    public synchronized String lastCodeSentTo(String phone) {
        List<String> texts = outbox.get(digits(phone));
        if (texts == null || texts.isEmpty()) return null;
        Matcher m = Pattern.compile("(\\d{4,5})").matcher(texts.get(texts.size() - 1));
        return m.find() ? m.group(1) : null;
    }

    /** Adds a channel category to the server's catalogue; a primary one gets its button on the Channels tab. */
    public synchronized void addCategory(String id, String name, int priority, boolean primary) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", name);
        category.addProperty("priority", priority);
        category.addProperty("primary", primary);
        categories.add(category);
    }

    /**
     * Adds a channel to the catalogue, as the list answers it: {name, topic, category, rank, class,
     * featured, enable_* ...}; "owner" names its owner (else the account of that nick owns it), and
     * action_banner, welcomeMessages and event are its settings.
     */
    public synchronized void addChannel(JsonObject channel) {
        channels.put(lower(str(channel, "name")), channel.deepCopy());
    }

    /** Adds a class room: {name, topic, enable_avconf, oper, category_ids, cards}; "members" limits it to those nicks. */
    public synchronized void addRoom(JsonObject room) {
        rooms.put(lower(str(room, "name")), room.deepCopy());
    }

    /** Sets the rooms' settings that the room list gives, such as msg_per_day, the messages a user may send in a day. */
    public synchronized void setRoomConfig(JsonObject config) {
        roomConfig = config.deepCopy();
    }

    /** Adds a room category, which GET /room/category gives for the rooms that name its id. */
    public synchronized void addRoomCategory(long id, String name) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", name);
        category.addProperty("show_in_list", true);
        category.addProperty("show_in_filter", true);
        roomCategories.add(category);
    }

    /** Adds another user's account, which logs in with its nick and password. */
    public synchronized void addUser(String nick, String name, String password) {
        addUser(nick, name, password, "user");
    }

    /** Adds another user's account with its role (user, premium, moderator, admin), which the device answers carry. */
    public synchronized void addUser(String nick, String name, String password, String role) {
        Account account = newAccount(lower(nick));
        account.name = name;
        account.password = password;
        account.role = role;
    }

    /** A new device of the user's account, as the user's log-in on another phone gets it: {device id, secret}. */
    public synchronized String[] addDevice(String nick) {
        Device device = newDevice(accountsByNick.get(lower(nick)));
        return new String[] {device.id, device.secret};
    }

    /** A message that the user sends from their own phone, with the body that POST /device/{id}/message takes. */
    public synchronized void sendAs(String nick, JsonObject body) {
        deliver(accountsByNick.get(lower(nick)), null, body);
    }

    /** A message that user said in a channel or room, which the history of that channel then holds. */
    public synchronized void addHistory(String channel, String user, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("user", user);
        message.addProperty("text", text);
        message.addProperty("seq", ++historySeq);
        // each message its own time, as a pull pages by the time of the oldest listed one
        message.addProperty("ts", historyTs = Math.max(System.currentTimeMillis(), historyTs + 1));
        history.computeIfAbsent(lower(channel), k -> new ArrayList<>()).add(message);
    }

    /** A realm of the server, with its config as GET /mas/realm/{name}/config gives it ({code, canonical_name, ...}). */
    public synchronized void addRealm(String name, JsonObject config) {
        realms.put(lower(name), config.deepCopy());
    }

    /** The zero-rating features that the operator mcc/mnc gives its users: {provider, other, audio, video, attach, channels, irm_server ...}. */
    public synchronized void addZeroRating(int mcc, int mnc, JsonObject features) {
        zeroRating.put(mcc + "/" + mnc, features.deepCopy());
    }

    /** A push topic that the server holds for the user's devices (GET /sns/topic lists it). */
    public synchronized void addTopic(String nick, String topic) {
        for (Device d : devices.values()) {
            if (d.account.nick.equals(lower(nick))) d.topics.add(topic);
        }
    }

    /** A metaverse room and the address of its page. */
    public synchronized void addMetaverseRoom(String id, String url) {
        metaverseRooms.put(id, url);
    }

    /** A metaverse session that the owner of channel started in the room: the room is busy until it finishes. */
    public synchronized void startMetaverse(String channel, String roomId) {
        JsonObject start = new JsonObject();
        start.addProperty("irm_server", "");
        metaverseStart(channel, roomId, start);
    }

    /** Fills the server from a data file: {categories: [{id, name, priority, primary}], channels, rooms, users: [{nick, name, password}]}. */
    public synchronized void load(Path file) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            addCategory(str(category, "id"), str(category, "name"), category.get("priority").getAsInt(), category.get("primary").getAsBoolean());
        }
        for (JsonElement channel : data.getAsJsonArray("channels")) addChannel(channel.getAsJsonObject());
        for (JsonElement room : data.getAsJsonArray("rooms")) addRoom(room.getAsJsonObject());
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            addUser(str(user, "nick"), str(user, "name"), str(user, "password"), user.has("role") ? str(user, "role") : "user");
        }
    }

    /** The account's profile as the server holds it, or null. */
    public synchronized JsonObject user(String nick) {
        Account account = accountsByNick.get(lower(nick));
        return account == null ? null : profile(account);
    }

    /** The channel with its settings, as its owner's GET /device/{id}/channel/{name} answers it, or null. */
    public synchronized JsonObject channel(String name) {
        return channelJson(name);
    }

    /** The reports received, each with its reporter's nick. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The messages waiting in the mailboxes of the user's devices. */
    public synchronized List<JsonObject> mailboxOf(String nick) {
        List<JsonObject> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.account.nick.equals(lower(nick))) out.addAll(d.mailbox);
        }
        return out;
    }

    /** Adds a fact model to the analytics config (GET ingestion/config): {fact, bucketInterval, dimensions, metrics ...}. */
    public synchronized void addFactModel(JsonObject model) {
        factModels.add(model);
    }

    // ------------------------------------------------------------------------------- dispatch

    @Override
    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        // a multipart body is read byte for byte (ISO-8859-1), so that a file's bytes pass unchanged
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        String text = new String(ex.getRequestBody().readAllBytes(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        Object[] reply;
        try {
            synchronized (this) {
                apiKey = ex.getRequestHeaders().getFirst("X-Api-Key");
                reply = route(method, path, query, text, ex.getRequestHeaders().getFirst("X-Authorization"));
            }
        } catch (RuntimeException e) {
            reply = error(400, "body", "invalid");
        }
        // a stored file goes out as its bytes, with its type
        if (reply[1] instanceof byte[]) reply(ex, method + " " + path, (Integer) reply[0], (byte[]) reply[1], (String) reply[2]);
        else reply(ex, method + " " + path, (Integer) reply[0], reply[1]);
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
        if (p.length == 3 && p[1].equals("registration") && method.equals("POST")) {
            // a realm's log-in by its user id and password
            JsonObject body = json(text);
            body.add("nick", body.get("id"));
            return login(body);
        }
        if (p.length == 4 && p[1].equals("nick") && p[3].equals("password") && method.equals("POST")) return sendPassword(decode(p[2]));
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
                    return ok(mailbox(device, query.get("with")));
                case "POST message":
                    return send(device, json(text));
                case "POST message/confirm":
                    return confirmMessages(device, JsonParser.parseString(text).getAsJsonArray());
                case "DELETE message":
                    // the messages of one group, or all
                    String group = query.get("withGroup");
                    device.mailbox.removeIf(m -> group == null || group.equals(str(m, "group")));
                    return ok(new JsonObject());
                case "POST unregister":
                    devices.remove(device.id);
                    return ok(new JsonObject());
                case "GET zero-rating/features": {
                    // the features of the operator of the device's mobile network
                    JsonObject features = zeroRating.get(query.get("mcc") + "/" + query.get("mnc"));
                    return features != null ? ok(features.deepCopy()) : error(404, "operator", "no zero-rating");
                }
                default:
                    return deviceCall(method, device, java.util.Arrays.copyOfRange(p, 3, p.length), query, text);
            }
        }
        Object[] served = serve(method, p, query, text, auth);
        return served != null ? served : error(404, "path", "not found");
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
            // a new account gets a free nick made from its number; the user may change it later
            String base = "u" + digits(registration.phone).substring(Math.max(0, digits(registration.phone).length() - 6));
            String nick = base;
            for (int n = 2; accountsByNick.containsKey(nick); n++) nick = base + n;
            account = newAccount(nick);
            account.phone = registration.phone;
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

    /** Texts the account's password to the account's phone (the outbox), as "forgot password" asks. */
    private Object[] sendPassword(String nick) {
        Account account = accountsByNick.get(lower(nick));
        if (account == null) return error(404, "nick", "not found");
        if (account.password.isEmpty() || account.phone.isEmpty()) return error(400, "nick", "no password");
        outbox.computeIfAbsent(digits(account.phone), k -> new ArrayList<>()).add("SMS: the password of " + account.nick + " is " + account.password);
        return ok(new JsonObject());
    }

    private Object[] terms() {
        JsonObject out = new JsonObject();
        out.addProperty("revision", termsRevision);
        return ok(out);
    }

    // ------------------------------------------------------------------------------- device calls

    private Object[] set(Device device, JsonObject body) {
        Account account = device.account;
        // a friend's invitation code (the friend's nick) gives the player one life, once; checked before any change
        Account inviter = body.has("inviter") ? accountsByNick.get(lower(str(body, "inviter"))) : null;
        if (body.has("inviter")) {
            if (inviter == null) return error(404, "inviter", "not found");
            if (inviter == account) return error(400, "inviter", "invalid");
            if (!account.inviter.isEmpty()) return error(400, "inviter", "duplicate");
        }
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
        if (inviter != null) {
            account.inviter = inviter.nick;
            account.lifes++;
        }
        return ok(profile(account));
    }

    /** The device's mailbox, or only the messages from one nick. */
    private JsonArray mailbox(Device device, String with) {
        JsonArray out = new JsonArray();
        for (JsonObject message : device.mailbox) {
            if (with == null || with.equalsIgnoreCase(str(message, "source"))) out.add(message);
        }
        return out;
    }

    private Object[] send(Device device, JsonObject body) {
        JsonObject out = deliver(device.account, device, body);
        return out != null ? ok(out) : error(403, "target_group", "not a member");
    }

    /**
     * Delivers a message to the devices of its target, targets or target group's members (not to
     * the sender's own, nor to those who block the sender), with the server's id and sequence, the
     * source and the time (ms); a group's message names its group. Null when the sender is not in
     * the group.
     */
    private JsonObject deliver(Account sender, Device from, JsonObject body) {
        Set<String> targets = new LinkedHashSet<>();
        if (body.has("targets")) {
            for (JsonElement t : body.getAsJsonArray("targets")) targets.add(lower(t.getAsString()));
        }
        if (body.has("target") && body.get("target").isJsonPrimitive()) targets.add(lower(str(body, "target")));
        JsonObject message = body.deepCopy();
        message.remove("targets");
        // a message naming an uploaded file carries the file's kind (the major part of its type) and address, as the app reads them
        StoredFile file = files.get(str(body, "file_id"));
        if (file != null) {
            message.addProperty("media_type", str(file.meta, "type").replaceAll("/.*", ""));
            for (String key : new String[] {"file_full_url", "size", "name", "duration", "recordered"}) {
                if (file.meta.has(key)) message.add(key, file.meta.get(key));
            }
        }
        if (body.has("target_group")) {
            Group group = groups.get(str(body, "target_group"));
            if (group == null || !group.members.containsKey(sender.nick)) return null;
            targets.addAll(group.members.keySet());
            message.remove("target_group");
            message.addProperty("group", group.id);
        }
        String id = String.valueOf(++messageSeq);
        message.addProperty("id", id);
        message.addProperty("sequence", id);
        message.addProperty("source", sender.nick);
        // the server's times follow the order in which it took the messages
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        message.addProperty("ts", lastTs);
        int delivered = 0;
        for (Device d : devices.values()) {
            if (targets.contains(d.account.nick) && d.account != sender && d != from && !d.account.blocks.contains(sender.nick)) {
                d.mailbox.add(message.deepCopy());
                delivered++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("delivered", delivered);
        return out;
    }

    private Object[] confirmMessages(Device device, JsonArray ids) {
        List<String> confirmed = new ArrayList<>();
        for (JsonElement id : ids) confirmed.add(id.getAsString());
        device.mailbox.removeIf(m -> confirmed.contains(m.get("id").getAsString()));
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------------------- users, groups, files, channels

    /** The device calls beyond the account's own; r is the path after /device/{id}. */
    private Object[] deviceCall(String method, Device device, String[] r, Map<String, String> query, String text) {
        Account me = device.account;
        if (r.length == 1) {
            switch (method + " " + r[0]) {
                case "GET user":
                    return ok(searchUsers(me, query));
                case "GET block":
                    return ok(me.privacy.deepCopy());
                case "PUT block":
                    me.privacy = JsonParser.parseString(text).getAsJsonArray();
                    return ok(me.privacy.deepCopy());
                case "POST report":
                    return report(me, json(text));
                case "POST relation":
                    return relation(me, json(text));
                case "POST file":
                    return upload(me, text);
                case "GET group": {
                    JsonArray out = new JsonArray();
                    for (Group g : groups.values()) {
                        if (g.members.containsKey(me.nick)) out.add(groupJson(g, me.nick, false));
                    }
                    return ok(out);
                }
                case "POST group":
                    return createGroup(me, json(text));
                default:
                    break;
            }
        }
        if (r.length >= 2 && r[0].equals("user")) return userCall(method, me, decode(r[1]), r.length > 2 ? r[2] : "", text);
        if (r.length == 4 && r[0].equals("file") && r[3].equals("meta") && method.equals("GET")) {
            StoredFile file = files.get(decode(r[1]));
            return file == null ? error(404, "id", "not found") : ok(file.meta.deepCopy());
        }
        if (r.length == 3 && r[0].equals("group") && r[1].equals("member") && r[2].equals("join") && method.equals("POST")) {
            for (Group g : groups.values()) {
                if (g.inviteToken.equals(str(json(text), "token"))) {
                    g.members.putIfAbsent(me.nick, false);
                    return ok(groupJson(g, me.nick, true));
                }
            }
            return error(404, "token", "not found");
        }
        if (r.length >= 2 && r[0].equals("group")) return groupCall(method, me, r, query, text);
        if (r.length >= 2 && r[0].equals("channel")) return channelCall(method, me, decode(r[1]), r.length > 2 ? r[2] : "", text);
        return error(404, "path", "not found");
    }

    /** The users whose nick or name holds every word of q, a page of them (limit, skip). */
    private JsonArray searchUsers(Account me, Map<String, String> query) {
        String[] words = lower(query.getOrDefault("q", "")).trim().split("\\s+");
        int limit = number(query.get("limit"), 30);
        int skip = number(query.get("skip"), 0);
        JsonArray out = new JsonArray();
        int found = 0;
        for (Account a : accountsByNick.values()) {
            if (a == me || a.blocks.contains(me.nick)) continue;
            String text = a.nick + " " + lower(a.name);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (all && found++ >= skip && out.size() < limit) out.add(userJson(a, me));
        }
        return out;
    }

    /** GET /device/{id}/user/{nick}, and PUT or DELETE of its follow and block. */
    private Object[] userCall(String method, Account me, String nick, String what, String text) {
        Account other = accountsByNick.get(lower(nick));
        if (other == null) return error(404, "nick", "not found");
        switch (method + " " + what) {
            case "GET ":
                break;
            case "PUT follow":
                me.follows.put(other.nick, bool(json(text), "notify"));
                break;
            case "DELETE follow":
                me.follows.remove(other.nick);
                break;
            case "PUT block":
                me.blocks.add(other.nick);
                break;
            case "DELETE block":
                me.blocks.remove(other.nick);
                break;
            default:
                return error(404, "path", "not found");
        }
        return ok(userJson(other, me));
    }

    private Object[] report(Account me, JsonObject body) {
        JsonObject report = body.deepCopy();
        report.addProperty("id", newId());
        report.addProperty("reporter", me.nick);
        reports.add(report);
        JsonObject out = new JsonObject();
        out.addProperty("id", str(report, "id"));
        return ok(out);
    }

    /** A user's invite link opened: the two users follow each other, as the body asks. */
    private Object[] relation(Account me, JsonObject body) {
        Account inviter = null;
        for (Account a : accountsByNick.values()) {
            if (a != me && a.inviteToken.equals(str(body, "token"))) inviter = a;
        }
        if (inviter == null) return error(404, "token", "not found");
        if (bool(body, "following")) me.follows.put(inviter.nick, false);
        if (bool(body, "follower")) inviter.follows.put(me.nick, false);
        return ok(userJson(inviter, me));
    }

    /** POST /device/{id}/file: a multipart form with the file part "file" and fields (duration, avatar, ...). */
    private Object[] upload(Account me, String text) {
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) return error(400, "file", "missing");
        JsonObject meta = new JsonObject();
        byte[] data = null;
        for (String part : text.split(Pattern.quote(text.substring(0, eol)))) {
            int body = part.indexOf("\r\n\r\n");
            if (body < 0) continue;
            String head = part.substring(0, body);
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            String content = part.substring(body + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                Matcher type = Pattern.compile("(?i)content-type: *([^\r\n;]+)").matcher(head);
                meta.addProperty("name", file.group(1));
                meta.addProperty("type", type.find() ? type.group(1).trim() : "application/octet-stream");
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                meta.addProperty(name.group(1), content);
            }
        }
        if (data == null) return error(400, "file", "missing");
        String id = newId();
        meta.addProperty("id", id);
        meta.addProperty("owner", me.nick);
        meta.addProperty("size", data.length);
        meta.addProperty("file_full_url", baseUrl() + "/file/" + id);
        meta.addProperty("expired", false);
        files.put(id, new StoredFile(meta, data));
        return ok(meta.deepCopy());
    }

    private Object[] createGroup(Account me, JsonObject body) {
        if (str(body, "name").isEmpty()) return error(400, "name", "invalid");
        Group g = new Group(newId());
        g.name = str(body, "name");
        g.avatarId = str(body, "avatar_id");
        g.broadcast = bool(body, "broadcast");
        g.followers = bool(body, "followers");
        g.inviteToken = newId();
        g.owner = me.nick;
        g.admins.add(me.nick);
        g.members.put(me.nick, false);
        addMembers(g, body.getAsJsonArray("members"));
        groups.put(g.id, g);
        return ok(groupJson(g, me.nick, true));
    }

    /** Adds the users of [{nick}] that have an account. */
    private void addMembers(Group g, JsonArray members) {
        if (members == null) return;
        for (JsonElement m : members) {
            String nick = lower(str(m.getAsJsonObject(), "nick"));
            if (accountsByNick.containsKey(nick)) g.members.putIfAbsent(nick, false);
        }
    }

    /** /device/{id}/group/{g}[/member[/{nick}] | /revoke]: what a member reads, what an admin changes. */
    private Object[] groupCall(String method, Account me, String[] r, Map<String, String> query, String text) {
        Group g = groups.get(decode(r[1]));
        if (g == null || !g.members.containsKey(me.nick)) return error(404, "id", "not found");
        boolean admin = g.admins.contains(me.nick);
        String call = method + " " + String.join("/", java.util.Arrays.copyOfRange(r, 2, Math.min(r.length, 3)));
        if (call.equals("GET ")) return ok(groupJson(g, me.nick, "true".equals(query.get("profile"))));
        if (call.equals("DELETE ")) {
            // the owner deletes the group; another member leaves it
            if (me.nick.equals(g.owner)) groups.remove(g.id);
            g.members.remove(me.nick);
            g.admins.remove(me.nick);
            return ok(new JsonObject());
        }
        if (r.length == 4 && call.equals("PUT member") && r[3].equalsIgnoreCase(me.nick) && json(text).has("mute")) {
            g.members.put(me.nick, bool(json(text), "mute"));
            return ok(groupJson(g, me.nick, true));
        }
        if (r.length == 4 && call.equals("DELETE member") && r[3].equalsIgnoreCase(me.nick) && !me.nick.equals(g.owner)) {
            g.members.remove(me.nick);
            g.admins.remove(me.nick);
            return ok(new JsonObject());
        }
        if (!admin) return error(403, "id", "not an admin");
        JsonObject body = call.equals("POST member") ? new JsonObject() : json(text);
        switch (call) {
            case "PUT ":
                if (body.has("name")) g.name = str(body, "name");
                if (body.has("avatar_id")) g.avatarId = str(body, "avatar_id");
                if (body.has("followers")) g.followers = bool(body, "followers");
                if (body.has("members")) {
                    // the whole list of members; the owner stays
                    g.members.keySet().removeIf(nick -> !nick.equals(g.owner));
                    addMembers(g, body.getAsJsonArray("members"));
                    g.admins.retainAll(g.members.keySet());
                }
                break;
            case "POST member":
                addMembers(g, JsonParser.parseString(text).getAsJsonArray());
                break;
            case "POST revoke":
                g.inviteToken = newId();
                break;
            case "PUT member":
            case "DELETE member": {
                String nick = r.length == 4 ? lower(decode(r[3])) : "";
                if (!g.members.containsKey(nick)) return error(404, "nick", "not found");
                if (nick.equals(g.owner) && !bool(body, "owner")) return error(403, "nick", "the owner");
                if (method.equals("DELETE")) {
                    g.members.remove(nick);
                    g.admins.remove(nick);
                } else if (bool(body, "owner")) {
                    // the owner passes the group on
                    if (!me.nick.equals(g.owner)) return error(403, "id", "not the owner");
                    g.owner = nick;
                    g.admins.add(nick);
                } else if (body.has("admin")) {
                    if (bool(body, "admin")) g.admins.add(nick);
                    else g.admins.remove(nick);
                }
                break;
            }
            default:
                return error(404, "path", "not found");
        }
        return ok(groupJson(g, me.nick, true));
    }

    /** The group as the viewer sees it; the app takes a flag's presence for true. */
    private static JsonObject groupJson(Group g, String viewer, boolean withMembers) {
        JsonObject out = new JsonObject();
        out.addProperty("id", g.id);
        out.addProperty("name", g.name);
        out.addProperty("member_count", g.members.size());
        if (!g.avatarId.isEmpty()) out.addProperty("avatar_id", g.avatarId);
        out.addProperty("invite_token", g.inviteToken);
        flag(out, "broadcast", g.broadcast);
        flag(out, "followers", g.followers);
        flag(out, "owner", viewer.equals(g.owner));
        flag(out, "admin", g.admins.contains(viewer));
        flag(out, "mute", Boolean.TRUE.equals(g.members.get(viewer)));
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (String nick : g.members.keySet()) {
                JsonObject m = new JsonObject();
                m.addProperty("nick", nick);
                flag(m, "owner", nick.equals(g.owner));
                flag(m, "admin", g.admins.contains(nick));
                members.add(m);
            }
            out.add("members", members);
        }
        return out;
    }

    /** /device/{id}/channel/{ch}[/what]: anyone reads a channel and its event and subscribes its activity; its owner sets it. */
    private Object[] channelCall(String method, Account me, String name, String what, String text) {
        JsonObject channel = channelJson(name);
        if (channel == null) return error(404, "channel", "not found");
        String key = lower(name);
        switch (method + " " + what) {
            case "GET ":
                return ok(channel);
            case "GET event":
                return ok(channel.has("event") ? channel.get("event") : new JsonObject());
            case "PUT activity": {
                long subscribe = json(text).get("subscribe").getAsLong();
                if (subscribe == 0) me.activity.remove(key);
                else me.activity.put(key, subscribe);
                return ok(new JsonObject());
            }
            default:
                break;
        }
        if (!me.nick.equals(str(channel, "owner"))) return error(403, "channel", "not the owner");
        JsonObject settings = channelSettings.computeIfAbsent(key, k -> new JsonObject());
        switch (method + " " + what) {
            case "PUT ":
                for (Map.Entry<String, JsonElement> e : json(text).entrySet()) settings.add(e.getKey(), e.getValue());
                return ok(channelJson(name));
            case "POST welcome-messages":
                settings.add("welcomeMessages", json(text).get("welcomeMessages"));
                return ok(channelJson(name));
            case "PUT event":
                settings.add("event", json(text));
                return ok(json(text));
            case "POST message": {
                // shared with the channel's followers
                JsonObject body = json(text);
                JsonArray followers = new JsonArray();
                for (Account a : accountsByNick.values()) {
                    if (a.follows.containsKey(key)) followers.add(a.nick);
                }
                body.add("targets", followers);
                return ok(deliver(me, null, body));
            }
            default:
                return error(404, "path", "not found");
        }
    }

    /** A channel of the catalogue, or an account's own channel (named by its nick), with its settings; null if none. */
    private JsonObject channelJson(String name) {
        String key = lower(name);
        JsonObject out;
        if (channels.containsKey(key)) {
            out = channels.get(key).deepCopy();
        } else if (accountsByNick.containsKey(key)) {
            out = new JsonObject();
            out.addProperty("name", key);
        } else {
            return null;
        }
        if (!out.has("owner") && accountsByNick.containsKey(key)) out.addProperty("owner", key);
        JsonObject settings = channelSettings.get(key);
        if (settings != null) {
            for (Map.Entry<String, JsonElement> e : settings.entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
        }
        return out;
    }

    // ------------------------------------------------------------------------------- catalogue, rooms, invites, tokens

    /** The calls outside /device/{id}; null when none matches. */
    private Object[] serve(String method, String[] p, Map<String, String> query, String text, String auth) {
        Device device = byToken(query.get("mas_token"));
        switch (method + " " + String.join("/", java.util.Arrays.copyOfRange(p, 1, p.length))) {
            case "GET css/channel":
                return ok(channelList(device, query));
            case "GET room/user":
                return device == null ? error(401, "credentials", "wrong credentials") : ok(roomList(device.account));
            case "GET room/category": {
                // category_ids=3&category_ids=7 arrives as "3,7"
                List<String> ids = java.util.Arrays.asList(query.getOrDefault("category_ids", "").split(","));
                JsonArray out = new JsonArray();
                for (JsonElement c : roomCategories) {
                    if (ids.contains(c.getAsJsonObject().get("id").getAsString())) out.add(c.deepCopy());
                }
                return ok(out);
            }
            case "GET room/metaverse/busy": {
                JsonArray out = new JsonArray();
                for (String room : metaverseSessions.keySet()) out.add(room);
                return ok(out);
            }
            case "GET mas/invite": {
                JsonArray out = new JsonArray();
                for (JsonObject invite : invites.values()) {
                    if (str(invite, "channel").equalsIgnoreCase(query.getOrDefault("channel", ""))) out.add(invite.deepCopy());
                }
                return ok(out);
            }
            case "POST mas/invite":
                return createInvite(json(text));
            case "GET ingestion/config": {
                JsonObject config = new JsonObject();
                config.addProperty("flushInterval", 300);
                config.addProperty("collectInterval", 60);
                config.addProperty("serverTs", System.currentTimeMillis() / 1000);
                // the fact models that the host put in (none: the server asks for no facts)
                config.add("facts", factModels.deepCopy());
                return ok(config);
            }
            case "GET mas/server/ts": {
                JsonObject ts = new JsonObject();
                ts.addProperty("serverTs", System.currentTimeMillis() / 1000);
                return ok(ts);
            }
            case "POST ingestion/facts": {
                // one fact a line
                int before = facts.size();
                for (String line : text.split("\n")) {
                    if (!line.isBlank()) facts.add(apiKey + " " + line);
                }
                JsonObject out = new JsonObject();
                out.addProperty("received", facts.size() - before);
                return ok(out);
            }
            default:
                break;
        }
        if (p.length >= 3 && p[1].equals("sns")) return device == null ? error(401, "credentials", "wrong credentials") : sns(method, device, p, json(text));
        if (p.length == 3 && p[1].equals("file") && method.equals("GET")) {
            StoredFile file = files.get(decode(p[2]));
            return file == null ? error(404, "id", "not found") : new Object[] {200, file.data, str(file.meta, "type")};
        }
        if (p.length == 4 && p[1].equals("mas") && p[2].equals("invite")) return editInvite(method, decode(p[3]), json(text));
        if (p.length == 5 && p[1].equals("mas") && p[2].equals("realm") && p[4].equals("config") && method.equals("GET")) {
            JsonObject realm = realms.get(lower(decode(p[3])));
            return realm == null ? error(404, "realm", "not found") : ok(realm.deepCopy());
        }
        if (p.length == 5 && p[1].equals("mas") && p[2].equals("external-auth") && p[4].equals("generate") && method.equals("GET")) {
            if (byHeader(auth) == null) return error(401, "credentials", "wrong credentials");
            JsonObject token = new JsonObject();
            token.addProperty("token", newId());
            return ok(token);
        }
        if (p.length == 5 && p[1].equals("room") && p[2].equals("metaverse") && p[4].equals("join") && method.equals("GET")) {
            String url = metaverseRooms.get(decode(p[3]));
            if (url == null) return error(404, "room", "not found");
            JsonObject out = new JsonObject();
            out.addProperty("metaverse_url", url);
            return ok(out);
        }
        if (p.length == 6 && p[1].equals("room") && p[3].equals("metaverse") && method.equals("POST")) {
            if (p[5].equals("start")) {
                JsonObject session = metaverseStart(decode(p[2]), decode(p[4]), json(text));
                return session == null ? error(409, "room", "busy") : ok(session);
            }
            // finish: the session of that id (or the room's, without one)
            if (p[5].equals("finish") && metaverseSessions.values().removeIf(s -> p[4].isEmpty() ? str(s, "room").equals(decode(p[2])) : str(s, "session_id").equals(p[4]))) {
                return ok(new JsonObject());
            }
            return error(404, "session", "not found");
        }
        if (p.length == 4 && p[1].equals("room") && p[3].equals("message") && method.equals("GET")) {
            // a page of the room's history, counted back from the newest
            List<JsonObject> all = history.getOrDefault(lower(decode(p[2])), Collections.emptyList());
            int end = Math.max(0, all.size() - number(query.get("offset"), 0));
            return ok(historyJson(decode(p[2]), all.subList(Math.max(0, end - number(query.get("limit"), 50)), end)));
        }
        if (p.length == 4 && p[1].equals("quiz") && p[2].equals("player") && method.equals("GET")) {
            Account player = accountsByNick.get(lower(decode(p[3])));
            if (player == null) return error(404, "nick", "not found");
            JsonObject out = new JsonObject();
            out.addProperty("nick", player.nick);
            out.addProperty("lifes", player.lifes);
            return ok(out);
        }
        if (p.length >= 3 && query.containsKey("since") && method.equals("GET")) {
            // GET /{service}/{channel}?since=: the newest 50 messages (since=0), or up to 50 older than that time (a pull); oldest first
            long since = Long.parseLong(query.get("since"));
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject m : history.getOrDefault(lower(decode(p[p.length - 1])), Collections.emptyList())) {
                if (since == 0 || m.get("ts").getAsLong() < since) page.add(m);
            }
            return ok(historyJson(decode(p[p.length - 1]), page.subList(Math.max(0, page.size() - 50), page.size())));
        }
        return null;
    }

    /** The catalogue's channels of a list type (1 activity, 2 featured, 3 by category), filtered, by rank (unranked last), a page of them. */
    private JsonObject channelList(Device device, Map<String, String> query) {
        int type = number(query.get("type"), 3);
        String category = query.getOrDefault("category", "all");
        String filter = lower(query.getOrDefault("filter", ""));
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : channels.entrySet()) {
            JsonObject c = e.getValue();
            boolean listed = type == 1 ? device != null && device.account.activity.containsKey(e.getKey())
                    : type == 2 ? bool(c, "featured")
                    : category.equals("all") || category.equalsIgnoreCase(str(c, "category"));
            if (listed && (e.getKey().contains(filter) || lower(str(c, "topic")).contains(filter))) found.add(c);
        }
        found.sort(Comparator.comparingLong(c -> c.has("rank") && c.get("rank").getAsLong() > 0 ? c.get("rank").getAsLong() : Long.MAX_VALUE));
        int offset = number(query.get("offset"), 0);
        int limit = number(query.get("limit"), 50);
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && page.size() < limit; i++) page.add(found.get(i).deepCopy());
        JsonObject out = new JsonObject();
        out.add("channels", page);
        return out;
    }

    /** The rooms of the user: those without a member list and those that list the user. */
    private JsonObject roomList(Account me) {
        JsonArray list = new JsonArray();
        for (JsonObject room : rooms.values()) {
            boolean member = !room.has("members");
            if (!member) {
                for (JsonElement nick : room.getAsJsonArray("members")) member |= lower(nick.getAsString()).equals(me.nick);
            }
            if (!member) continue;
            JsonObject shown = room.deepCopy();
            shown.remove("members");
            list.add(shown);
        }
        JsonObject out = new JsonObject();
        out.add("server", new JsonArray());
        out.add("config", roomConfig.deepCopy());
        out.add("rooms", list);
        return out;
    }

    private static JsonObject historyJson(String channel, List<JsonObject> messages) {
        JsonObject out = new JsonObject();
        out.addProperty("channel", channel);
        JsonArray msgs = new JsonArray();
        for (JsonObject m : messages) msgs.add(m.deepCopy());
        out.add("msgs", msgs);
        return out;
    }

    /** A session in a free metaverse room, or null when the room is busy. */
    private JsonObject metaverseStart(String channel, String roomId, JsonObject body) {
        if (metaverseSessions.containsKey(roomId)) return null;
        JsonObject session = new JsonObject();
        session.addProperty("session_id", newId());
        session.addProperty("room", roomId);
        session.addProperty("channel", channel);
        session.addProperty("irm_server", str(body, "irm_server"));
        metaverseSessions.put(roomId, session);
        return session.deepCopy();
    }

    /** POST /mas/invite {type, channel | ephemeral, start_at, end_at}: a channel keeps one invite of each type. */
    private Object[] createInvite(JsonObject body) {
        String token = newId();
        JsonObject invite = new JsonObject();
        invite.addProperty("id", newId());
        invite.addProperty("type", str(body, "type"));
        invite.addProperty("channel", str(body, "channel"));
        invite.addProperty("ephemeral", bool(body, "ephemeral"));
        invite.addProperty("start_at", body.has("start_at") ? body.get("start_at").getAsLong() : 0);
        invite.addProperty("end_at", body.has("end_at") ? body.get("end_at").getAsLong() : 0);
        invite.addProperty("token", token);
        invite.addProperty("link", "https://links.example/deeplink?api=" + java.net.URLEncoder.encode(baseUrl(), StandardCharsets.UTF_8) + "&token=" + token);
        if (!bool(body, "ephemeral")) {
            invites.values().removeIf(i -> str(i, "channel").equalsIgnoreCase(str(body, "channel")) && str(i, "type").equals(str(body, "type")));
        }
        invites.put(token, invite);
        return ok(invite.deepCopy());
    }

    /** PUT /mas/invite/{token} changes its type or times; DELETE drops it. */
    private Object[] editInvite(String method, String token, JsonObject body) {
        JsonObject invite = invites.get(token);
        if (invite == null) return error(404, "token", "not found");
        if (method.equals("DELETE")) {
            invites.remove(token);
            return ok(new JsonObject());
        }
        if (!method.equals("PUT")) return error(404, "path", "not found");
        for (String key : new String[] {"type", "start_at", "end_at"}) {
            if (body.has(key)) invite.add(key, body.get(key));
        }
        return ok(invite.deepCopy());
    }

    /** The device's push token and topics: POST /sns/token, /sns/topic/subscribe|unsubscribe|notify, GET /sns/topic. */
    private Object[] sns(String method, Device device, String[] p, JsonObject body) {
        String call = method + " " + String.join("/", java.util.Arrays.copyOfRange(p, 2, p.length));
        List<String> topics = new ArrayList<>();
        if (body.has("topics")) {
            for (JsonElement t : body.getAsJsonArray("topics")) topics.add(t.getAsString());
        }
        switch (call) {
            case "POST token":
                device.snsToken = str(body, "token");
                break;
            case "POST topic/subscribe":
                device.topics.addAll(topics);
                break;
            case "POST topic/unsubscribe":
                device.topics.removeAll(topics);
                break;
            case "GET topic":
                break;
            case "POST topic/notify": {
                // the devices subscribed to the topic get the notice by push
                int subscribers = 0;
                for (Device d : devices.values()) {
                    if (d.topics.contains(str(body, "topic"))) subscribers++;
                }
                JsonObject out = new JsonObject();
                out.addProperty("topic", str(body, "topic"));
                out.addProperty("subscribers", subscribers);
                return ok(out);
            }
            default:
                return error(404, "path", "not found");
        }
        JsonObject out = new JsonObject();
        out.addProperty("token", device.snsToken);
        JsonArray list = new JsonArray();
        for (String t : device.topics) list.add(t);
        out.add("topics", list);
        return ok(out);
    }

    // ------------------------------------------------------------------------------- helpers

    private Account newAccount(String nick) {
        Account account = new Account();
        account.nick = nick;
        account.inviteToken = newId();
        accountsByNick.put(nick, account);
        return account;
    }

    private Device newDevice(Account account) {
        Device device = new Device(newId(), newId(), account);
        devices.put(device.id, device);
        return device;
    }

    private JsonObject withDevice(Account account, Device device) {
        JsonObject out = profile(account);
        out.addProperty("device_id", device.id);
        out.addProperty("password", device.secret);
        out.addProperty("auth_token", device.authToken);
        out.addProperty("role", account.role);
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
        out.addProperty("lifes", account.lifes);
        out.addProperty("invite_token", account.inviteToken);
        return out;
    }

    /** Another user as the viewer sees them: following (the viewer follows them), follower, blocked. */
    private static JsonObject userJson(Account a, Account viewer) {
        JsonObject out = new JsonObject();
        out.addProperty("nick", a.nick);
        // the app shows a present name even when it is empty
        if (!a.name.isEmpty()) out.addProperty("name", a.name);
        out.addProperty("avatar_id", a.avatarId);
        out.addProperty("lifes", a.lifes);
        out.addProperty("following", viewer.follows.containsKey(a.nick));
        out.addProperty("follower", a.follows.containsKey(viewer.nick));
        out.addProperty("blocked", viewer.blocks.contains(a.nick));
        return out;
    }

    /**
     * The header "SHA1 HEX" or the token "sha1:{device_id}:HEX", HEX being the SHA-1 of the device
     * secret. The app sends some device calls (the user search, the group list, the channel banner
     * ...) with neither: those are taken by their device id.
     */
    private static boolean authorised(Device device, String header, String masToken) {
        String hex = sha1Hex(device.secret);
        if ((header == null || header.isEmpty()) && masToken == null) return true;
        return ("SHA1 " + hex).equals(header) || ("sha1:" + device.id + ":" + hex).equals(masToken);
    }

    /** The device of a mas_token "sha1:{device_id}:HEX", or null. */
    private Device byToken(String masToken) {
        String[] t = masToken == null ? new String[0] : masToken.split(":");
        Device device = t.length == 3 ? devices.get(t[1]) : null;
        return device != null && authorised(device, null, masToken) ? device : null;
    }

    /** The device whose secret the header "SHA1 HEX" proves, or null. */
    private Device byHeader(String header) {
        for (Device d : devices.values()) {
            if (("SHA1 " + sha1Hex(d.secret)).equals(header)) return d;
        }
        return null;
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

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static void flag(JsonObject o, String key, boolean on) {
        if (on) o.addProperty(key, true);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ENGLISH);
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }
}
