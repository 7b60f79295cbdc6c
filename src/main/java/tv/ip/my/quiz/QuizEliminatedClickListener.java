/*
 * Handles the buttons of QuizEliminatedFragment, with action choosing the behaviour. Action 0
 * hides the quiz view. Action 1 opens a share chooser with an invite text. Any other value asks
 * the server to spend a life. The life request is sent asynchronously, and its reply reaches
 * QuizResponseCallback in mode 0, which sets quizManager.finished so that later taps return at the
 * finished check.
 */
package tv.ip.my.quiz;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import java.util.regex.Pattern;


import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

public final class QuizEliminatedClickListener implements View.OnClickListener {
    public final int action;
    public final QuizEliminatedFragment fragment;

    public QuizEliminatedClickListener(QuizEliminatedFragment quizEliminatedFragment, int action) {
        this.action = action;
        this.fragment = quizEliminatedFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuizEliminatedFragment quizEliminatedFragment = fragment;
        switch (action) {
            case 0:
                ((BaseVideoActivity) quizEliminatedFragment.listener).hideQuizView();
                return;
            case 1:
                int i2 = QuizEliminatedFragment.initialPosition;
                Resources resources = quizEliminatedFragment.getResources();
                String key = quizEliminatedFragment.quizManager.quizKey;
                // Without a quiz key the invite falls back to the user's own name; if reading it
                // throws, nothing is shared.
                if (key == null) {
                    try {
                        key = ChatController.instance.username;
                    } catch (Exception unused) {
                        return;
                    }
                }
                // The link is the channel_url string with the key appended directly, with no
                // separator added.
                String link = quizEliminatedFragment.getString(R.string.channel_url) + key;
                // The format arguments are passed in this order: own nick, settings user name, app
                // name, key, link.
                String message = String.format(resources.getString(R.string.invite_to_quiz_msg), ChatController.instance.getOwnNick(), ChatController.instance.settings.userInfo.userName, quizEliminatedFragment.getResources().getString(R.string.app_name), key, link);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", message);
                quizEliminatedFragment.startActivity(Intent.createChooser(intent, resources.getString(R.string.share_title)));
                return;
            default:
                QuizManager quizManager = quizEliminatedFragment.quizManager;
                // After a successful life request finished is true, and further taps send nothing.
                if (quizManager.finished) {
                    return;
                }
                QuizResponseCallback quizResponseCallback = new QuizResponseCallback(quizEliminatedFragment, 0);
                androidx.emoji2.text.StateHolder quizAPIClient = quizManager.config;
                String sessionKey = quizManager.sessionKey;
                // No request is built while a on config is set, and the tap then has no effect.
                if (!quizAPIClient.a) {
                    // The session key travels as the skey query parameter, and the URL is b from
                    // config followed by this path.
                    String path = BuilderAppender.append("/quiz/life?skey=", sessionKey);
                    JSONObject jSONObject = new JSONObject();
                    try {
                        // req_id carries the current time in milliseconds; if put throws, the
                        // object is sent without that field.
                        jSONObject.put("req_id", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String json = jSONObject.toString();
                    okhttp3.RequestBody body = okhttp3.RequestBody.create(json, okhttp3.MediaType.parse("application/json; charset=utf-8"));
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url((String) quizAPIClient.b + path);
                    requestBuilder.headers((okhttp3.Headers) quizAPIClient.d_2);
                    requestBuilder.post(body);
                    // The request is tagged with NotificationType.NOTIFICATION_QUIZ, keyed by
                    // Object.class, and that type is what the callback receives as requestType.
                    requestBuilder.tag(Object.class, NotificationType.NOTIFICATION_QUIZ);
                    okhttp3.Request request = requestBuilder.build();
                    request.toString();
                    jSONObject.toString();
                    ((okhttp3.OkHttpClient) quizAPIClient.e_2).newCall(request).enqueue(quizResponseCallback);
                }
                return;
        }
    }
}
