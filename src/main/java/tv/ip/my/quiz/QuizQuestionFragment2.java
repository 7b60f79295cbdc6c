/*
 * Shows one quiz question, either as a countdown with answer buttons or, once the question is
 * marked answered, as a result screen with one vote bar per option. onCreate looks the question up
 * in quizManager by the position stored in the arguments, and closes the quiz through the listener
 * if none is found. onCreateView builds the screen by branching on question.hasAnswered and
 * quizManager.ready. The countdown posts timerRunnable on this fragment's handler, and onDetach
 * removes it. The result path can set quizManager.ready to false, set quizManager.state to 6 and
 * post a QuizTimerRunnable2 with action 2 after 5000 ms.
 */
package tv.ip.my.quiz;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;

public class QuizQuestionFragment2 extends QuizBaseFragment {
    public QuizQuestion question = null;
    /**
     * Bound to the looper of the thread that constructs the fragment, so timerRunnable runs on
     * that thread.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    /**
     * A single shared instance, so onDetach can remove exactly the callback that onCreateView
     * posted.
     */
    public final QuizTimerRunnable2 timerRunnable = new QuizTimerRunnable2(this, 0);
    /**
     * Default countdown length in milliseconds and also its floor, because onCreateView takes the
     * larger of this and the question's timerDuration.
     */
    protected static final int TIMEFRAME = 9000;
    public int timeLimit = TIMEFRAME;
    /**
     * Wall-clock milliseconds taken just before the timer is posted; it stays 0 when no countdown
     * ran.
     */
    public long startTime = 0;
    public boolean isAnswered = false;
    public View noInternetView;
    public TextView questionTxt;
    /**
     * Cleared before each rebuild, so a recreated view does not carry buttons over from an earlier
     * one.
     */
    public final ArrayList<Button> answerButtons = new ArrayList<>();
    public LinearLayout answerView;
    public TextView eliminatedLabel;
    public TextView noInternetLabel;
    public TextView timeOverLabel;
    public TextView correctLabel;
    public TextView incorrectLabel;
    public TextView notAnsweredLabel;
    public View timerView;
    public ProgressBar timerProgress;
    public View timerProgressBg;
    public TextView timerTxt;

