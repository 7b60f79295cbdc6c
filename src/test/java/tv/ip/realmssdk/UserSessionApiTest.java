package tv.ip.realmssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import tv.ip.realmssdk.model.TaskType;
import tv.ip.realmssdk.model.TaskWithQuestions;
import tv.ip.realmssdk.model.UserAnswer;
import tv.ip.realmssdk.model.UserQuestionAnswer;
import tv.ip.realmssdk.model.UserSession;
import tv.ip.realmssdk.utils.IsoDateParser;
import tv.ip.standin.RealmStandIn;

/**
 * The Realms SDK's job through UserSessionApi: open a session, list the tasks, open one and answer
 * it, against the realm API's stand-in (stubs/server), given an account, channel categories and two
 * tasks. The SDK always speaks https to "https://{apiPrefix}-api.ip.tv": the test gives it the
 * stand-in's apiPrefix (on loopback) and makes the stand-in's certificate the JVM's trust store.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyLoad.ON)
public class UserSessionApiTest {

    private static final String REALM = "demo";

    private static final String TASK_FIELDS = """
            "author":"prof","publication_target":"class-1","publish_at":"2024-03-01T10:00:00.000Z",
            "created_at":"2024-02-28T09:00:00.000Z","updated_at":"2024-02-28T09:30:00.000Z","tags":["math"],
            "parent_id":0,"realm":"demo","publication":"class","question_count":2,"shuffle":false,
            "question_invalid_ids":[],"is_public":false,"score":10.0,"is_objective":true""";

    private static final String TASK_7 = "{\"id\":7,\"type\":\"task\",\"title\":\"Fractions\",\"description\":\"Chapter 3\","
            + TASK_FIELDS + ",\"is_exam\":true,\"is_essay\":false," + """
            "style":{"backgroundColor":"#ffffff"},"allow_check_answer":true,"show_timer":true,"questions":[
             {"id":1,"task_id":7,"type":"single","order":1,"section":0,"statement":"1/2 + 1/4 ?","score":5.0,"required":true,
              "shuffle":false,"invalid":false,"options":[{"id":"a","text":"3/4"},{"id":"b","text":"2/6"}],"right_answer":"a"},
             {"id":2,"task_id":7,"type":"text","order":2,"section":0,"statement":"Explain","score":5.0,"required":false,
              "shuffle":false,"invalid":false}]}""";

    private static final String TASK_8 = "{\"id\":8,\"type\":\"task\",\"title\":\"My holidays\",\"description\":null,"
            + TASK_FIELDS + ",\"is_exam\":false,\"is_essay\":true,\"questions\":[]}";

    private RealmStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new RealmStandIn(REALM);
        server.trustInThisJvm();
        server.addUser("alice", "secret", "Alice", null, "student");
        for (String category : new String[] {
                "{\"id\":\"c2\",\"name\":\"News\",\"primary\":true,\"priority\":1}",
                "{\"id\":\"c3\",\"name\":\"Sports\",\"primary\":false,\"priority\":2}",
                "{\"id\":\"c1\",\"name\":\"Music\",\"primary\":true,\"priority\":3,\"icon\":\"music.png\",\"tag\":\"m\"}"}) {
            server.addChannelCategory(JsonParser.parseString(category).getAsJsonObject());
        }
        server.addTask(JsonParser.parseString(TASK_7).getAsJsonObject());
        server.addTask(JsonParser.parseString(TASK_8).getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.close();
    }

    private UserSessionApi newApi() {
        return new UserSessionApi(server.apiPrefix(), REALM, "1.2.0", 42);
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

    // ==================== the job ====================

    @Test
    public void opensSessionListsTasksAndAnswersOne() throws Exception {
        UserSessionApi api = newApi();

        ResponseData<UserSession> session = await((scope, c) -> api.createUserSession("alice", "secret", null, c));
        assertEquals(200, session.getStatusCode());
        UserSession user = session.getData();
        assertEquals("alice", user.getNick());
        String key = user.getSessionKey().getValue();
        assertTrue(!key.isEmpty() && !user.getSessionId().getValue().isEmpty());

        // The stored session signs the device calls.
        ResponseData<List<ChannelCategory>> categories = await((scope, c) -> channelCategories(api, c));
        assertEquals(200, categories.getStatusCode());
        assertEquals(Arrays.asList("Music", "News"),
                categories.getData().stream().map(ChannelCategory::getName).collect(Collectors.toList()));

        // The exams of class-1: the filter goes to the server, which keeps the essay out.
        ResponseData<List<Task>> tasks = await((scope, c) -> api.getTaskList(key, null, TaskType.EXAM, null,
                List.of("class-1"), 0, 20, c));
        assertEquals(200, tasks.getStatusCode());
        List<Task> list = tasks.getData();
        assertEquals(List.of(7L), list.stream().map(Task::getId).collect(Collectors.toList()));
        Task first = list.get(0);
        assertEquals(TaskType.EXAM, first.getType());
        assertEquals(IsoDateParser.parseDateTime("2024-03-01T10:00:00.000Z"), first.getPublishAt());
        assertNotNull(first.getRequestedAt());
        assertNull(first.getAnswer());

        // Drops the pooled connections: the next call opens a new one.
        api.resetConnection();
        ResponseData<TaskWithQuestions> task = await((scope, c) -> api.getTask(key, first.getId(), c));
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
        ResponseData<UserAnswer> answered = await((scope, c) -> api.createAnswer(key, opened.getId(), AnswerStatus.SUBMITTED,
                "app", 12.5f, answers, c));
        assertEquals(201, answered.getStatusCode());
        UserAnswer userAnswer = answered.getData();
        assertEquals(AnswerStatus.SUBMITTED, userAnswer.getStatus());
        assertEquals(12.5f, userAnswer.getDuration(), 0f);
        assertEquals(5.0f, userAnswer.getAnswerMap().get(1L).getScore(), 0f);
        assertEquals(QuestionType.TEXT, userAnswer.getAnswerMap().get(2L).getQuestionType());

        // The list now carries the answer, as the server stored it.
        ResponseData<List<Task>> after = await((scope, c) -> api.getTaskList(key, null, null, null, List.of("class-1"), 0, 20, c));
        assertEquals(Arrays.asList(7L, 8L), after.getData().stream().map(Task::getId).collect(Collectors.toList()));
        assertEquals(TaskType.ESSAY, after.getData().get(1).getType());
        assertEquals(AnswerStatus.SUBMITTED, after.getData().get(0).getAnswer().getStatus());
        assertEquals(5.0f, after.getData().get(0).getAnswer().getResultScore(), 0f);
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
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void callWithAnInvalidSessionKeyGivesTheServersError() throws Exception {
        UserSessionApi api = newApi();
        ResponseData<List<Task>> tasks = await((scope, c) -> api.getTaskList("not-a-session", null, null, null,
                List.of("class-1"), 0, 20, c));
        assertEquals(401, tasks.getStatusCode());
        assertNull(tasks.getData());
        assertTrue(tasks.getErrorMessage(), tasks.getErrorMessage().contains("invalid session"));
        assertEquals(1, server.requests().size());
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("GET tms/task/todo?"));
    }
}
