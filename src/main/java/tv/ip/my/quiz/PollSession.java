/*
 * Keeps the client-side state of one live poll and turns poll chat lines and HTTP calls into quiz
 * screens. handleMessage takes lines of the form POLL command json and updates the questions map
 * keyed by id. It drops stale messages by seq, and either shows a QuizQuestionFragment through the
 * host activity or, while state is 1, records what is waiting. handleSession starts a new poll: it
 * collects required criteria, derives age, gender and location from user settings, and posts them
 * only when none is missing. submitAnswer posts a chosen option, and FINISH shuts the client and
 * clears the host's pollSession.
 */
package tv.ip.my.quiz;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlinx.coroutines.AppHelpers;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MatchOrChatResponseHandler;
import tv.ip.my.activities.ResultCallback;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.util.NotificationType;

public final class PollSession {

    // Session state
    public com.google.android.gms.common.api.internal.PollApiClient client;
    /**
     * Declared as QuizFragmentListener but assigned the BaseVideoActivity passed to the
     * constructor; every UI call casts it back to that activity.
     */
    public final QuizFragmentListener host;
    /**
     * PollQuestion objects keyed by their integer id, cleared whenever handleSession accepts a new
     * poll id.
     */
    public final ArrayMap questions;
    /**
     * Whole years derived from the stored birth date, 0 when none is stored; checkRequirements
     * treats 0 as missing.
     */
    public int age;
    /**
     * One of f, m or o, or empty when the profile has no gender.
     */
    public String gender;
    /**
     * JSON array text holding longitude then latitude, or [] when either is unknown.
     */
    public String location;
    /**
     * Starts empty. submitAnswer sends nothing until it is filled, and FINISH passes it to
     * requestMatches.
     */
    public String sessionKey;
    /**
     * handleSession returns at once when the incoming poll_id equals this, so repeated SESSION
     * messages for one poll are ignored.
     */
    public int pollId;
    public int answeredQuestionId;
    /**
     * Highest sequence number accepted so far. QUESTION and RESULT drop a message with a lower
     * seq, while an equal seq passes.
     */
    public int seq;
    /**
     * Set by the first FINISH so later FINISH messages return early.
     */
    public boolean ended;
    public boolean pending;
    /**
     * Arguments of the last submitAnswer call, stored even when no request is sent.
     */
    public QuizRequestArgs answerRequest;
    /**
     * Id of a question received while state was 1, with its arrival time in epoch milliseconds
     * below; both are 0 when nothing is waiting.
     */
    public int questionId;
    public long questionStartTime;
    public final String sessionTag;
    /**
     * Id of a result received while state was 1, kept for later display.
     */
    public int pendingQuestionId;
    /**
     * Display phase: 1 after construction and after each new session, 3 after a question is shown,
     * 5 after a result, 6 after FINISH. QUESTION and RESULT open the fragment only when it is not
     * 1.
     */
    public int state;
    /**
     * Criteria the current poll requires. handleSession only adds to this set and FINISH clears
     * it.
     */
    public final TreeSet requirements;
    /**
     * Required criteria whose demographic value is missing, rebuilt on each checkRequirements
     * call.
     */
    public final TreeSet unmetRequirements;

    /**
     * Turns a response body with an errors array into a list of maps holding field, cause and
     * value strings, each defaulting to empty. Bad or null JSON is reported and returns an empty
     * list, as does a body without errors. Array entries that are not objects are skipped.
     * Example: {"errors":[{"field":"age"}]} gives one map with field age and empty cause and
     * value.
     */
    public static ArrayList parseErrors(String json) {
        ArrayList errors = new ArrayList();

        JSONObject root;
        try {
            root = new JSONObject(json.toString());
        } catch (Exception e) {
            AppHelpers.reportException(e);
            root = null;
        }

        if (root == null) {
            return errors;
        } else {
            JSONArray errorArray = root.optJSONArray("errors");
            if (errorArray == null) {
                return errors;
            } else {
                for (int index = 0; index < errorArray.length(); ++index) {
                    JSONObject errorObject = errorArray.optJSONObject(index);
                    if (errorObject != null) {
                        SimpleArrayMap error = new ArrayMap();
                        error.put("field", errorObject.optString("field", ""));
                        error.put("cause", errorObject.optString("cause", ""));
                        error.put("value", errorObject.optString("value", ""));
                        errors.add(error);
                    }
                }
                return errors;
            }
        }
    }

