/*
 * Routes the result of an asynchronous API request back to the screen or quiz object that issued
 * it. The issuer passes itself as target, along with a kind code and optional payload, and the API
 * layer then calls onSuccess or onError. Success branches update model objects (users, polls,
 * quizzes) and post UI work with runOnUiThread or a main-looper Handler. Error branches read the
 * server's error entries to lock a group, add targeting requirements or close a question. Kind 4
 * can start a follow-up group request that reports back through this class as kind 5.
 */
package tv.ip.my.activities;

import android.os.Handler;

import androidx.appcompat.widget.ReplyRunnable;
import androidx.core.content.res.ApiCallback;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.AppCallback;
import com.google.gson.stream.IntEnumHelpers;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kotlinx.coroutines.AppHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.chat.fragments.GroupNotificationClickListener;
import tv.ip.my.model.Chat;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.User;
import tv.ip.my.quiz.PollSession;
import tv.ip.my.quiz.QuizManager;
import tv.ip.my.quiz.QuizResultFragment;
import tv.ip.my.quiz.QuizStatusRunnable;
import tv.ip.my.quiz.QuizTimeoutRunnable;
import tv.ip.my.quiz.QuizTimerRunnable;
import tv.ip.my.quiz.TargetingCriterion;
import tv.ip.my.util.NotificationType;
import tv.ip.my.webchat.WebChatCommand;

/**
 * One callback class serves many requests, and `kind` selects the branch. Each branch casts
 * `target` and `payload` to its own types, so the kind passed to the constructor must match them
 * or a ClassCastException follows. `onSuccess` handles success and `onError` handles failure. On success, kinds
 * 2, 3 and 10 fall to the default branch.
 */
public final class ResultCallback extends ApiCallback {
    /**
     * Both callbacks switch on this value. Kinds 0 and 9 are handled only on success, and kinds 2,
     * 3 and 10 have explicit cases only on error.
     */
    public final int kind;
    /**
     * The object that issued the request. Each branch casts it to its own type: an activity, a
     * fragment, a click listener, a PollSession or a QuizManager.
     */
    public final Object target;
    /**
     * Extra request context, cast per kind: a User (1, 9), a Chat (4), a chat id String (5) or a
     * WebChatCommand (2, 3, 10 and unlisted kinds). Kinds 0, 6, 7 and 8 ignore it.
     */
    public final Object payload;

