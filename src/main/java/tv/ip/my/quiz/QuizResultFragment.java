/*
 * Result screen shown when a quiz ends. onCreate builds the list adapter and participant list, and
 * requestResult either replays a finish body passed through newInstance or fetches the result with
 * the session key, delivering both to a QuizResponseCallback. onCreate also raises a result
 * notification when a quiz manager is set. onCreateView binds the views and keeps the root and
 * summary hidden until QuizResultRunnable, which holds that callback, fills them from isWinner,
 * prizeLabel and winnerCount. Detaching sets the manager's state to 8.
 */
package tv.ip.my.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListScrollListener;



import java.lang.ref.WeakReference;
import java.util.ArrayList;


import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.activities.ResultCallback;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.UserBase;
import tv.ip.my.util.NotificationType;

public class QuizResultFragment extends QuizBaseFragment {
    public static final int MODE_DEFAULT = 0;
    public Button closeButton;
    /**
     * firstIndex and lastIndex form an inclusive range of adapter positions whose names
     * fillParticipantNames resolves.
     */
    public int firstIndex = 0;
    /**
     * Chooses whether the win view or the lose view is shown, and which winner message is used.
     */
    public boolean isWinner = false;
    public String prizeLabel = "";
    public int lastIndex = 0;
    public SharedListAdapter adapter;
    public ArrayList participants;
    public ListView listView;
    public TextView peopleCountText;
    public View loseView;
    public View rootView;
    public TextView prizeTextView;
    public View simpleWinnerView;
    public View winView;
    /**
     * Number of winners, shown in peopleCountText and used to pick the summary message.
     */
    public int winnerCount = 0;
    public TextView winnerInfoText;

