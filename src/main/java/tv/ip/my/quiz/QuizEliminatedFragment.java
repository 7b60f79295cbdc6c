/*
 * Shows the screen a player sees after being eliminated; QuizTimerRunnable2 builds it when the
 * answer time runs out. onCreate resolves the question from the questionId argument. onCreateView
 * then fills in the remaining lives from quizManager.selectedOption, the player count, a
 * keep-watching button, an invite button and, when a life may be spent, a use-life button with a
 * countdown. The countdown runs as timerRunnable on handler: onCreateView starts it and onDetach
 * cancels it. The buttons share QuizEliminatedClickListener with different actions, and the reply
 * to the life request comes back through QuizResponseCallback in mode 0.
 */
package tv.ip.my.quiz;

import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.util.AppImageView;

public class QuizEliminatedFragment extends QuizBaseFragment {
    public static final int initialPosition = 0;
    public final Handler handler;
    public final ActionRunnable timerRunnable;
    public QuizQuestion question = null;
    /**
     * Countdown length; onCreateView replaces it with lifesTimeoutMillis, raised to at least 5000.
     */
    public int timerDuration = 10000;
    /**
     * Wall-clock time when the countdown starts, set just before timerRunnable is first posted.
     */
    public long startTime = 0;
    public ProgressBar timerProgress;
    public TextView timerText;
    public View useLiveView;
    public View useLiveLockedView;
    public Button useLiveButton;

    public QuizEliminatedFragment() {
        new ArrayList();
        // The handler uses the creating thread's looper. timerRunnable is posted on it and removed
        // in onDetach.
        this.handler = new Handler(Looper.myLooper());
        this.timerRunnable = new ActionRunnable(12, this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments carry questionId. If it is missing or unknown to quizManager, question
        // stays null and the quiz view is hidden. onCreateView reads question only when it is set and
        // selectedOption is above 0.
        BaseBundle arguments = this.getArguments();
        if (arguments != null) {
            int questionId = arguments.getInt("questionId");
            this.question = this.quizManager.getQuestion(questionId);
        }
        if (this.question != null) {
            return;
        }
        // hideQuizView is reached by casting listener to BaseVideoActivity; a null listener or a
        // failed cast is swallowed.
        try {
            ((BaseVideoActivity) this.listener).hideQuizView();
        } catch (Exception unused) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_quiz_eliminated, viewGroup, false);
        TextView lifeCountText = (TextView) view.findViewById(R.id.life_count_txt);
        TextView peopleCountText = (TextView) view.findViewById(R.id.people_count_txt);
        View lifeCountView = view.findViewById(R.id.life_count_view);
        View peopleCountView = view.findViewById(R.id.people_count_view);
        int lifeCount = this.quizManager.selectedOption;
        // With zero or fewer lives left, the life counter is hidden instead of showing a number.
        if (lifeCount > 0) {
            lifeCountText.setText(String.valueOf(lifeCount));
        } else {
            lifeCountView.setVisibility(View.GONE);
        }
        peopleCountText.setText(String.valueOf(this.quizManager.players));
        try {
            QuizManager quizManager = this.quizManager;
            androidx.collection.SimpleArrayMap questions = quizManager.questions;
            int questionCount = 0;
            if (questions != null) {
                questionCount = questions.size();
            }
            // The player count is hidden when quizManager is ready and holds at most one question;
            // a null questions map counts as zero. Any exception leaves the count visible.
            if (quizManager.ready && questionCount <= 1) {
                peopleCountView.setVisibility(View.GONE);
            }
        } catch (Exception unused) {
        }
        View inviteFriendsView = view.findViewById(R.id.invite_friends_view);
        View useLivesView = view.findViewById(R.id.use_lives_view);
        View emptyView = view.findViewById(R.id.empty_view);
        TextView notUseLifeText = (TextView) view.findViewById(R.id.txt_eliminated_not_use_life);
        ((Button) view.findViewById(R.id.keep_watching)).setOnClickListener(new QuizEliminatedClickListener(this, 0));
        ((Button) view.findViewById(R.id.btn_invite)).setOnClickListener(new QuizEliminatedClickListener(this, 1));
        ((AppImageView) view.findViewById(R.id.avatar)).setImageURI(Uri.parse(ChatController.instance.settings.getAvatarUrl(ChatController.instance.getOwnNick())));
        this.timerProgress = (ProgressBar) view.findViewById(R.id.timer_progress);
        this.timerText = (TextView) view.findViewById(R.id.timer_txt);
        this.useLiveView = view.findViewById(R.id.use_live_btn_view);
        this.useLiveLockedView = view.findViewById(R.id.use_live_btn_view_locked);
        this.useLiveButton = (Button) view.findViewById(R.id.use_live_btn);
        // The timeout has a floor of 5000 ms, and the label shows whole seconds plus one. For
        // example, 8000 gives 8000/1000+1 = 9, and 3000 is raised to 5000, which gives 6.
        int max = Math.max(this.quizManager.lifesTimeoutMillis, 5000);
        this.timerDuration = max;
        this.timerText.setText(String.valueOf((max / 1000) + 1));
        // All three panels start hidden. The branch below reveals at most one of them, and with no
        // lives left or no question all three stay hidden.
        useLivesView.setVisibility(View.GONE);
        inviteFriendsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        QuizManager quizManager2 = this.quizManager;
        // The life panel and countdown appear only with selectedOption above 0, lifeAllowed set
        // and not finished. Otherwise, with a known question, empty_view shows the reason.
        if (quizManager2.selectedOption > 0 && this.question != null) {
            if (this.question.lifeAllowed && !quizManager2.finished) {
                useLivesView.setVisibility(View.VISIBLE);
                this.timerProgress.setProgress(0);
                this.startTime = System.currentTimeMillis();
                this.handler.post(this.timerRunnable);
                // Action 2 of the listener sends the spend-a-life request.
                this.useLiveButton.setOnClickListener(new QuizEliminatedClickListener(this, 2));
            } else {
                // This branch is reached only when lifeAllowed is false or finished is true, so
                // one of the two messages is always set. When lifeAllowed is false, its message
                // wins.
                int messageRes;
                if (!this.question.lifeAllowed) {
                    messageRes = R.string.quiz_life_not_allowed_message;
                    notUseLifeText.setText(messageRes);
                } else if (quizManager2.finished) {
                    messageRes = R.string.quiz_life_already_used_message;
                    notUseLifeText.setText(messageRes);
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            ChatController.instance.settings.getClass();
        }
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Removes pending countdown callbacks, so no tick runs after onDetach.
        this.handler.removeCallbacks(this.timerRunnable);
    }
}
