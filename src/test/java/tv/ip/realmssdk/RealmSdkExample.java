package tv.ip.realmssdk;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.realmssdk.api.model.ResponseData;
import tv.ip.realmssdk.model.AnswerStatus;
import tv.ip.realmssdk.model.QuestionType;
import tv.ip.realmssdk.model.Task;
import tv.ip.realmssdk.model.UserAnswer;
import tv.ip.realmssdk.model.UserQuestionAnswer;
import tv.ip.realmssdk.model.UserSession;
import tv.ip.standin.RealmStandIn;

/**
 * The README's example of the Realms SDK, as its caller uses it, against the realm API's stand-in
 * (not a test: its name keeps it out of the normal test run):
 *
 *     mvn -B -ntp test -Dtest=RealmSdkExample
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyLoad.ON)
public class RealmSdkExample {

    @Test
    public void run() throws Exception {
        try (RealmStandIn realm = new RealmStandIn("demo")) {
            realm.trustInThisJvm();
            realm.addUser("alice", "secret", "Alice", null, "student");
            realm.addTask(JsonParser.parseString("{\"id\":7,\"title\":\"Fractions\",\"author\":\"prof\",\"publication_target\":\"class-1\","
                    + "\"publish_at\":\"2024-03-01T10:00:00.000Z\",\"created_at\":\"2024-02-28T09:00:00.000Z\","
                    + "\"updated_at\":\"2024-02-28T09:00:00.000Z\",\"is_exam\":true,\"is_essay\":false,\"tags\":[],\"question_invalid_ids\":[],\"questions\":[{\"id\":1,"
                    + "\"type\":\"single\",\"statement\":\"1/2 + 1/4 ?\",\"score\":5.0,\"options\":[{\"id\":\"a\",\"text\":\"3/4\"},"
                    + "{\"id\":\"b\",\"text\":\"2/6\"}],\"right_answer\":\"a\"}]}").getAsJsonObject());

            // the caller's own lines
            UserSessionApi api = new UserSessionApi(realm.apiPrefix(), "demo", "1.0", 1);
            ResponseData<UserSession> session = call((scope, c) -> api.createUserSession("alice", "secret", null, c));
            if (session.getData() == null) throw new IllegalStateException(session.getStatusCode() + " " + session.getErrorMessage());
            String key = session.getData().getSessionKey().getValue();
            ResponseData<List<Task>> todo = call((scope, c) -> api.getTaskList(key, null, null, null, List.of("class-1"), 0, 20, c));
            List<Task> tasks = todo.getData();
            System.out.println("Tasks: " + tasks.stream().map(Task::getTitle).toList());
            ResponseData<UserAnswer> answered = call((scope, c) -> api.createAnswer(key, tasks.get(0).getId(), AnswerStatus.SUBMITTED, "app", 30f,
                    Map.of(1L, new UserQuestionAnswer(1L, QuestionType.SINGLE, "a")), c));
            UserAnswer answer = answered.getData();
            System.out.println("Answer " + answer.getId() + ": " + answer.getStatus() + ", score of question 1: " + answer.getAnswerMap().get(1L).getScore());
        }
    }

    /** Runs one suspend call of the SDK to its end. */
    static <T> T call(Function2<CoroutineScope, Continuation<? super T>, Object> suspendCall) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, suspendCall);
    }
}