    /**
     * For each position from firstIndex to lastIndex inclusive, fills in a missing display name
     * from the local ChatDatabase, or requests it from the server when it is not cached. The
     * adapter must hold a member at every position in the range. Example: with firstIndex 0 and
     * lastIndex 10, eleven members are checked.
     */
    public static void fillParticipantNames(QuizResultFragment quizResultFragment) {
        for (int i = quizResultFragment.firstIndex; i <= quizResultFragment.lastIndex; i++) {
            UserBase userBase = quizResultFragment.adapter.getGroupMember(i);
            // Members with an empty nick cannot be looked up, so they are skipped.
            if (!userBase.nick.isEmpty()) {
                if (userBase.getDisplayName() == null || userBase.getDisplayName().isEmpty()) {
                    UserBase userByNick = ChatDatabase.instance.getUserByNick(userBase.nick);
                    if (userByNick == null || userByNick.getDisplayName() == null || userByNick.getDisplayName().isEmpty()) {
                        // Not cached locally: ask the server for the user's details
                        ChatController.instance.apiClient.requestUserInfo(userBase.nick, new ResultCallback(quizResultFragment, 9, userBase));
                        // The server answer arrives later through ResultCallback, so this member
                        // is left as it is for now.
                        continue;
                    }
                    userBase.name = userByNick.getDisplayName();
                }
                userBase.getDisplayName();
            }
        }
        // The list is refreshed once, after the whole range, with whatever names were found
        // locally.
        quizResultFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The adapter and list are created before requestResult, because QuizResultRunnable uses
        // both when the result arrives.
        this.adapter = new SharedListAdapter(this);
        this.participants = new ArrayList<>();
        requestResult();
        // The notification is skipped when no quiz manager is set. requestResult makes the same
        // check itself.
        QuizManager quizManager = this.quizManager;
        if (quizManager != null) {
            quizManager.showNotification(new WeakReference(getContext()), getString(R.string.quiz_notification_result_title), getString(R.string.quiz_notification_result_message));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated without attaching it; the fragment manager adds it to the
        // container.
        View view = layoutInflater.inflate(R.layout.fragment_quiz_result, viewGroup, false);
        this.rootView = view.findViewById(R.id.root_View);
        this.simpleWinnerView = view.findViewById(R.id.simple_winner_view);
        this.winView = view.findViewById(R.id.view_win);
        this.loseView = view.findViewById(R.id.view_lose);
        this.prizeTextView = (TextView) view.findViewById(R.id.txt_prize);
        this.winnerInfoText = (TextView) view.findViewById(R.id.txt_winner_info);
        this.closeButton = (Button) view.findViewById(R.id.btn_close2);
        // Root and summary views stay hidden until QuizResultRunnable shows them for a
        // result.
        this.rootView.setVisibility(View.GONE);
        this.simpleWinnerView.setVisibility(View.GONE);
        ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(new QuizClickListener(this, 0));
        this.closeButton.setOnClickListener(new QuizClickListener(this, 1));
        TextView lifeCountText = (TextView) view.findViewById(R.id.life_count_txt);
        this.peopleCountText = (TextView) view.findViewById(R.id.people_count_txt);
        View lifeCountView = view.findViewById(R.id.life_count_view);
        // The quiz manager must be set by the time views are created. Example: a value of 2 shows
        // "2", while 0 or less hides the whole life count view.
        int lifeCount = this.quizManager.selectedOption;
        if (lifeCount > 0) {
            lifeCountText.setText(String.valueOf(lifeCount));
        } else {
            lifeCountView.setVisibility(View.GONE);
        }
        // Stays hidden until QuizResultRunnable action 1 fills it with winnerCount.
        this.peopleCountText.setVisibility(View.GONE);
        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.listView.setAdapter(this.adapter);
        // Refreshes the list in case participants were added before the view existed.
        this.adapter.notifyDataSetChanged();
        this.listView.setOnScrollListener(new ListScrollListener(9, this));
        return view;
    }

    @Override
    public final void onDetach() {
        this.quizManager.state = 8;
        super.onDetach();
    }

    /** The result screen of QuizController, which already holds the finish body. */
    public static QuizResultFragment newInstance(String body) {
        QuizResultFragment fragment = new QuizResultFragment();
        Bundle args = new Bundle();
        // Stored under "body", the key requestResult reads back.
        args.putString("body", body);
        fragment.setArguments(args);
        return fragment;
    }

    public final void requestResult() {
        // Both the replay path and the network path deliver to this one callback.
        QuizResponseCallback quizResponseCallback = new QuizResponseCallback(this, 2);
        // A finish body handed over by newInstance is shown as is, once the views exist.
        final String body = getArguments() != null ? getArguments().getString("body") : null;
        if (body != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                try {
                    // The stored text is wrapped as {"body": ...} so it has the same shape as a
                    // server reply. If the text is not valid JSON, the stack trace is printed and
                    // nothing is shown.
                    quizResponseCallback.onSuccess(new org.json.JSONObject().put("body", new org.json.JSONObject(body)), NotificationType.NOTIFICATION_QUIZ);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            });
            // A replayed body means no server request is made.
            return;
        }
        QuizManager quizManager = this.quizManager;
        if (quizManager == null) {
            return;
        }
        // With no session key there is nothing to ask for, so the host activity closes the quiz
        // instead; any failure while closing is ignored.
        if (quizManager.sessionKey == null || quizManager.sessionKey.isEmpty()) {
            try {
                QuizListener quizListener = this.listener;
                if (quizListener != null) {
                    BaseVideoActivity baseVideoActivity = (BaseVideoActivity) quizListener;
                    baseVideoActivity.closeQuiz();
                    return;
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else {
            long quizId = quizManager.quizId;
            androidx.emoji2.text.StateHolder config = quizManager.config;
            if (!config.a) {
                // Example: quizId 42 with session key k gives the path /quiz/42/result?skey=k,
                // which is appended to the string held in config.
                String path = "/quiz/" + quizId + "/result?skey=" + quizManager.sessionKey;
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(((String) config.b) + path);
                requestBuilder.headers((okhttp3.Headers) config.d_2);
                requestBuilder.method("GET", null);
                // The tag attaches NOTIFICATION_QUIZ to the request under the Object class key, so
                // it can be read back from the call.
                requestBuilder.tag(Object.class, NotificationType.NOTIFICATION_QUIZ);
                okhttp3.Request request = requestBuilder.build();
                request.toString();
                ((okhttp3.OkHttpClient) config.e_2).newCall(request).enqueue(quizResponseCallback);
            }
        }
    }
}
