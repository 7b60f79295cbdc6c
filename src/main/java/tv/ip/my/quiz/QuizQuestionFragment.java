/*
 * Shows one poll question inside the quiz view, either as a timed question with answer buttons or
 * as a result list with each option's share of the votes. onCreate looks the question up by the id
 * stored in the arguments and asks the host to close the quiz view when none is found.
 * onCreateView then builds the layout for that kind of question. In the timed case a handler runs
 * updateRunnable against startTime, a color animation runs over the countdown and a question
 * notification is requested. In the result case the option votes are summed into the people
 * counter.
 */
package tv.ip.my.quiz;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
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
import tv.ip.my.activities.HostActivity;
import tv.ip.my.chat.fragments.ActionRunnable;

public class QuizQuestionFragment extends QuizFragment {
    /**
     * Countdown length in ms; replaced by the question's durationMs when a timed question is
     * shown.
     */
    public int timeoutMillis = 10000;
    /**
     * Start of the countdown in epoch milliseconds; 0 until onCreateView starts the timer.
     */
    public long startTime = 0;
    public PollQuestion question = null;
    public View timerView;
    public ProgressBar timerProgress;
    public View timerProgressBg;
    public TextView timerText;
    public TextView questionText;
    public LinearLayout answerView;
    public TextView timeOverLabel;
    public TextView resultLabel;
    /**
     * Cleared and refilled each time the view of a timed question is built.
     */
    public final ArrayList<Button> answerButtons = new ArrayList<>();
    public boolean answerLocked = false;
    public final Handler handler = new Handler(Looper.myLooper());
    /**
     * ActionRunnable of kind 8 that refers back to this fragment; it is posted to handler when the
     * timer starts.
     */
    public final ActionRunnable updateRunnable = new ActionRunnable(8, this);

    public QuizQuestionFragment() {
    }