    /**
     * Stores the values unchanged. Nothing is checked until a callback runs and casts them.
     */
    public ResultCallback(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onSuccess(JSONObject object, NotificationType notificationType) throws JSONException {
        switch (kind) {
            case 0: {
                BaseVideoActivity activity = (BaseVideoActivity) target;

                // Kind 0 does no parsing on the calling thread; it hands the whole response to a
                // runnable on the UI thread.
                activity.runOnUiThread(new ReplyRunnable(this, 28, object));
                return;
            }

            case 1: {
                MyUserListActivity activity = (MyUserListActivity) target;
                User fUser = (User) payload;

                // If body is present but is not an object (for example an array or
                // JSONObject.NULL), the user stays unchanged and no refresh is posted. If body is
                // missing, get throws JSONException.
                if (object.get("body").getClass() != JSONObject.class) {
                    return;
                }

                JSONObject body = object.getJSONObject("body");
                User otherUser = User.parseAndStore(body, fUser.getDisplayName());

                // The fields are copied into the existing User instance instead of replacing it,
                // so every holder of that reference sees the new name, avatar and timestamp before
                // the UI task runs.
                fUser.name = otherUser.getDisplayName();
                fUser.avatarId = otherUser.avatarId;
                fUser.lastUpdate = otherUser.lastUpdate;
                activity.runOnUiThread(new UiTaskRunnable(16, this));
                return;
            }

            case 4: {
                ConversationListFragment2 fragment = (ConversationListFragment2) target;
                Chat canal = (Chat) payload;

                object.toString();

                // Only these two notification types act; any other type returns without touching
                // the chat.
                if (notificationType == NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY) {
                    // A member-property change starts a fresh group fetch, and its result returns
                    // through kind 5 with the chat id as payload.
                    fragment.controller.client.requestGroup(canal.chatId, fragment.controller.getOwnNick(), new ResultCallback(fragment, 5, canal.chatId));
                }
                else if (notificationType == NotificationType.NOTIFICATION_REMOVE_GROUP) {
                    // For a removal, the chat id goes to requestFile twice: first with null, then
                    // with the notice message after that message has been dispatched.
                    fragment.controller.requestFile(canal.chatId,  null);

                    // With three %s conversions the locale changes nothing, so the text is just
                    // the three localized strings joined by single spaces.
                    String markup = String.format(
                            Locale.getDefault(), "%s %s %s",
                            fragment.getString(R.string.you), fragment.getString(R.string.removed), fragment.getString(R.string.the_group)
                    );
                    AppCallback builder = new AppCallback(26);
                    builder.setText(markup);
                    builder.setMediaType(9);
                    builder.setGroup(true);
                    builder.setTarget(canal.chatId);
                    // The notice is a group message addressed to the chat, sent from the own nick
                    // and stamped with the controller's uptime.
                    builder.setSender(fragment.controller.getOwnNick());
                    builder.setTimestamp(ChatController.instance.getUptime());
                    ChatMessage message = (ChatMessage) builder.b;
                    // The sequence is assigned before the message is converted. Conversion happens
                    // twice, once for dispatchEvent and once for requestFile.
                    message.assignSequence();

                    fragment.controller.dispatchEvent(message.toMessageData());
                    fragment.controller.requestFile(canal.chatId,  message.toMessageData());
                }
                return;
            }

            case 5: {
                ConversationListFragment2 fragment = (ConversationListFragment2) target;
                String chatId = (String) payload;

                object.toString();

                // A successful group fetch posts the "you left the group" message. A failed one
                // (kind 5 in `onError`) only calls requestFile with null.
                fragment.controller.requestFile(chatId, null);

                String markup = String.format(Locale.getDefault(), "%s %s %s",
                        fragment.getString(R.string.you),
                        fragment.getString(R.string.leave),
                        fragment.getString(R.string.of_group));
                AppCallback builder = new AppCallback(26);
                builder.setText(markup);
                builder.setMediaType(9);
                builder.setGroup(true);
                builder.setTarget(chatId);
                builder.setSender(fragment.controller.getOwnNick());
                builder.setTimestamp(ChatController.instance.getUptime());
                ChatMessage message = (ChatMessage) builder.b;
                message.assignSequence();

                // This sends the "you left the group" notice; unlike kind 4, only dispatchEvent
                // receives it.
                fragment.controller.dispatchEvent(message.toMessageData());

                return;
            }

            case 6: {
                GroupNotificationClickListener opener = (GroupNotificationClickListener) target;
                Fragment owner = opener.owner;

                try {
                    // A successful send pops the back stack of the owner's activity. If the owner
                    // is detached, getActivity() returns null, and the resulting exception is
                    // ignored.
                    owner.getActivity().getSupportFragmentManager().popBackStack();
                }
                catch (Exception ignored) {}
                return;
            }

            case 7: {
                PollSession session = (PollSession) target;

                JSONObject body = object.optJSONObject("body");

                // Fields may arrive wrapped inside a "data" object. Unwrapping it lets the reads
                // below work for both response shapes.
                if (body.has("data")) {
                    body = body.getJSONObject("data");
                }

                // The poll is cached only when matches_max is positive. The body gets the uptime
                // as ts, gets the session location when location targeting is required, and is
                // stored as {"data": body} under the session tag and poll id.
                if (body.optInt("matches_max", 0) > 0) {
                    body.put("ts", ChatController.instance.getUptime());
                    if (session.requirements.contains(TargetingCriterion.LOCATION)) {
                        body.put("location", session.location);
                    }

                    JSONObject json = new JSONObject();
                    json.put("data", body);
                    ChatDatabase.instance.setChannelPoll(session.sessionTag, session.pollId, json.toString());
                }

                // A missing skey becomes an empty string, which later blocks re-sending the queued
                // answer.
                session.sessionKey = body.optString("skey", "");

                int qid = body.optInt("question_id", -1);
                int aqid = body.optInt("answer_question", -1);
                int aid = body.optInt("answer_option", -1);

                // A previous answer is restored only when question_id and answer_question are
                // equal and positive and answer_option is non-negative. For example, 12/12/0 sets
                // option 0 on question 12, while 12/13/0 or any -1 value changes nothing.
                if (qid > 0 && aqid > 0 && qid == aqid && aid >= 0) {
                    if (session.getQuestion(qid) != null) {
                        session.getQuestion(qid).chosenOption = aid;
                    }
                }

                // The state is set before the queued answer is re-sent and before the runnables
                // are posted, so all of them see state 2.
                session.state = 2;

                try {
                    body.toString();
                }
                catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                try {
                    // A queued answer is re-sent only when a session key arrived and the queued
                    // request's type equals this poll id.
                    if (!session.sessionKey.isEmpty() && session.answerRequest != null && session.answerRequest.type == session.pollId) {
                        session.submitAnswer(session.answerRequest.retryCount, session.answerRequest.position, session.answerRequest.callback);
                    }
                }
                catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                try {
                    // Both runnables go to the same main looper, argument 0 first and then 1, so
                    // they run in that order. Each post has its own try, so a failure on the first
                    // does not stop the second.
                    Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                    Runnable run = new QuizTimeoutRunnable(session, 0);
                    handler.post(run);
                }
                catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                try {
                    Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                    Runnable run = new QuizTimeoutRunnable(session, 1);
                    handler.post(run);
                }
                catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                return;
            }

            case 8: {
                QuizManager manager = (QuizManager) target;

                // Only a manager in state 1 accepts the response. After it has moved to state 2, a
                // late reply changes nothing.
                if (manager.state == 1) {
                    // The pending timer callback is removed first, so it cannot fire after the
                    // quiz data has been applied.
                    manager.handler.removeCallbacks(manager.timerRunnable);

                    JSONObject body = object.optJSONObject("body");

                    if (body.has("data")) {
                        body = body.getJSONObject("data");
                    }

                    manager.sessionKey = body.optString("skey", "");
                    // The field mapping is not one to one by name: lifes goes to selectedOption,
                    // playing to ready and used_lifes to finished. Each defaults to 0 or false
                    // when absent.
                    manager.selectedOption = body.optInt("lifes", 0);
                    manager.ready = body.optBoolean("playing", false);
                    manager.finished = body.optBoolean("used_lifes", false);

                    int qid = body.optInt("question_id", -1);
                    int aqid = body.optInt("answer_question", -1);
                    int aid = body.optInt("answer_option", -1);

                    // The same agreement rule as kind 7 applies, but the restored answer is
                    // written to selectedIndex.
                    if (qid > 0 && aqid > 0 && qid == aqid && aid >= 0) {
                        if (manager.getQuestion(qid) != null) {
                            manager.getQuestion(qid).selectedIndex = aid;
                        }
                    }

                    manager.state = 2;

                    try {
                        body.toString();
                    }
                    catch (Exception e) {
                        AppHelpers.reportException(e);
                    }

                    try {
                        // A queued answer is re-sent only with a non-empty session key and when
                        // its type equals this quiz's id.
                        if (!manager.sessionKey.isEmpty() && manager.pendingAnswer != null && manager.pendingAnswer.type == manager.quizId) {
                            manager.submitAnswer(manager.pendingAnswer.retryCount, manager.pendingAnswer.position, manager.pendingAnswer.callback);
                        }
                    }
                    catch (Exception e) {
                        AppHelpers.reportException(e);
                    }

                    try {
                        // Runnables 1 and 2 are posted in order on the main looper, each guarded
                        // separately.
                        Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                        Runnable run = new QuizTimerRunnable(manager, 1);
                        handler.post(run);
                    }
                    catch (Exception e) {
                        AppHelpers.reportException(e);
                    }

                    try {
                        Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                        Runnable run = new QuizTimerRunnable(manager, 2);
                        handler.post(run);
                    }
                    catch (Exception e) {
                        AppHelpers.reportException(e);
                    }
                }

                return;
            }

            case 9: {
                QuizResultFragment fragment = (QuizResultFragment) target;
                User myUser = (User) payload;
                String user = myUser.nick;

                if (object.get("body").getClass() != JSONObject.class) {
                    return;
                }

                JSONObject body = object.getJSONObject("body");
                // Unlike kind 1, null is passed as the second argument to parseAndStore.
                User otherUser = User.parseAndStore(body, null);

                // Only the name is copied into the caller's User. Avatar and lastUpdate are left
                // as they were in this branch.
                myUser.name = otherUser.getDisplayName();
                myUser.getDisplayName();

                try {
                    // The UI task is posted only while the fragment is attached to an activity
                    // that is not finishing. Any exception from the check or the post is ignored.
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.getActivity().runOnUiThread(new tv.ip.my.chat.fragments.ActionRunnable(15, this));
                    }
                }
                catch (Exception ignored) {}

                return;
            }

            default: {
                // The payload must be a WebChatCommand for every kind that reaches this branch;
                // any other type makes this cast throw ClassCastException.
                WebChatCommand cmd = (WebChatCommand) payload;

                IntEnumHelpers.webChatActionName(cmd.action);
                return;
            }
        }
    }

