package tv.ip.my.quiz;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import java.util.regex.Pattern;

import okhttp3.f0;
import okhttp3.k0;
import okhttp3.m0;
import okhttp3.o0;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

/**
 * Shared click handler for the eliminated screen's buttons. Action 0 is keep watching, 1 is
 * invite, and any other value requests a life.
 */
public final class QuizEliminatedClickListener implements View.OnClickListener {
    public final int action;
    public final QuizEliminatedFragment fragment;

    public QuizEliminatedClickListener(QuizEliminatedFragment quizEliminatedFragment, int action) {
        this.action = action;
        this.fragment = quizEliminatedFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = action;
        QuizEliminatedFragment quizEliminatedFragment = fragment;
        switch (i) {
            case 0:
                ((BaseVideoActivity) quizEliminatedFragment.listener).hideQuizView();
                return;
            case 1:
                int i2 = QuizEliminatedFragment.initialPosition;
                Resources resources = quizEliminatedFragment.w0();
                String str = quizEliminatedFragment.quizManager.quizKey;
                // With no quiz key the chat username is used instead. If reading it throws, the
                // click does nothing.
                if (str == null) {
                    try {
                        str = ChatController.instance.username;
                    } catch (Exception unused) {
                        return;
                    }
                }
                // The invite link is the channel URL with the key or username appended.
                String concat = quizEliminatedFragment.z0(R.string.channel_url) + str;
                // Arguments go in this order: server, display name, app name, key, link. The
                // invite_to_quiz_msg resource must use them in that order.
                String format = String.format(resources.getString(R.string.invite_to_quiz_msg), ChatController.instance.getCurrentServer(), ChatController.instance.settings.profile.displayName, quizEliminatedFragment.w0().getString(R.string.app_name), str, concat);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", format);
                quizEliminatedFragment.g1(Intent.createChooser(intent, resources.getString(R.string.share_title)));
                return;
            default:
                QuizManager quizManager = quizEliminatedFragment.quizManager;
                // finished is set after a successful life response, so later taps send no request.
                if (quizManager.finished) {
                    return;
                }
                QuizResponseCallback quizResponseCallback = new QuizResponseCallback(quizEliminatedFragment, 0);
                androidx.emoji2.text.u quizAPIClient = quizManager.quizApiClient;
                String str2 = quizManager.sessionKey;
                if (!quizAPIClient.a) {
                    // The session key is passed in the query string; the client's base URL is
                    // prefixed when the request is built.
                    String str3 = BuilderAppender.append("/quiz/life?skey=", str2);
                    JSONObject jSONObject = new JSONObject();
                    try {
                        // req_id is the current time in milliseconds. A JSONException is only
                        // logged, and the request is still sent.
                        jSONObject.put("req_id", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jSONObject2 = jSONObject.toString();
                    Pattern pattern = f0.d;
                    o0 body = com.google.android.gms.common.internal.i.i(jSONObject2, com.google.firebase.heartbeatinfo.d.u("application/json; charset=utf-8"));
                    m0 e2 = new m0();
                    e2.h((String) quizAPIClient.b + str3);
                    e2.c((okhttp3.b0) quizAPIClient.d_2);
                    e2.e(body);
                    e2.g(Object.class, NotificationType.NOTIFICATION_QUIZ);
                    com.google.firebase.crashlytics.internal.persistence.b_2 request = e2.a();
                    request.toString();
                    jSONObject.toString();
                    ((k0) quizAPIClient.e_2).c(request).e(quizResponseCallback);
                }
                return;
        }
    }
}