    /**
     * The position is stored as "questionId" and onCreate uses it to look up the question.
     */
    public static QuizQuestionFragment2 newInstance(int position) {
        QuizQuestionFragment2 f = new QuizQuestionFragment2();

        Bundle args = new Bundle();
        // onCreate reads this same key, so a mismatch would leave question null and close the
        // quiz.
        args.putInt("questionId", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there are no arguments, question stays null and the quiz is closed below.
        BaseBundle args = this.getArguments();

        if (args != null) {
            int questionId = args.getInt("questionId");
            question = quizManager.getQuestion(questionId);
        }

        // A null listener or one that is not a BaseVideoActivity throws here, and the exception is
        // dropped. onCreateView then skips every question-specific view, because that block is
        // guarded by question != null.
        if (question == null) {
            try {
                ((BaseVideoActivity)listener).closeQuiz();
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public final View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        // Populate the UI
        TextView lifeCountTxt = view.findViewById(R.id.life_count_txt);
        TextView peopleCountTxt = view.findViewById(R.id.people_count_txt);
        TextView questionNumberTxt = view.findViewById(R.id.question_number);
        View lifeCountView = view.findViewById(R.id.life_count_view);
        View peopleCountView = view.findViewById(R.id.people_count_view);
        View questionNumberView = view.findViewById(R.id.question_number_view);
        // The number view is hidden by default and shown again only when the question's
        // answerCount is positive.
        questionNumberView.setVisibility(View.GONE);

        // show the life count if there is one, otherwise hide the View
        if (quizManager.selectedOption > 0) {
            lifeCountTxt.setText(String.valueOf(quizManager.selectedOption));
        }
        else {
            lifeCountView.setVisibility(View.GONE);
        }

        peopleCountTxt.setText(String.valueOf(quizManager.players));

        // set question text
        questionTxt = view.findViewById(R.id.question_txt);

        // answer buttons holder
        answerView = view.findViewById(R.id.answer_view);

        // labels
        timeOverLabel = view.findViewById(R.id.time_over_label);
        correctLabel = view.findViewById(R.id.correct_label);
        incorrectLabel = view.findViewById(R.id.incorrect_label);
        notAnsweredLabel = view.findViewById(R.id.not_answered_label);
        eliminatedLabel = view.findViewById(R.id.eliminated_label);
        noInternetLabel = view.findViewById(R.id.no_internet_label);
        noInternetView = view.findViewById(R.id.no_internet_view);

        Button noInternetButton = view.findViewById(R.id.btn_no_internet_close);
        // Action 0 is used for the no-internet close button. The answer buttons below use action
        // 1.
        noInternetButton.setOnClickListener(new QuizAnswerClickListener(this, 0));

        // timer
        timerView = view.findViewById(R.id.timer_view);
        timerProgress = view.findViewById(R.id.timer_progress);
        timerProgressBg = view.findViewById(R.id.timer_progress_bg);
        timerTxt = view.findViewById(R.id.timer_txt);
        timerTxt.setVisibility(View.GONE);

        // eliminated
        TextView eliminatedTxt = view.findViewById(R.id.eliminated_txt);

        try {
            androidx.collection.SimpleArrayMap questions = quizManager.questions;
            // A null questions map counts as 0, so with ready set the people count is hidden in
            // that case as well.
            int count = questions != null ? questions.size() : 0;
            if (quizManager.ready && count <= 1) {
                peopleCountView.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            // ignore
        }

        if (question != null) {

            // answerCount is shown as the question number, and a value of exactly 1 also hides the
            // people count.
            if (question.answerCount > 0) {
                questionNumberTxt.setText(String.valueOf(question.answerCount));
                questionNumberView.setVisibility(View.VISIBLE);

                if (question.answerCount <= 1) {
                    peopleCountView.setVisibility(View.GONE);
                }
            }


            questionTxt.setText(question.hint);

            if (!quizManager.ready) {
                eliminatedTxt.setVisibility(View.VISIBLE);
            }

            // getContext is null when the fragment is not attached; the view is then returned with
            // only the header filled in and no timer or options.
            Context cc = getContext();
            if (cc != null)
            {
                // A question (not its result) runs the countdown. Otherwise this build shows the
                // result.
                if (!question.hasAnswered) {
                    // For example, a timerDuration of 5000 gives 9000 and one of 15000 gives
                    // 15000.
                    timeLimit = Math.max(question.timerDuration, 9000);

                    // reset progress
                    timerTxt.setText(String.valueOf(timeLimit/1000+1));
                    timerProgress.setProgress(0);

                    startTime = System.currentTimeMillis();
                    // startTime is set before the runnable is posted. onDetach removes the runnable
                    // again.
                    handler.post(timerRunnable);

                    timerView.setVisibility(View.VISIBLE);

                    // animate
                    try {
                        final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                        // In power-save mode the color animation is skipped and the countdown runs
                        // without it.
                        if (!pm.isPowerSaveMode()) {
                            final int DEF_NONE = 0xFF1CCA86;
                            final int DEF_WARNING = 0xFFFF7E0A;
                            final int DEF_DANGER = 0xFFF95353;
                            // ArgbEvaluator blends through the three colors across the whole
                            // timeLimit, so the middle color is reached at half the limit.
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), DEF_NONE, DEF_WARNING, DEF_DANGER);
                            colorAnimation.setDuration(timeLimit);
                            colorAnimation.addUpdateListener(new com.google.android.material.appbar.AnimationUpdateListener(4, this));
                            colorAnimation.start();
                        }
                    }
                    catch (Exception e) {
                        // A failure here only loses the animation; the timer is already posted and
                        // the buttons are still built below.
                        kotlinx.coroutines.AppHelpers.reportException(e);
                    }

                    // create buttons
                    answerButtons.clear();
                    for (QuizAnswer answer:question.options) {
                        answerButtons.add(kotlinx.coroutines.AppHelpers.createAnswerButton(answer.id, cc, answer.text));
                    }

                    // add buttons
                    for (Button answerButton : answerButtons)
                    {
                        answerView.addView(answerButton);
                        // When ready, each button gets an action-1 click listener; otherwise it is
                        // disabled, so it is shown but cannot be pressed.
                        if (quizManager.ready) {
                            answerButton.setOnClickListener(new QuizAnswerClickListener(this, 1));
                        }
                        else {
                            answerButton.setEnabled(false);
                        }
                    }

                    quizManager.showNotification(new WeakReference<>(getContext()),
                            getString(R.string.quiz_notification_question_title),
                            question.hint);
                }
                else {
                    View v;

                    // check if answer is correct
                    if (quizManager.ready) {
                        // Counts as not answered when the manager's stored copy has no selection
                        // and no pending answer has a retryCount equal to this question's id.
                        if (quizManager.getQuestion(question.id).selectedIndex < 0
                                && (quizManager.pendingAnswer == null || quizManager.pendingAnswer.retryCount != question.id))
                        {
                            notAnsweredLabel.setVisibility(View.VISIBLE);
                            quizManager.ready = false; // disable clicks

                            // wait to switch
                            quizManager.state = 6;

                            Handler delayHandler = new Handler(Looper.myLooper());
                            delayHandler.postDelayed(new QuizTimerRunnable2(this, 2), 5000);
                            v = null;
                        }
                        else if (question.selectedIndex < 0) {
                            noInternetView.setVisibility(View.VISIBLE);
                            noInternetLabel.setVisibility(View.VISIBLE);
                            quizManager.ready = false;
                            v = null;
                        }
                        else if (question.selectedIndex == question.correctIndex) {
                            v = correctLabel;
                        }
                        else {
                            // A wrong answer shows the incorrect label and schedules the same 5000
                            // ms switch as the not-answered case.
                            v = incorrectLabel;
                            quizManager.ready = false; // disable clicks

                            // wait to switch
                            quizManager.state = 6;

                            Handler delayHandler = new Handler(Looper.myLooper());
                            delayHandler.postDelayed(new QuizTimerRunnable2(this, 2), 5000);
                        }
                    }
                    else {
                        // When quizManager is not ready, only the eliminated label is shown.
                        v = eliminatedLabel;
                    }

                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }

                    // create buttons
                    for (QuizAnswer answer:question.options) {

                        TextView answerTxt;
                        TextView countTxt;
                        ProgressBar progressBar;

                        ViewGroup vg = answerView;
                        String ansTxt = answer.text;
                        String voteTxt = String.valueOf(answer.votes);
                        int ansProgress = answer.position;
                        // Green when the answer is marked selected, grey otherwise; red can
                        // replace grey below.
                        int ansBackground = answer.selected ? R.drawable.quiz_response_percent_green_background :
                                R.drawable.quiz_response_percent_grey_background;

                        int answerId = answer.id;
                        // Takes the manager's selectedIndex if it is not negative, else the
                        // pending answer's position when its retryCount equals this question's id,
                        // else -1.
                        int selectedId = (quizManager.getQuestion(question.id).selectedIndex >= 0) ? quizManager.getQuestion(question.id).selectedIndex :
                                (quizManager.pendingAnswer != null && quizManager.pendingAnswer.retryCount == question.id) ? quizManager.pendingAnswer.position : -1;
                        boolean ok = (answerId == selectedId);

                        // create answer view from XML
                        v = View.inflate(cc, R.layout.quiz_response, null);

                        float density = cc.getResources().getDisplayMetrics().density;
                        LinearLayout.LayoutParams isc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The sides get 16 dp and the top and bottom 8 dp; at density 2 that is 32
                        // px and 16 px.
                        isc.leftMargin = isc.rightMargin = (int) (16 * density);
                        isc.topMargin = isc.bottomMargin = (int) (8 * density);

                        v.setLayoutParams(isc);

                        // get references
                        answerTxt = v.findViewById(R.id.answer_txt);
                        countTxt = v.findViewById(R.id.count_txt);
                        progressBar = v.findViewById(R.id.progress);

                        // populate view
                        answerTxt.setText(ansTxt);
                        countTxt.setText(voteTxt);

                        // minimum is 20%
                        double barWidth = 20 + (ansProgress * 0.8);
                        progressBar.setProgress((int) barWidth);

                        int ansB = ansBackground;
                        // The user's pick turns red only when it is not the option marked
                        // selected; a selected option stays green.
                        if (ok && !answer.selected) {
                            ansB = R.drawable.quiz_response_percent_red_background;
                        }

                        progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(cc, ansB));

                        // add view
                        vg.addView(v);
                    }

                    quizManager.showNotification(new WeakReference<>(getContext()),
                            getString(R.string.quiz_notification_question_result_title),
                            question.hint);
                }
            }
        }

        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Only the countdown callback is removed. The 5000 ms switch runnables are posted on their
        // own Handlers and are not affected.
        handler.removeCallbacks(timerRunnable);
    }

    public QuizQuestionFragment2() {
        // creates a handler that is not kept
        new Handler(Looper.myLooper());
    }
}