    @Override
    public final void onError(ApiException error, String responseString, NotificationType notificationType) {
        // Kinds 0, 9 and any unlisted kind have no case here, so their failures are silently
        // ignored.
        switch (kind) {
            case 1: {
                MyUserListActivity activity = (MyUserListActivity) target;
                User fUser = (User) payload;

                // The failure is forwarded to the controller with the User payload and the
                // notification type.
                activity.controller.onRequestError(error, fUser, notificationType);
                return;
            }

            case 2:
            case 3: {
                return;
            }

            case 4: {
                ConversationListFragment2 fragment = (ConversationListFragment2) target;
                Chat canal = (Chat) payload;

                // Without a response body there is nothing to inspect, so the error is dropped.
                if (responseString == null) {
                    return;
                }

                try {
                    // The body must be a JSON array of error objects. Anything else throws
                    // JSONException, which the outer catch prints.
                    JSONArray array = new JSONArray(responseString);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject error2 = array.getJSONObject(i);

                        // Only an entry with field exactly "id" and cause exactly "not found"
                        // locks the group, e.g. [{"field":"id","cause":"not found"}]. The
                        // comparison is case-sensitive, and each matching entry repeats the lock
                        // and the UI task.
                        if (error2.has("field") && error2.has("cause") && error2.getString("cause").equals("not found") && error2.getString("field").equals("id")) {
                            ChatDatabase.instance.lockGroup(canal.chatId);

                            try {
                                // A detached fragment returns a null activity, and the resulting
                                // exception is printed without stopping the loop.
                                fragment.getActivity().runOnUiThread(new UiTaskRunnable(29, this));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            case 5: {
                ConversationListFragment2 fragment = (ConversationListFragment2) target;
                String chatId = (String) payload;

                fragment.controller.requestFile(chatId,  null);
                return;
            }

            case 6: {
                String message = "Falha no envio da notificação.";
                // A null error is treated as code 0.
                int code = error != null? error.code : 0;

                // Code 0 or any 5xx appends a try-again-later line, and 401 or 403 appends a
                // no-permission line. Any other code, such as 404, leaves only the base failure
                // text.
                if (code == 0 || code >= 500) {
                    message += "\n\nTente novamente mais tarde.";
                }
                else if (code == 401 || code == 403) {
                    message += "\n\nVocê não tem permissão para enviar notificações neste canal";
                }

                GroupNotificationClickListener opener = (GroupNotificationClickListener) target;
                Fragment owner = opener.owner;

                if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
                    // The text is shown only while the owner's activity is alive. The owner itself
                    // must be non-null, or this line throws.
                    owner.getActivity().runOnUiThread(new ActionRunnable(this, 17, message));
                }
                return;
            }

            case 7: {
                PollSession session = (PollSession) target;

                try {
                // Parsing and all requirement handling share one try block, so an exception on one
                // entry stops processing of the entries after it.
                if (responseString != null ) {
                    Iterator iterator = PollSession.parseErrors(responseString).iterator();
                    boolean answerModified = false;

                    while (iterator.hasNext()) {
                        Map e = (Map) iterator.next();
                        // Missing keys become empty strings, and null values are replaced right
                        // after, so the comparisons below never receive null.
                        String field = e.containsKey("field")? (String)e.get("field") : "";
                        String cause = e.containsKey("cause")? (String)e.get("cause") : "";
                        String errValue = e.containsKey("value")? (String)e.get("value") : "";

                        if (field == null) {
                            field = "";
                        }

                        if (cause == null) {
                            cause = "";
                        }

                        // Matching ignores case. For example,
                        // {"field":"POLL_ID","cause":"Too-Late"} closes the poll just like the
                        // lower-case form.
                        if (field.equalsIgnoreCase("poll_id") && cause.equalsIgnoreCase("too-late")) {
                            // A too-late answer moves the session to state 2 and posts the same
                            // two runnables as a successful load.
                            session.state = 2;

                            try {
                                Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                                Runnable run = new QuizTimeoutRunnable(session, 0);
                                handler.post(run);
                            }
                            catch (Exception e2) {
                                AppHelpers.reportException(e2);
                            }

                            try {
                                Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                                Runnable run = new QuizTimeoutRunnable(session, 1);
                                handler.post(run);
                            }
                            catch (Exception e2) {
                                AppHelpers.reportException(e2);
                            }
                        }
                        else if ((field.equalsIgnoreCase("location") && cause.equalsIgnoreCase("invalid")) || (field.equalsIgnoreCase("location") && cause.equalsIgnoreCase("required"))) {
                            // An invalid or required location, age or gender adds that criterion
                            // and marks the requirements as changed. Any other field or cause is
                            // skipped.
                            session.requirements.add(TargetingCriterion.LOCATION);
                            answerModified = true;
                        }
                        else if ((field.equalsIgnoreCase("age") && cause.equalsIgnoreCase("invalid")) || (field.equalsIgnoreCase("age") && cause.equalsIgnoreCase("required"))) {
                            session.requirements.add(TargetingCriterion.AGE);
                            answerModified = true;
                        }
                        else if ((field.equalsIgnoreCase("gender") && cause.equalsIgnoreCase("invalid")) || (field.equalsIgnoreCase("gender") && cause.equalsIgnoreCase("required"))) {
                            session.requirements.add(TargetingCriterion.GENDER);
                            answerModified = true;
                        }
                    }

                    // Requirements are rechecked once after the whole list has been read, not once
                    // per entry.
                    if (answerModified) {
                        try {
                            session.checkRequirements();

                            // When nothing is left unmet, status task 0 runs. Otherwise the
                            // session's host, which must be a BaseVideoActivity, receives both the
                            // required and the unmet sets.
                            if (session.unmetRequirements.isEmpty()) {
                                Thread thread = new Thread(new QuizStatusRunnable(this, 0));
                                // Thread.run() executes the runnable on the current thread; no new
                                // thread is started.
                                thread.run();
                            }
                            else {
                                session.unmetRequirements.toString();
                                ((BaseVideoActivity) session.host).updateUserLists(session.requirements, session.unmetRequirements);
                            }
                        }
                        catch (Exception e) {
                            AppHelpers.reportException(e);
                        }
                    }
                }
                }
                catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                // This check is independent of the error list: code 0 or any 5xx runs status task
                // 1 on the current thread, and a null error skips it.
                if (error != null) {
                    try {
                        int code = error.code;

                        if (code == 0 || code >= 500) {
                            Thread thread = new Thread(new QuizStatusRunnable(this, 1));
                            thread.run();
                        }
                    }
                    catch (Exception e) {
                        AppHelpers.reportException(e);
                    }
                }

                return;
            }

            case 8: {
                QuizManager manager = (QuizManager) target;

                // As in onSuccess, the error list is read only while the manager is in state 1.
                if (manager.state == 1) {
                    if (responseString != null) {
                        try {
                            Iterator iterator = QuizManager.parseErrors(responseString).iterator();

                            while (iterator.hasNext()) {
                                Map e = (Map) iterator.next();

                                // Unlike kind 7, missing keys are not defaulted. A null field or
                                // cause throws here, and the outer catch reports it, which ends
                                // the loop.
                                if (((String) e.get("field")).equalsIgnoreCase("quiz_id") && ((String) e.get("cause")).equalsIgnoreCase("too-late")) {
                                    // A too-late quiz answer stops the timer, moves to state 2 and
                                    // clears ready before the listener activity is notified.
                                    manager.handler.removeCallbacks(manager.timerRunnable);
                                    manager.state = 2;
                                    manager.ready = false;

                                    try {
                                        if (manager.listener != null) {
                                            // The listener is cast to BaseVideoActivity. A
                                            // different type throws, and the surrounding catch
                                            // reports it.
                                            BaseVideoActivity activity = (BaseVideoActivity) manager.listener;

                                            if (!activity.isFinishing()) {
                                                activity.runOnUiThread(new RoomActivityTask(activity, 3));
                                            }
                                        }
                                    }
                                    catch (Exception e2) {
                                        AppHelpers.reportException(e2);
                                    }

                                    try {
                                        Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                                        // Runnables 1 and 2 are posted to the main looper in
                                        // order, each guarded separately.
                                        Runnable run = new QuizTimerRunnable(manager, 1);
                                        handler.post(run);
                                    }
                                    catch (Exception e2) {
                                        AppHelpers.reportException(e2);
                                    }

                                    try {
                                        Handler handler = new Handler(ChatController.instance.application.getMainLooper());
                                        Runnable run = new QuizTimerRunnable(manager, 2);
                                        handler.post(run);
                                    }
                                    catch (Exception e2) {
                                        AppHelpers.reportException(e2);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            AppHelpers.reportException(e);
                        }
                    }
                }

                try {
                    // The state is read after the loop, so a too-late entry that already set state
                    // 2 suppresses this server-error path.
                    if (manager.state == 1 && error != null) {
                        int code = error.code;

                        if (code == 0 || code >= 500) {
                            Thread thread = new Thread(new tv.ip.my.chat.fragments.ActionRunnable(10, this));
                            // As above, run() executes on the calling thread instead of starting a
                            // new one.
                            thread.run();
                        }
                    }
                }
                catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                return;
            }

            case 10: {
                WebChatCommand cmd = (WebChatCommand) payload;

                // For kind 10 the failure only triggers the action-name lookup; nothing else
                // changes.
                IntEnumHelpers.webChatActionName(cmd.action);
            }
        }
    }

}