    /**
     * Starts in state 1 with empty demographics and no poll. The client comes from the shared
     * ChatController; if fetching it throws, the error is reported and client stays null.
     */
    public PollSession(BaseVideoActivity host, String label) {
        this.age = 0;
        this.gender = "";
        this.location = "";
        this.sessionKey = "";
        this.pollId = 0;
        this.answeredQuestionId = 0;
        this.seq = 0;
        this.ended = false;
        this.pending = false;
        this.answerRequest = null;
        this.questionId = 0;
        this.questionStartTime = 0L;
        this.pendingQuestionId = 0;
        this.requirements = new TreeSet();
        this.unmetRequirements = new TreeSet();
        this.host = host;
        this.questions = new ArrayMap();
        try {
            ChatController controller = ChatController.instance;
            this.client = controller.getSignedClient();
        } catch (Exception e) {
            AppHelpers.reportException(e);
        }
        this.state = 1;
        this.sessionTag = label;
    }

    /**
     * Starts tracking a poll from a JSON payload; QUESTION and RESULT also pass their payload here
     * when its poll_id differs. After a new poll id is taken, questions are cleared, state returns
     * to 1, requirements are read and demographics recomputed. The session request is posted only
     * when no required value is missing.
     */
    public void handleSession(String raw) {
        JSONObject root;
        try {
            root = new JSONObject(raw);
        } catch (JSONException e) {
            AppHelpers.reportException(e);
            return;
        }

        /* ====== parse basic ====== */
        int newPoll = root.optInt("poll_id");
        if (this.pollId == newPoll) return;
        this.state = 1;
        // Drops every question of the previous poll before the new one is read.
        SimpleArrayMap questions = this.questions;
        questions.clear();
        this.ended  = false;
        this.pollId = newPoll;

        TargetingCriterion genderCriterion = TargetingCriterion.GENDER;
        TargetingCriterion ageCriterion = TargetingCriterion.AGE;
        TargetingCriterion locationCriterion = TargetingCriterion.LOCATION;
        TreeSet requirements  = this.requirements;

        /* requires list */
        if (root.has("requires")) {
            // Unknown keys are ignored, and the TreeSet keeps each criterion once even if it is
            // listed twice.
            JSONArray arr = root.optJSONArray("requires");
            for (int i = 0; i < arr.length(); i++) {
                String key = arr.optString(i, "");
                switch (key) {
                    case "age":
                        requirements.add(ageCriterion);
                        break;
                    case "gender":
                        requirements.add(genderCriterion);
                        break;
                    case "location":
                        requirements.add(locationCriterion);
                        break;
                }
            }
        }

        /* optional players */
        if (root.has("players")) {
            try {
                root.getInt("players");
            } catch (JSONException e) {
                AppHelpers.reportException(e);
            }
        }

        // answer_question names a question the user already answered and answer_option names its
        // option; a missing answer_question defaults to -1.
        int qId = root.optInt("question_id", 0);
        int seq = root.optInt("seq", 0);
        // Taking seq here lets the QUESTION that carried this payload pass its own seq check,
        // since an equal seq is accepted.
        this.seq = seq;
        int answeredId = root.optInt("answer_question", -1);

        // A payload with a question_id also seeds that question, so QUESTION later finds it in the
        // map and updates it instead of creating a new one.
        if (qId != 0) {
            PollQuestion q = new PollQuestion();
            q.isResult = false;
            int duration = root.optInt("duration", 0);
            // A missing or shorter duration becomes 9000, so the positive check always holds;
            // 12000 stays 12000.
            duration = Math.max(duration, 9000);
            if (duration > 0) q.durationMs = duration;
            q.id   = qId;
            q.seq  = seq;
            q.text = root.optString("text");
            // The user's earlier answer is restored only when answer_question names this same
            // question.
            if (answeredId != 0 && qId == answeredId) {
                q.chosenOption = root.optInt("answer_option", -1);
            }
            q.options.clear();
            // Options are taken in order, with the array position as index; empty strings are kept
            // here, unlike in QUESTION and RESULT.
            JSONArray opts = root.optJSONArray("options");
            if (opts != null) {
                for (int i = 0; i < opts.length(); i++) {
                    PollOption o = new PollOption();
                    o.text  = opts.optString(i);
                    o.index = i;
                    q.options.add(o);
                }
            }
            questions.put(q.id, q);
        }

        /* ====== refresh settings ====== */
        BaseVideoActivity activity = (BaseVideoActivity) host;
        SettingsStore store = activity.controller.settings;
        // A birth date of 0 means none is stored and leaves age at 0.
        long birthDate = store.userInfo.birthDate;
        int age = 0;
        if (birthDate != 0L) {
            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(birthDate);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());

            // The year difference drops by one when this year's birthday has not come yet. For
            // example, a difference of 24 becomes 23 when both fall in the same month and the
            // birth day is 15 while today is the 10th.
            age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (birth.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
                (birth.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                 birth.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }
        this.age = age;

        // Gender normalisation: known letters lower-cased, anything else becomes "o"
        String gender = activity.controller.settings.userInfo.gender;
        String normalized;
        // Null or empty stays empty, which checkRequirements reports as missing when gender is
        // required.
        if (gender != null && !gender.isEmpty()) {
            switch (gender) {
                case "F":
                case "M":
                case "f":
                case "m":
                    normalized = gender.toLowerCase();
                    break;
                default:
                    normalized = "o";
                    break;
            }
        } else {
            normalized = "";
        }

        this.gender = normalized;

        // Location as a JSON array of two coordinates, empty when unknown
        JSONArray coordinates = new JSONArray();
        // Coordinates are added only when location sharing is on and both values are nonzero,
        // longitude first. Longitude 30.5 and latitude 50.4 give [30.5,50.4]; otherwise the text
        // is [], which counts as missing.
        if (store.userInfo.sharingLocation && store.latitude != 0.0) {
            double longitude = store.longitude;
            if (longitude != 0.0) {
                try {
                    coordinates.put(longitude);
                    coordinates.put(store.latitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String location = coordinates.toString();

        this.location = location != null ? location : "";

        /* ====== requirements check ====== */
        checkRequirements();
        // If any required value is missing, the activity gets both sets through updateUserLists
        // and no session request is made.
        TreeSet<TargetingCriterion> missing = unmetRequirements;
        if (!missing.isEmpty()) {
            missing.toString();
            activity.updateUserLists(requirements, missing);
            return;
        }

        /* ====== POST /poll/session with demographics ====== */
        int sendAge = this.age;
        String sendGender = this.gender;
        String sendLocation = this.location;

        // The callback gets the response together with the original raw payload.
        ResultCallback cb = new ResultCallback(this, 7, raw);

        com.google.android.gms.common.api.internal.PollApiClient client = this.client;
        // No request is made when the client is null or FINISH has already shut it down.
        if (client != null && !client.shutDown) {
            // The token goes in the query string and the demographics in the JSON body.
            String endpoint = "/poll/session?mas_token=" + (String) client.masToken;

            JSONObject bodyJson = new JSONObject();
            try {
                // req_id is the current time in milliseconds. A demographic field is sent only for
                // a criterion the poll requires, and location is sent as a JSON array parsed back
                // from its text.
                bodyJson.put("poll_id", newPoll);
                bodyJson.put("req_id", System.currentTimeMillis());
                if (requirements.contains(ageCriterion)) bodyJson.put("age", sendAge);
                if (requirements.contains(genderCriterion)) bodyJson.put("gender", sendGender);
                if (requirements.contains(locationCriterion)) bodyJson.put("location", new JSONArray(sendLocation));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String bodyStr = bodyJson.toString();
            String contentTypeString = "application/json; charset=utf-8";
            okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(bodyStr,
                    okhttp3.MediaType.parse(contentTypeString));

            String url = (String) client.baseUrl + endpoint;
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.headers((okhttp3.Headers) client.headers);
            requestBuilder.post(reqBody);
            Class classType = Object.class;
            // The tag stores the poll notification type under Object.class, so tag(Object.class)
            // on the request reads it back.
            requestBuilder.tag(classType, NotificationType.NOTIFICATION_POLL);
            okhttp3.Request request = requestBuilder.build();

            request.toString();
            bodyJson.toString();
            ((okhttp3.OkHttpClient) client.client).newCall(request).enqueue(cb);
        }
    }

    /**
     * Returns the stored question for an id, or null when the map lacks it. The int key is boxed
     * to Integer, matching how put stores it.
     */
    public PollQuestion getQuestion(int id) {
        SimpleArrayMap questions = this.questions;
        if (questions != null && questions.containsKey(id)) {
            return (PollQuestion) questions.getOrDefault(id, null);
        }
        return null;
    }

    /**
     * Clears any waiting question or result and hides the poll view unless state is 3; exceptions
     * from the activity are reported, not thrown. HIDE calls this directly and FINISH calls it
     * first.
     */
    public void resetState() {
        this.questionId        = 0;
        this.questionStartTime = 0L;
        this.pendingQuestionId = 0;
        try {
            if (this.state != 3) {
                BaseVideoActivity activity = (BaseVideoActivity) this.host;
                activity.hidePollView();
            }
        } catch (Exception e) {
            AppHelpers.reportException(e);
        }
    }

    /**
     * The POLL prefix is matched ignoring case, but the command is matched case-sensitively.
     */
    public void handleMessage(String rawMessage) {
        String[] parts = rawMessage.split(" ");
        // At least three space-separated parts are needed, so POLL HIDE alone is ignored while
        // POLL HIDE x is handled.
        if (parts.length <= 2) return;
        String prefix = parts[0];
        if (!prefix.equalsIgnoreCase("POLL")) return;

        String command = parts[1];
        // The payload is the rest of the line after the prefix, the command and their spaces;
        // spaces inside the JSON are kept.
        String payload = rawMessage.replaceFirst(prefix + " " + command + " ", "");
        SimpleArrayMap questions = this.questions;

        Object host = this.host;
        switch (command) {

        /* ===================── QUESTION ───────────────────── */
        case "QUESTION": {
            JSONObject root;
            try {
                root = new JSONObject(payload);
            } catch (JSONException e) {
                AppHelpers.reportException(e); return;
            }

            /* 1.   автоматический SESSION */
            int embeddedPoll = root.optInt("poll_id", -1);
            // A poll_id different from the current one first starts that poll through
            // handleSession, using the same payload.
            if (embeddedPoll > 0)
                if (this.pollId == 0 || this.pollId != embeddedPoll)
                    handleSession(payload);

            /* 2.   номера вопроса / seq */
            int qId = root.optInt("question_id");
            int seq = root.optInt("seq");
            if (seq < this.seq) return;                                   // устаревшее сообщение

            PollQuestion q = getQuestion(qId);
            if (q != null && q.closed) return;                            // уже показан

            this.answeredQuestionId = qId;
            this.seq = seq;

            /* 3.   (пере)создаём объект вопроса */
            if (q == null) q = new PollQuestion();
            q.isResult = false;
            int duration = root.optInt("duration", 0);
            duration = Math.max(duration, 9000);
            if (duration > 0) q.durationMs = duration;
            q.id   = qId;
            q.seq  = seq;
            q.text = root.optString("text");

            q.options.clear();
            JSONArray opts = root.optJSONArray("options");
            if (opts != null) {
                for (int i = 0; i < opts.length(); i++) {
                    String t = opts.optString(i);
                    // Options stop at the first empty string, so ["A","","C"] keeps only A.
                    if (t.isEmpty()) break;
                    PollOption o = new PollOption();
                    o.text  = t; o.index = i;
                    q.options.add(o);
                }
            }
            questions.put(q.id, q);

            if (root.has("players")) {
                try {
                    root.getInt("players");
                } catch (JSONException e) {
                    AppHelpers.reportException(e);
                }
            }

            /* 4.   показ UI или пометка, что надо показать позже */
            this.questionId        = 0;
            this.questionStartTime = 0L;
            this.pendingQuestionId = 0;

            // Outside state 1 the question opens at once, state becomes 3, and closed makes a
            // repeated QUESTION for it return early. In state 1 only its id and arrival time are
            // kept.
            if (this.state != 1) {
                this.state = 3;
                QuizQuestionFragment frag = QuizQuestionFragment.newInstance(q.id);
                ((BaseVideoActivity)host).showQuizFragment(frag);
                q.closed = true;
            } else {
                this.questionId        = q.id;
                this.questionStartTime = System.currentTimeMillis();
            }
            break;
            }
        /* =================== ── RESULT ─────────────────── */
        case "RESULT": {
            JSONObject root;
            try {
                root = new JSONObject(payload);
            } catch (JSONException e) {
                AppHelpers.reportException(e); return;
            }

            int embeddedPoll = root.optInt("poll_id", -1);
            if (embeddedPoll > 0)
                if (this.pollId == 0 || this.pollId != embeddedPoll)
                    handleSession(payload);

            int qId = root.optInt("question_id");
            // A result for an unknown question gets a new PollQuestion; for a known one the user's
            // earlier choice carries over.
            PollQuestion q = getQuestion(qId);
            int chosen;

            if (q != null) {
                chosen = q.chosenOption;
            } else {
                q = new PollQuestion();
                chosen = -1;
            }

            if (q.resultsShown) return;                     // дубль
            int seq = root.optInt("seq");
            if (seq < this.seq) return;                     // старый результат

            this.seq = seq;
            q.isResult     = true;
            q.id           = qId;
            q.seq          = seq;
            q.text         = root.optString("text");
            q.chosenOption = chosen;

            JSONArray opts  = root.optJSONArray("options");
            JSONArray stats = root.optJSONArray("stats");
            q.options.clear();

            // Without both options and stats the result keeps an empty option list.
            if (opts != null && stats != null) {
                // total sums every stats entry, including entries past the last kept option.
                int total = 0;
                for (int i = 0; i < stats.length(); i++)
                    total += stats.optInt(i, 0);

                for (int i = 0; i < opts.length(); i++) {
                    String t = opts.optString(i);
                    if (t.isEmpty()) break;
                    PollOption o = new PollOption();
                    o.text  = t;
                    o.votes = stats.optInt(i);
                    o.index = i;
                    // Share of votes truncated to a whole percent: 3 of 8 votes gives 37.5, stored
                    // as 37, so the percents can add up to less than 100.
                    o.percent = (int) (((float)o.votes / total) * 100.0F);
                    q.options.add(o);
                }
            }
            questions.put(q.id, q);

            if (root.has("players")) {
                try {
                    root.getInt("players");
                } catch (JSONException e) {
                    AppHelpers.reportException(e);
                }
            }

            this.questionId        = 0;
            this.questionStartTime = 0L;
            this.pendingQuestionId = 0;

            // Same display rule as QUESTION, with state 5. resultsShown blocks duplicates, and
            // pendingQuestionId holds the result while state is 1.
            if (this.state != 1) {
                this.state = 5;
                QuizQuestionFragment frag = QuizQuestionFragment.newInstance(q.id);
                ((BaseVideoActivity)host).showQuizFragment(frag);
                q.resultsShown = true;
            } else {
                this.pendingQuestionId = q.id;
            }
            break;
            }
        /* ====================── FINISH ────────────────────── */
        case "FINISH": {
            // The view is hidden and waiting items cleared before parsing, so even a FINISH with
            // bad JSON does this much.
            resetState();

            JSONObject root;
            try { root = new JSONObject(payload); }
            catch (JSONException e) { AppHelpers.reportException(e); return; }

            // A differing poll_id is only recorded here; no session is started.
            int embeddedPoll = root.optInt("poll_id", -1);
            if (embeddedPoll > 0)
                if (this.pollId == 0 || this.pollId != embeddedPoll)
                    this.pollId = embeddedPoll;

            // Only the first FINISH runs the teardown below.
            if (this.ended) return;
            this.ended = true;

            this.questionId        = 0;
            this.questionStartTime = 0L;
            this.pendingQuestionId = 0;

            // Clearing both sets lets the next poll start with only its own requirements.
            this.requirements.clear();
            this.unmetRequirements.clear();

            try {
                // The session key goes to requestMatches with a fresh handler. A failure there is
                // reported and does not stop the teardown.
                String key = this.sessionKey;
                BaseVideoActivity act = (BaseVideoActivity) host;

                try {
                    act.controller.getSignedClient().requestMatches(key, new MatchOrChatResponseHandler(act, key, 0L, 0));
                } catch (Exception e) {
                    AppHelpers.reportException(e);
                }

                // The teardown acts on the activity's current pollSession, which need not be this
                // object. That session's questions are cleared, its state becomes 6, and the
                // activity drops the reference.
                PollSession session = act.pollSession;
                if (session != null) {
                    session.questions.clear();
                    session.state = 6;

                    try {
                        com.google.android.gms.common.api.internal.PollApiClient client = session.client;
                        // Setting shutDown first makes handleSession and submitAnswer skip any
                        // later request on this client. The runnable then runs on its own single
                        // thread, and shutdown() lets it finish while refusing new tasks.
                        if (!client.shutDown) {
                            client.shutDown = true;
                            java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new ActionRunnable(9, client));
                            executor.shutdown();
                        }
                    } catch (Exception e) {
                        AppHelpers.reportException(e);
                    }

                    act.pollSession = null;
                }
            } catch (Exception e) {
                AppHelpers.reportException(e);
            }

            break;
            }

        /* ====================── START / SESSION ────────────── */
        case "SESSION":
        // SESSION and START share handleSession, which ignores a poll id already in use.
        case "START":
            handleSession(payload);
            break;

        /* ====================── HIDE ────────────────────────── */
        case "HIDE":
            // HIDE only clears waiting items and hides the view; stored questions and seq remain.
            resetState();
            break;

        default:
            break;
        }
    }

    /**
     * Records the answer arguments with the current poll id, then posts question_id, option and a
     * millisecond req_id to /poll/answer, with the session key in the query. Nothing is sent while
     * sessionKey is null or empty or after the client is shut down. The handler receives the
     * response along with the question, option and caller's callback.
     */
    public void submitAnswer(int questionId, int option, androidx.core.content.res.ApiCallback callback) {
        this.answerRequest = new QuizRequestArgs(this.pollId, questionId, option, callback, this);
        String sessionKey = this.sessionKey;

        if (sessionKey != null && !sessionKey.isEmpty()) {
            String skey = this.sessionKey;
            QuizRequestCallback handler = new QuizRequestCallback(questionId, option, 0, callback, this);

            com.google.android.gms.common.api.internal.PollApiClient client = this.client;
            if (!client.shutDown) {
                String url = BuilderAppender.concat("/poll/answer?skey=", skey);
                JSONObject json = new JSONObject();

                try {
                    json.put("question_id", questionId);
                    json.put("option", option);
                    json.put("req_id", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String body = json.toString();
                okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body,
                        okhttp3.MediaType.parse("application/json; charset=utf-8"));

                String fullUrl = (String) client.baseUrl + url;
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(fullUrl);
                requestBuilder.headers((okhttp3.Headers) client.headers);
                requestBuilder.post(requestBody);
                requestBuilder.tag(Object.class, NotificationType.NOTIFICATION_POLL);
                okhttp3.Request request = requestBuilder.build();
                request.toString();
                json.toString();
                okhttp3.OkHttpClient call = (okhttp3.OkHttpClient) client.client;
                call.newCall(request).enqueue(handler);
            }
        }
    }

    /**
     * Posts a high-priority notification that opens the app's launch activity, but only while the
     * host activity is not resumed.
     */
    public void showNotification(WeakReference contextRef, String title, String message) {
        BaseVideoActivity act = (BaseVideoActivity) this.host;
        if (act.isResumed) return;

        Intent launchIntent = ((Context) contextRef.get())
                .getPackageManager()
                .getLaunchIntentForPackage("tv.ip.box");

        // A random request code keeps each PendingIntent distinct from earlier ones. From API
        // level S a mutability flag must be given explicitly.
        Random rnd = new Random();
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }

        PendingIntent pi = PendingIntent.getActivity((Context) contextRef.get(), rnd.nextInt(), launchIntent, flags);
        NotificationManager nm = (NotificationManager) ((Context) contextRef.get()).getSystemService("notification");

        // From API level O a notification needs a channel; creating the same channel id again does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = ((Context) contextRef.get()).getString(R.string.quiz_notification_channel);
            NotificationChannel channel = new NotificationChannel("poll_notification_channel", channelName, NotificationManager.IMPORTANCE_HIGH);

            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder((Context) contextRef.get(), "poll_notification_channel");
        builder.setSmallIcon(R.drawable.ic_logo_white_36dp);
        Context ctx = (Context) contextRef.get();
        int color = ContextCompat.getColor(ctx, R.color.listTitleColor);
        builder.setColor(color);

        builder.setAutoCancel(true);
        builder.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL);
        builder.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentTitle(title);
        builder.setCategory("event");
        builder.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL);
        builder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pi);
        builder.setContentText(message);

        // Without a NotificationManager nothing is shown.
        if (nm == null) {
            return;
        }
        try {
            // The id comes from sessionTag, so a later notification with the same tag replaces the
            // earlier one; errors from notify are dropped.
            nm.notify(this.sessionTag.hashCode(), builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds unmetRequirements from the required criteria: age 0, empty gender, or location that
     * is empty or [] each count as missing. If any is missing, the activity is told through
     * updateUserLists. With no requirements the unmet set stays empty.
     */
    public void checkRequirements() {
        this.unmetRequirements.clear();
        TreeSet requirements = this.requirements;
        TreeSet unmet = this.unmetRequirements;
        if (!requirements.isEmpty()) {
            requirements.toString();
            TargetingCriterion age = TargetingCriterion.AGE;
            if (requirements.contains(age) && this.age == 0) {
                unmet.add(age);
            }
            TargetingCriterion gender = TargetingCriterion.GENDER;
            if (requirements.contains(gender) && this.gender.isEmpty()) {
                unmet.add(gender);
            }
            TargetingCriterion location = TargetingCriterion.LOCATION;
            if (requirements.contains(location)) {
                String loc = this.location;
                if (loc.isEmpty() || this.location.equals("[]")) {
                    unmet.add(location);
                }
            }
            if (!unmet.isEmpty()) {
                unmet.toString();
                BaseVideoActivity act = (BaseVideoActivity) this.host;
                act.updateUserLists(requirements, unmet);
            }
        }
    }
}