    /**
     * The question id travels in the argument bundle under "questionId", and onCreate reads it back from
     * there.
     */
    public static QuizQuestionFragment newInstance(int questionId) {
        QuizQuestionFragment fragment = new QuizQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("questionId", questionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or with an unknown id, question stays null and the host is asked to
        // close the quiz view; errors from that call are ignored.
        if (this.getArguments() != null) {
            int questionId = this.getArguments().getInt("questionId");
            this.question = this.interactionHelper.getQuestion(questionId);
        }

        if(question == null) {
            try {
                ((HostActivity)listener).closeQuizView();
            } catch (Exception ignored) { }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);
        View lifeCountView = view.findViewById(R.id.life_count_view);
        TextView peopleCountText = view.findViewById(R.id.people_count_txt);
        TextView countText = view.findViewById(R.id.question_number);
        View peopleCountView = view.findViewById(R.id.people_count_view);
        View countView = view.findViewById(R.id.question_number_view);
        // All three counters start hidden and are revealed only by the branches below.
        countView.setVisibility(View.GONE);
        lifeCountView.setVisibility(View.GONE);
        peopleCountView.setVisibility(View.GONE);
        questionText = view.findViewById(R.id.question_txt);
        answerView = view.findViewById(R.id.answer_view);
        timeOverLabel = view.findViewById(R.id.time_over_label);
        resultLabel = view.findViewById(R.id.result_label);
        timerView = view.findViewById(R.id.timer_view);
        timerProgress = view.findViewById(R.id.timer_progress);
        timerProgressBg = view.findViewById(R.id.timer_progress_bg);
        timerText = view.findViewById(R.id.timer_txt);
        timerText.setVisibility(View.GONE);
        // Without a question, the inflated layout is returned unfilled.
        if(question != null) {
            // The question number is shown only when seq is positive.
            if (question.seq > 0) {
                countText.setText(String.valueOf(question.seq));
                countView.setVisibility(View.VISIBLE);
                if (question.seq <= 1) {
                    peopleCountView.setVisibility(View.GONE);
                }
            }
            questionText.setText(question.text);
            Context context = getContext();
            // Nothing is filled in while the fragment has no context.
            if (context != null) {
                if (!question.isResult) {
                    timeoutMillis = question.durationMs;
                    // The label adds one second after integer division, so both 9000 ms and 9500
                    // ms show 10.
                    timerText.setText(String.valueOf(timeoutMillis / 1000 + 1));
                    timerProgress.setProgress(0);
                    // startTime and the posted update drive the countdown. Updates stop only when
                    // onDetach removes the runnable.
                    startTime = System.currentTimeMillis();
                    handler.post(updateRunnable);
                    timerView.setVisibility(View.VISIBLE);
                    try {
                        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                        // The color animation runs only when power saving is off and moves from
                        // colorFrom through colorMid to colorTo over the whole countdown. Any
                        // failure, such as a missing activity, is reported rather than thrown.
                        if (!pm.isPowerSaveMode()) {
                            int colorFrom = 0xFF1CCA86;
                            int colorMid = 0xFFFF7E0A;
                            int colorTo = 0xFFF95353;
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                                    colorFrom, colorMid, colorTo);
                            colorAnimation.setDuration(timeoutMillis);
                            colorAnimation.addUpdateListener(animator -> timerView.setBackgroundColor((int) animator.getAnimatedValue()));
                            colorAnimation.start();
                        }
                    } catch (Exception e) {
                        kotlinx.coroutines.AppHelpers.reportException(e);
                    }
                    // Buttons are built for every option first, and only then added and wired,
                    // each with a kind-0 OptionClickListener bound to this fragment.
                    answerButtons.clear();
                    for (PollOption option : (ArrayList<PollOption>) question.options) {
                        Button button = kotlinx.coroutines.AppHelpers.createAnswerButton(option.index, context, option.text);
                        answerButtons.add(button);
                    }
                    for (Button button : answerButtons) {
                        answerView.addView(button);
                        button.setOnClickListener(new OptionClickListener(0, this));
                    }
                   interactionHelper.showNotification(new WeakReference<>(getContext()),  getString(R.string.quiz_notification_question_title), question.text );
                } else {
                    // votes totals the counts of all options and becomes the number shown in the
                    // people counter.
                    int votes = 0;
                    for (PollOption option : (ArrayList<PollOption>) question.options) {
                        votes += option.votes;
                        String.valueOf(option.votes);
                        int percent = option.percent;
                        // One result row per option, showing its share of the votes
                        View responseView = View.inflate(context, R.layout.quiz_response, null);
                        float density = context.getResources().getDisplayMetrics().density;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        // Margins are given in dp and converted with the screen density; at
                        // density 2.0 this is 32 px left and right and 16 px top and bottom.
                        params.rightMargin = params.leftMargin = (int) (16.0F * density);
                        params.bottomMargin = params.topMargin = (int) (density * 8.0F);
                        responseView.setLayoutParams(params);
                        TextView answerText = responseView.findViewById(R.id.answer_txt);
                        TextView percentText = responseView.findViewById(R.id.count_txt);
                        ProgressBar progress = responseView.findViewById(R.id.progress);
                        answerText.setText(option.text);
                        percentText.setText(String.valueOf(percent).concat("%"));
                        // Bars start at 20, so an option with no votes stays visible: 0% gives 20,
                        // 50% gives 60 and 100% gives 100.
                        progress.setProgress((int) (percent * 0.8 + 20.0));
                        progress.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context,
                                R.drawable.quiz_response_percent_grey_background));
                        answerView.addView(responseView);
                    }
                    peopleCountText.setText(String.valueOf(votes));
                    peopleCountView.setVisibility(View.VISIBLE);
                    resultLabel.setVisibility(View.VISIBLE);
                   interactionHelper.showNotification(new WeakReference<>(getContext()),  getString(R.string.quiz_notification_question_result_title), question.text );
                }

            }
        }
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        handler.removeCallbacks(updateRunnable);
    }
}
