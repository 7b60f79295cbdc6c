package tv.ip.realmssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.realmssdk.api.model.ResponseData;
import tv.ip.realmssdk.model.AnswerStatus;
import tv.ip.realmssdk.model.ChannelCategory;
import tv.ip.realmssdk.model.QuestionType;
import tv.ip.realmssdk.model.Task;
import tv.ip.realmssdk.model.TaskStatus;
import tv.ip.realmssdk.model.TaskType;
import tv.ip.realmssdk.model.TaskWithQuestions;
import tv.ip.realmssdk.model.UserAnswer;
import tv.ip.realmssdk.model.UserQuestionAnswer;
import tv.ip.realmssdk.model.UserSession;
import tv.ip.realmssdk.utils.IsoDateParser;

/**
 * The Realms SDK's job through UserSessionApi: open a session, list the tasks, open one and answer
 * it, against a small realm server run by the test. The SDK always speaks https to
 * "https://{apiPrefix}-api.ip.tv", so the test gives it the apiPrefix "127.0.0.1:PORT/t" (base URL
 * https://127.0.0.1:PORT/t-api.ip.tv/) and serves TLS on loopback with a certificate that it makes
 * with the JDK's keytool; for the test, the JVM's javax.net.ssl.trustStore is that certificate.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyLoad.ON)
public class UserSessionApiTest {

    private static final String PASSWORD = "realm-test";
    private static final String REALM = "demo";
    private static final String BASE_PATH = "/t-api.ip.tv/";
    private static final String DEVICE_ID = "dev-1";
    private static final String SESSION_KEY = "key-1";
    private static final String SERVER_TIME = "2024-03-02T12:00:00.000Z";

    private static final String DEVICE = """
            {"id":"u1","nick":"alice","name":"Alice","role":"student","email":null,"device_id":"dev-1",
             "password":"key-1","auth_token":"tok-1","files_base_url":"https://files.invalid","traffic_urls":[]}""";

    private static final String CATEGORIES = """
            [{"id":"c2","name":"News","primary":true,"priority":1,"icon":null,"tag":null},
             {"id":"c3","name":"Sports","primary":false,"priority":2,"icon":null,"tag":null},
             {"id":"c1","name":"Music","primary":true,"priority":3,"icon":"music.png","tag":"m"}]""";

    private static final String TASK_FIELDS = """
            "author":"prof","publication_target":"class-1","publish_at":"2024-03-01T10:00:00.000Z",
            "created_at":"2024-02-28T09:00:00.000Z","updated_at":"2024-02-28T09:30:00.000Z","tags":["math"],
            "parent_id":0,"realm":"demo","publication":"class","question_count":2,"shuffle":false,
            "question_invalid_ids":[],"is_public":false,"score":10.0,"is_objective":true""";

    private static final String TASKS = "["
            + "{\"id\":7,\"type\":\"task\",\"title\":\"Fractions\",\"description\":\"Chapter 3\"," + TASK_FIELDS
            + ",\"is_exam\":true,\"is_essay\":false,\"answer_id\":55,\"answer_nick\":\"alice\",\"answer_result_score\":7.5,"
            + "\"answer_status\":\"draft\",\"answer_created_at\":\"2024-03-02T10:00:00.000Z\",\"answer_accessed_on\":\"room\","
            + "\"answer_executed_on\":\"app\",\"answer_duration\":30.0},"
            + "{\"id\":8,\"type\":\"task\",\"title\":\"My holidays\",\"description\":null," + TASK_FIELDS
            + ",\"is_exam\":false,\"is_essay\":true}]";

    private static final String TASK_7 = """
            {"id":7,"is_essay":false,"is_exam":true,"title":"Fractions","description":"Chapter 3","author":"prof",
             "publication_target":"class-1","publish_at":"2024-03-01T10:00:00.000Z","created_at":"2024-02-28T09:00:00.000Z",
             "style":{"backgroundColor":"#ffffff"},"shuffle":false,"allow_check_answer":true,"question_invalid_ids":[],
             "show_timer":true,"questions":[
              {"id":1,"task_id":7,"type":"single","order":1,"section":0,"statement":"1/2 + 1/4 ?","score":5.0,"required":true,
               "shuffle":false,"invalid":false,"options":[{"id":"a","text":"3/4"},{"id":"b","text":"2/6"}]},
              {"id":2,"task_id":7,"type":"text","order":2,"section":0,"statement":"Explain","score":5.0,"required":false,
               "shuffle":false,"invalid":false}]}""";

    /** One request as the server saw it. */
    private static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final Map<String, String> headers;
        final String body;

        Request(String method, String path, Map<String, List<String>> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> savedProperties = new HashMap<>();
    private HttpsServer server;
    private File keyStoreDir;

    @Before
    public void startServer() throws Exception {
        keyStoreDir = Files.createTempDirectory("realm-tls").toFile();
        File keyStoreFile = new File(keyStoreDir, "server.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "realm", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue("keytool: " + output, process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0);

        // The SDK builds its own OkHttp client: it trusts the JVM's trust store, here this certificate only.
        Map<String, String> trust = Map.of("javax.net.ssl.trustStore", keyStoreFile.getPath(),
                "javax.net.ssl.trustStorePassword", PASSWORD, "javax.net.ssl.trustStoreType", "PKCS12");
        for (Map.Entry<String, String> property : trust.entrySet()) {
            savedProperties.put(property.getKey(), System.getProperty(property.getKey()));
            System.setProperty(property.getKey(), property.getValue());
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        for (Map.Entry<String, String> property : savedProperties.entrySet()) {
            if (property.getValue() == null) {
                System.clearProperty(property.getKey());
            } else {
                System.setProperty(property.getKey(), property.getValue());
            }
        }
        for (File file : keyStoreDir.listFiles()) {
            file.delete();
        }
        keyStoreDir.delete();
    }

    private UserSessionApi newApi() {
        return new UserSessionApi("127.0.0.1:" + server.getAddress().getPort() + "/t", REALM, "1.2.0", 42);
    }

    /** Runs one suspend call of the SDK to its end. */
    private static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }

    /** getChannelCategoryList() declares NoSuchAlgorithmException (SHA-1), which a lambda can't throw. */
    private static Object channelCategories(UserSessionApi api, Continuation<? super ResponseData<List<ChannelCategory>>> c) {
        try {
            return api.getChannelCategoryList(c);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    // ==================== the realm server ====================

    private void handle(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, List<String>> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, query, headers, body));

        String route = exchange.getRequestMethod() + " " + (path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path);
        int status;
        String json;
        if (route.equals("POST registration/" + REALM)) {
            JsonObject credentials = JsonParser.parseString(body).getAsJsonObject();
            boolean valid = credentials.get("id").getAsString().equals("alice") && credentials.get("password").getAsString().equals("secret");
            status = valid ? 200 : 401;
            json = valid ? DEVICE : "[{\"field\":\"password\",\"cause\":\"invalid\"}]";
        } else if (route.equals("GET device/" + DEVICE_ID + "/category")) {
            boolean valid = ("SHA1 " + sha1(SESSION_KEY).toUpperCase()).equals(headers.get("x-authorization"));
            status = valid ? 200 : 401;
            json = valid ? CATEGORIES : "{\"error\":\"invalid session\"}";
        } else if (!SESSION_KEY.equals(headers.get("x-api-key"))) {
            status = 401;
            json = "{\"error\":\"invalid session\"}";
        } else if (route.equals("GET tms/task/todo")) {
            exchange.getResponseHeaders().add("X-Server-Time", SERVER_TIME);
            status = 200;
            json = TASKS;
        } else if (route.equals("GET tms/task/7/apply")) {
            status = 200;
            json = TASK_7;
        } else if (route.equals("POST tms/task/7/answer")) {
            // Stores the answer that the client sent, with a score per question (option "a" is right).
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            JsonObject answers = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : sent.getAsJsonObject("answers").entrySet()) {
                JsonObject answer = entry.getValue().getAsJsonObject().deepCopy();
                answer.addProperty("score", "a".equals(answer.get("answer").getAsString()) ? 5.0 : 0.0);
                answers.add(entry.getKey(), answer);
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("id", 56);
            stored.addProperty("task_id", 7);
            stored.addProperty("nick", "alice");
            stored.add("status", sent.get("status"));
            stored.add("duration", sent.get("duration"));
            stored.add("accessed_on", sent.get("accessed_on"));
            stored.add("executed_on", sent.get("executed_on"));
            stored.addProperty("delivered_at", SERVER_TIME);
            stored.addProperty("enable_display_answers", true);
            stored.add("answers", answers);
            status = 201;
            json = stored.toString();
        } else {
            status = 404;
            json = "{\"error\":\"not found\"}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private Request last() {
        return requests.get(requests.size() - 1);
    }

    // ==================== the job ====================

    @Test
    public void opensSessionListsTasksAndAnswersOne() throws Exception {
        UserSessionApi api = newApi();

        ResponseData<UserSession> session = await((scope, c) -> api.createUserSession("alice", "secret", null, c));
        assertEquals(200, session.getStatusCode());
        UserSession user = session.getData();
        assertEquals("alice", user.getNick());
        assertEquals(DEVICE_ID, user.getSessionId().getValue());
        assertEquals(SESSION_KEY, user.getSessionKey().getValue());
        assertEquals(1, requests.size());
        assertEquals(BASE_PATH + "registration/" + REALM, last().path);
        assertEquals(REALM + "/1.2.0+42-irmmobile (Android/35)", last().headers.get("user-agent"));

        // The stored session signs the device calls.
        ResponseData<List<ChannelCategory>> categories = await((scope, c) -> channelCategories(api, c));
        assertEquals(200, categories.getStatusCode());
        assertEquals(Arrays.asList("Music", "News"),
                categories.getData().stream().map(ChannelCategory::getName).collect(Collectors.toList()));

        ResponseData<List<Task>> tasks = await((scope, c) -> api.getTaskList(SESSION_KEY, TaskStatus.TODO, TaskType.EXAM, null,
                List.of("class-1"), 0, 20, c));
        assertEquals(200, tasks.getStatusCode());
        Request todo = last();
        assertEquals(List.of("20"), todo.query.get("limit"));
        assertEquals(List.of("0"), todo.query.get("offset"));
        assertEquals(List.of("true"), todo.query.get("is_exam"));
        assertEquals(List.of("false"), todo.query.get("is_essay"));
        assertEquals(List.of("true"), todo.query.get("filter_expired"));
        assertEquals(List.of("false"), todo.query.get("expired_only"));
        assertEquals(List.of("false"), todo.query.get("with_answer"));
        assertEquals(List.of("class-1"), todo.query.get("publication_target"));
        List<Task> list = tasks.getData();
        assertEquals(Arrays.asList(7L, 8L), list.stream().map(Task::getId).collect(Collectors.toList()));
        Task first = list.get(0);
        assertEquals(TaskType.EXAM, first.getType());
        assertEquals(TaskType.ESSAY, list.get(1).getType());
        assertEquals(IsoDateParser.parseDateTime("2024-03-01T10:00:00.000Z"), first.getPublishAt());
        assertEquals(Long.valueOf(IsoDateParser.parseDateTime(SERVER_TIME)), first.getRequestedAt());
        assertEquals(AnswerStatus.DRAFT, first.getAnswer().getStatus());
        assertEquals(7.5f, first.getAnswer().getResultScore(), 0f);
        assertNull(list.get(1).getAnswer());

        // Drops the pooled connections: the next call opens a new one.
        api.resetConnection();
        ResponseData<TaskWithQuestions> task = await((scope, c) -> api.getTask(SESSION_KEY, first.getId(), c));
        assertEquals(200, task.getStatusCode());
        TaskWithQuestions opened = task.getData();
        assertEquals("Fractions", opened.getTitle());
        assertEquals("#ffffff", opened.getBackgroundColor());
        assertTrue(opened.getAllowCheckAnswer());
        assertEquals(Arrays.asList(QuestionType.SINGLE, QuestionType.TEXT),
                opened.getQuestions().stream().map(q -> q.getType()).collect(Collectors.toList()));
        assertEquals("1/2 + 1/4 ?", opened.getQuestions().get(0).getStatement());
        assertNull(opened.getUserAnswer());

        Map<Long, UserQuestionAnswer> answers = new LinkedHashMap<>();
        answers.put(1L, new UserQuestionAnswer(1L, QuestionType.SINGLE, "a"));
        answers.put(2L, new UserQuestionAnswer(2L, QuestionType.TEXT, "three quarters"));
        ResponseData<UserAnswer> answered = await((scope, c) -> api.createAnswer(SESSION_KEY, opened.getId(), AnswerStatus.SUBMITTED,
                "app", 12.5f, answers, c));
        assertEquals(201, answered.getStatusCode());
        JsonObject sent = JsonParser.parseString(last().body).getAsJsonObject();
        assertEquals("POST", last().method);
        assertEquals("submitted", sent.get("status").getAsString());
        assertEquals("room", sent.get("accessed_on").getAsString());
        assertEquals("app", sent.get("executed_on").getAsString());
        assertEquals(12.5f, sent.get("duration").getAsFloat(), 0f);
        assertEquals("single", sent.getAsJsonObject("answers").getAsJsonObject("1").get("question_type").getAsString());
        UserAnswer userAnswer = answered.getData();
        assertEquals(56L, userAnswer.getId());
        assertEquals(AnswerStatus.SUBMITTED, userAnswer.getStatus());
        assertEquals(12.5f, userAnswer.getDuration(), 0f);
        assertEquals(5.0f, userAnswer.getAnswerMap().get(1L).getScore(), 0f);
        assertEquals(QuestionType.TEXT, userAnswer.getAnswerMap().get(2L).getQuestionType());
        assertEquals(0.0f, userAnswer.getAnswerMap().get(2L).getScore(), 0f);
    }

    // ==================== without a valid session ====================

    @Test
    public void deviceCallWithoutSessionIsRefusedBeforeAnyRequest() throws Exception {
        UserSessionApi api = newApi();
        try {
            await((scope, c) -> channelCategories(api, c));
            fail("a call without a session must throw");
        } catch (IllegalStateException e) {
            assertEquals("A valid session is required to call this method", e.getMessage());
        }
        assertTrue(requests.isEmpty());
    }

    @Test
    public void callWithAnInvalidSessionKeyGivesTheServersError() throws Exception {
        UserSessionApi api = newApi();
        ResponseData<List<Task>> tasks = await((scope, c) -> api.getTaskList("not-a-session", null, null, null,
                List.of("class-1"), 0, 20, c));
        assertEquals(401, tasks.getStatusCode());
        assertNull(tasks.getData());
        assertTrue(tasks.getErrorMessage(), tasks.getErrorMessage().contains("invalid session"));
        assertEquals(1, requests.size());
        assertEquals(BASE_PATH + "tms/task/todo", last().path);
    }
}
