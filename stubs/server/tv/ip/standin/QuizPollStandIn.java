/* Stand-in for the quiz and poll server (a game's server, outside the tree): an in-memory server on loopback that the
 * start command and the tests start; the app reaches it through its quiz server setting (quiz_server). */
package tv.ip.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN (not part of the app): a plain replacement for the quiz and poll server, the server that
 * SettingsStore.apiBaseUrlSecure points at (database key quiz_server). It keeps in memory the
 * sessions, answers, lives and rates that it gets and answers from them. A player is the account of
 * the mas_token that opens the session: the server asks the app's API (GET /device/{id}?mas_token=)
 * for its nick and the lives that the API gave it (a friend's invitation code), as a game server
 * checks a player with the API; the skey that it gives names the session in the later calls.
 * <ul>
 * <li>POST /quiz/session?mas_token= {quiz_id}: {data:{skey, lifes, playing, used_lifes, question_id,
 * answer_question, answer_option}}; a player is playing while each question that the quiz's host has
 * revealed got its right option from the player (or a life).</li>
 * <li>POST /quiz/answer?skey= {question_id, option}: keeps the answer; after the reveal "too-late",
 * out of the game "not-playing".</li>
 * <li>POST /quiz/life?skey=: a player out on the last revealed question, with a life left and none
 * used in this quiz, stays in the game for one life.</li>
 * <li>GET /quiz/{id}/result?skey=: {data:{reward, winner, total_winners, winners}}: the winners are the
 * players still playing.</li>
 * <li>POST /poll/session?mas_token= {poll_id, age, gender, location}: {data:{skey, matches_max, ...}}.</li>
 * <li>POST /poll/answer?skey= {question_id, option}: keeps the vote.</li>
 * <li>GET /poll/match?skey=: {data:{matches:[{nick, age, location}], likes, dislikes, matches_max}}:
 * the other voters of the poll who chose the player's option on each question that both voted on.</li>
 * <li>POST /poll/rate?skey= {likes|dislikes: nick}: keeps the rate of one of the player's matches.</li>
 * </ul>
 * Errors come back as the app reads them: {errors:[{field, cause}]} with a 4xx status. What the
 * server holds from others (the right options that the quiz's host reveals, other players' answers and
 * votes, lives earned) goes in through the host methods.
 */
public final class QuizPollStandIn extends StandInServer {

    /** The most matches that a poll gives a voter. */
    public static final int MATCHES_MAX = 10;

    static final class Player {
        final String nick, skey;
        final Map<Integer, Integer> answers = new LinkedHashMap<>();
        int lastQuestion;
        boolean usedLife;
        Integer lifeOn;
        JsonObject about = new JsonObject();
        final List<String> likes = new ArrayList<>(), dislikes = new ArrayList<>();

        Player(String nick, String skey) {
            this.nick = nick;
            this.skey = skey;
        }
    }

    /** A quiz or a poll: its players by nick, and (quiz) the right options revealed so far. */
    static final class Game {
        final boolean quiz;
        final int id;
        final Map<String, Player> players = new LinkedHashMap<>();
        final Map<Integer, Integer> revealed = new LinkedHashMap<>();
        String reward = "";

        Game(boolean quiz, int id) {
            this.quiz = quiz;
            this.id = id;
        }
    }

    private final String apiBaseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Object[]> sessions = new HashMap<>();
    private final Map<String, Integer> lives = new HashMap<>();
    /** The lives that the API gave each player (its profile's lifes), as read at the player's last session. */
    private final Map<String, Integer> apiLives = new HashMap<>();

    /** Starts the server on a free loopback port; apiBaseUrl is the app's API, which names the players. */
    public QuizPollStandIn(String apiBaseUrl) throws IOException {
        this.apiBaseUrl = apiBaseUrl;
        start(HttpServer.create(loopback(), 0), "quiz-poll-stand-in");
    }

    /** The base URL to store under quiz_server. */
    public String baseUrl() {
        return "http://" + hostAndPort();
    }

    /** The quiz's host reveals the right option of a question (what QUIZ RESULT shows); later answers to it are too late. */
    public synchronized void reveal(int quizId, int questionId, int rightOption) {
        game(true, quizId).revealed.put(questionId, rightOption);
    }

    /** The prize of a quiz, which its result names. */
    public synchronized void setReward(int quizId, String reward) {
        game(true, quizId).reward = reward;
    }

    /** Lives that a player earned, for staying in a quiz after a wrong answer. */
    public synchronized void addLives(String nick, int count) {
        lives.merge(nick.toLowerCase(Locale.ENGLISH), count, Integer::sum);
    }

    /** Another player's answer in a quiz. */
    public synchronized void answer(int quizId, String nick, int questionId, int option) {
        player(game(true, quizId), nick.toLowerCase(Locale.ENGLISH)).answers.put(questionId, option);
    }

    /** Another user's vote in a poll. */
    public synchronized void vote(int pollId, String nick, int questionId, int option) {
        player(game(false, pollId), nick.toLowerCase(Locale.ENGLISH)).answers.put(questionId, option);
    }

    /** "METHOD path -> status" of each request served, in order. */
    // ------------------------------------------------------------------------------- dispatch

    @Override
    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] reply;
        try {
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            // the API is asked outside the lock
            String nick = query.containsKey("mas_token") && path.endsWith("/session") ? nickOf(query.get("mas_token")) : null;
            synchronized (this) {
                reply = route(method, path.split("/"), query, body, nick);
            }
        } catch (RuntimeException e) {
            reply = error(400, "body", "invalid");
        }
        reply(ex, method + " " + path, (Integer) reply[0], reply[1]);
    }

    private Object[] route(String method, String[] p, Map<String, String> query, JsonObject body, String nick) {
        // p[0] is the empty text before the first slash
        if (p.length < 3 || !(p[1].equals("quiz") || p[1].equals("poll"))) return error(404, "path", "not found");
        boolean quiz = p[1].equals("quiz");
        String route = method + " " + p[2];
        if (route.equals("POST session")) {
            if (nick == null) return error(401, "mas_token", "invalid");
            int id = body.get(quiz ? "quiz_id" : "poll_id").getAsInt();
            Player player = player(game(quiz, id), nick);
            if (!quiz) player.about = body;
            return ok(session(game(quiz, id), player));
        }
        Object[] session = sessions.get(query.getOrDefault("skey", ""));
        if (session == null || ((Game) session[0]).quiz != quiz) return error(401, "skey", "invalid");
        Game game = (Game) session[0];
        Player player = (Player) session[1];
        if (route.equals("POST answer")) {
            int question = body.get("question_id").getAsInt();
            if (game.revealed.containsKey(question)) return error(400, quiz ? "quiz_id" : "poll_id", "too-late");
            if (quiz && !playing(game, player)) return error(400, "skey", "not-playing");
            player.answers.put(question, body.get("option").getAsInt());
            player.lastQuestion = question;
            JsonObject out = new JsonObject();
            out.addProperty("question_id", question);
            out.addProperty("option", body.get("option").getAsInt());
            return ok(out);
        }
        if (quiz && route.equals("POST life")) return life(game, player);
        if (quiz && method.equals("GET") && p.length == 4 && p[3].equals("result") && p[2].equals(String.valueOf(game.id))) {
            return result(game, player);
        }
        if (!quiz && route.equals("GET match")) return ok(matches(game, player));
        if (!quiz && route.equals("POST rate")) return rate(game, player, body);
        return error(404, "path", "not found");
    }

    // ------------------------------------------------------------------------------- quiz

    private JsonObject session(Game game, Player player) {
        JsonObject out = new JsonObject();
        out.addProperty("skey", player.skey);
        if (game.quiz) {
            out.addProperty("lifes", livesOf(player.nick));
            out.addProperty("playing", playing(game, player));
            out.addProperty("used_lifes", player.usedLife);
        } else {
            out.addProperty("matches_max", MATCHES_MAX);
        }
        // the player's last answer, while its question is still open
        if (player.lastQuestion != 0 && !game.revealed.containsKey(player.lastQuestion)) {
            out.addProperty("question_id", player.lastQuestion);
            out.addProperty("answer_question", player.lastQuestion);
            out.addProperty("answer_option", player.answers.get(player.lastQuestion));
        }
        return out;
    }

    /** The first revealed question that the player missed (no answer or a wrong one) without a life, or 0. */
    private static int missed(Game game, Player player) {
        for (Map.Entry<Integer, Integer> question : game.revealed.entrySet()) {
            if (question.getKey().equals(player.lifeOn)) continue;
            if (!question.getValue().equals(player.answers.get(question.getKey()))) return question.getKey();
        }
        return 0;
    }

    private static boolean playing(Game game, Player player) {
        return missed(game, player) == 0;
    }

    private Object[] life(Game game, Player player) {
        int missed = missed(game, player);
        if (missed == 0) return error(400, "skey", "playing");
        int last = 0;
        for (int question : game.revealed.keySet()) last = question;
        // a life saves the question just revealed, once a quiz
        if (missed != last || player.usedLife) return error(400, "skey", "not-playing");
        if (livesOf(player.nick) <= 0) return error(400, "lifes", "none");
        lives.merge(player.nick, -1, Integer::sum);
        player.usedLife = true;
        player.lifeOn = missed;
        return ok(session(game, player));
    }

    /** The player's lives left: those added by the host and given by the API, less those used. */
    private int livesOf(String nick) {
        return lives.getOrDefault(nick, 0) + apiLives.getOrDefault(nick, 0);
    }

    private Object[] result(Game game, Player player) {
        JsonArray winners = new JsonArray();
        for (Player p : game.players.values()) {
            if (!p.answers.isEmpty() && playing(game, p)) winners.add(p.nick);
        }
        JsonObject out = new JsonObject();
        out.addProperty("reward", game.reward);
        out.addProperty("winner", winners.contains(new com.google.gson.JsonPrimitive(player.nick)));
        out.addProperty("total_winners", winners.size());
        out.add("winners", winners);
        return ok(out);
    }

    // ------------------------------------------------------------------------------- poll

    private static JsonObject matches(Game game, Player player) {
        JsonArray matches = new JsonArray();
        for (Player other : game.players.values()) {
            if (other == player) continue;
            boolean common = false, same = true;
            for (Map.Entry<Integer, Integer> vote : player.answers.entrySet()) {
                Integer theirs = other.answers.get(vote.getKey());
                if (theirs == null) continue;
                common = true;
                same &= theirs.equals(vote.getValue());
            }
            if (!common || !same) continue;
            JsonObject match = new JsonObject();
            match.addProperty("nick", other.nick);
            if (other.about.has("age")) match.add("age", other.about.get("age"));
            if (other.about.has("location")) match.add("location", other.about.get("location"));
            matches.add(match);
        }
        JsonObject out = new JsonObject();
        out.add("matches", matches);
        out.add("likes", strings(player.likes));
        out.add("dislikes", strings(player.dislikes));
        out.addProperty("matches_max", MATCHES_MAX);
        return out;
    }

    private static Object[] rate(Game game, Player player, JsonObject body) {
        boolean like = body.has("likes");
        String nick = body.get(like ? "likes" : "dislikes").getAsString().toLowerCase(Locale.ENGLISH);
        boolean match = false;
        for (JsonElement m : matches(game, player).getAsJsonArray("matches")) {
            match |= m.getAsJsonObject().get("nick").getAsString().equals(nick);
        }
        if (!match) return error(400, like ? "likes" : "dislikes", "not-a-match");
        player.likes.remove(nick);
        player.dislikes.remove(nick);
        (like ? player.likes : player.dislikes).add(nick);
        JsonObject out = new JsonObject();
        out.add("likes", strings(player.likes));
        out.add("dislikes", strings(player.dislikes));
        return ok(out);
    }

    // ------------------------------------------------------------------------------- helpers

    private Game game(boolean quiz, int id) {
        return games.computeIfAbsent((quiz ? "quiz:" : "poll:") + id, k -> new Game(quiz, id));
    }

    private Player player(Game game, String nick) {
        Player player = game.players.get(nick);
        if (player == null) {
            player = new Player(nick, String.format(Locale.ENGLISH, "%016x", random.nextLong()));
            game.players.put(nick, player);
            sessions.put(player.skey, new Object[] {game, player});
        }
        return player;
    }

    /** The nick of the account of a mas_token ("sha1:{device_id}:HEX"), as the app's API gives it; null if it refuses. */
    private String nickOf(String masToken) {
        String[] parts = masToken.split(":");
        if (parts.length != 3) return null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(apiBaseUrl + "/device/" + URLEncoder.encode(parts[1], StandardCharsets.UTF_8)
                    + "?mas_token=" + URLEncoder.encode(masToken, StandardCharsets.UTF_8)).openConnection();
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                JsonObject profile = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String nick = profile.get("nick").getAsString().toLowerCase(Locale.ENGLISH);
                synchronized (this) {
                    apiLives.put(nick, profile.has("lifes") ? profile.get("lifes").getAsInt() : 0);
                }
                return nick;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static JsonArray strings(List<String> values) {
        JsonArray out = new JsonArray();
        values.forEach(out::add);
        return out;
    }

    private static Object[] ok(JsonObject data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return new Object[] {200, out};
    }

    private static Object[] error(int status, String field, String cause) {
        JsonObject e = new JsonObject();
        e.addProperty("field", field);
        e.addProperty("cause", cause);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        return new Object[] {status, out};
    }
}
