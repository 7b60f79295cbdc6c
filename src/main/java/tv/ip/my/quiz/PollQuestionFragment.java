/*
 * Shows one poll question from the PollController, either as a countdown with answer buttons or as
 * results with per-option percentages and a participant total. The id given to newInstance travels
 * in the arguments bundle to onCreate, which resolves it through the controller set in onAttach;
 * onCreateView then builds one mode or the other. In question mode a Handler-driven runnable ticks
 * every 50 ms against a wall-clock start time, updating the label and progress bar. When time runs
 * out it locks the buttons and closes the view three seconds later. A tap sends at most one answer
 * through the controller.
 */
package tv.ip.my.quiz;

import tv.ip.my.util.NotificationType;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tv.ip.my.R;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;

public class PollQuestionFragment extends PollBaseFragment {

    /**
     * Delay between timer ticks in milliseconds, about twenty updates per second.
     */
    private final int timerTicksMs = 50;

    private TextView timeOverLabel;
    private TextView resultLabel;
    private TextView questionTxt;
    private LinearLayout answerView;

    /**
     * Countdown length in milliseconds; the 10 s default is replaced by the question's duration
     * before the timer starts.
     */
    private int totalTimeMs = 1000 * 10;
    /**
     * Wall-clock start of the countdown; each tick measures elapsed time from here rather than
     * counting ticks, so late ticks don't slow the clock.
     */
    private long initialTime = 0;
    private ProgressBar timerProgress;
    private View timerProgressBg;
    private TextView timerTxt;
    private View timerView;

    /**
     * Answer buttons in option order; sendAnswer indexes this list with the tapped button's tag.
     */
    private List<Button> answerButtons = new ArrayList<>();

    private PollQuestion question = null;

    /**
     * Set by the first tap so that later taps are ignored.
     */
    private boolean answered = false;

    /**
     * Stores only the id; the question itself is looked up in onCreate, after onAttach has
     * supplied the controller.
     */
    public static PollQuestionFragment newInstance(int id) {
        PollQuestionFragment fragment = new PollQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("questionId", id);
        fragment.setArguments(args);
        return fragment;
    }

    public PollQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int questionId = getArguments().getInt("questionId");
            // controller is set in onAttach, which runs before onCreate; an unknown id leaves
            // question null.
            question = controller.getQuestion(questionId);
        }
        // Missing arguments or an unknown id ask the host to close the poll view, swallowing any
        // error, and the fragment still goes on to build an empty view.
        if (question == null) {
            try {
                listener.closePollView("poll_view");
            } catch (Exception e){
                // ignore exception
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        final View lifeCountView = view.findViewById(R.id.life_count_view);
        final TextView peopleCountTxt = (TextView) view.findViewById(R.id.people_count_txt);
        final TextView questionNumber = (TextView) view.findViewById(R.id.question_number);
        final View peopleCountView = view.findViewById(R.id.people_count_view);
        final View questionNumberView = view.findViewById(R.id.question_number_view);
        // All counters start hidden; only the branches below make the relevant ones visible.
        questionNumberView.setVisibility(View.GONE);
        lifeCountView.setVisibility(View.GONE);
        peopleCountView.setVisibility(View.GONE);
        questionTxt = (TextView) view.findViewById(R.id.question_txt);
        answerView = (LinearLayout) view.findViewById(R.id.answer_view);
        timeOverLabel = (TextView) view.findViewById(R.id.time_over_label);
        resultLabel = (TextView) view.findViewById(R.id.result_label);

        timerView = view.findViewById(R.id.timer_view);
        timerProgress = view.findViewById(R.id.timer_progress);
        timerProgressBg = view.findViewById(R.id.timer_progress_bg);
        timerTxt = view.findViewById(R.id.timer_txt);

        // The seconds label stays hidden until the last three seconds, when timerRunnable shows
        // it.
        timerTxt.setVisibility(View.GONE);

        if (question != null) {

            // A sequence of zero or less leaves the question number hidden.
            if (question.getSeq() > 0) {
                questionNumber.setText(String.valueOf(question.getSeq()));
                questionNumberView.setVisibility(View.VISIBLE);
                if (question.getSeq() <= 1){
                    peopleCountView.setVisibility(View.GONE);
                }
            }

            questionTxt.setText(question.getText());
            Context context = getContext();
            if (context != null) {
                if (!question.isResult()) {
                    // Duration is in milliseconds; for example 10000 gives an initial label of
                    // 10000 / 1000 + 1 = 11.
                    totalTimeMs = question.getDuration();
                    timerTxt.setText(String.valueOf(totalTimeMs / 1000 + 1));
                    timerProgress.setProgress(0);
                    // The start time must be set before the first post, because every tick
                    // computes remaining time from it.
                    initialTime = System.currentTimeMillis();
                    // post runs the first tick on the next loop pass, and the runnable then
                    // reschedules itself.
                    timerHandler.post(timerRunnable);
                    timerView.setVisibility(View.VISIBLE);

                    // animate the timer color only when power save mode is off
                    boolean powerSave = true;
                    try {
                        // getActivity() may be null; any exception here is logged and skips only
                        // the color animation, not the timer or the buttons.
                        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                        // isPowerSaveMode exists only from API 21, so older devices always
                        // animate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (powerManager.isPowerSaveMode()) {
                                powerSave = false;
                            }
                        }
                        if (powerSave) {
                            // Interpolates across three fixed ARGB colors over the whole question
                            // duration, so the last color is reached as time runs out.
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), -14890362, -33270, -437421);
                            colorAnimation.setDuration(totalTimeMs); // milliseconds
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    if (timerProgressBg != null) {
                                        try {
                                            // SRC_IN tints the opaque pixels of the background
                                            // drawable with the current color; failures are logged
                                            // per frame instead of stopping the animation.
                                            timerProgressBg.getBackground().setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }
                                }

                            });
                            colorAnimation.start();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    // populate buttons
                    for (PollOption answer : question.getAnswerList()) {
                        // Each option's index and text go to the button factory; the click handler
                        // below reads the index back from the button's tag.
                        answerButtons.add(QuizResponseView.createAnswerButton(context, answer.getIndex(), answer.getText()));
                    }

                    // add buttons into view
                    for (Button btn : answerButtons) {
                        answerView.addView(btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag must be an Integer equal to this button's position in
                                // answerButtons, because sendAnswer uses it as a list index.
                                sendAnswer((Integer) v.getTag());
                            }
                        });
                    }

                    controller.showQuestionNotification(new WeakReference<Context>(getContext()), getString(R.string.quiz_notification_question_title), question.getText());

                } else {

                    // results
                    int peopleCount = 0;
                    for (PollOption answer : question.getAnswerList()) {
                        // Sums votes across options for the participant total; for example counts
                        // 3, 5 and 2 show 10.
                        peopleCount += answer.getCount();
                        answerView.addView(PollResponseView.createAnswerView(context, answer.getText(), String.valueOf(answer.getCount()), answer.getPercent()));
                    }
                    peopleCountTxt.setText(String.valueOf(peopleCount));
                    peopleCountView.setVisibility(View.VISIBLE);
                    resultLabel.setVisibility(View.VISIBLE);

                    // Same notification call as in question mode, differing only in the title
                    // string.
                    controller.showQuestionNotification(new WeakReference<Context>(getContext()), getString(R.string.quiz_notification_question_result_title), question.getText());


                }
            }

        }

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops pending ticks so the runnable no longer updates this fragment's views once it is
        // detached.
        timerHandler.removeCallbacks(timerRunnable); // remove runnable
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * fragment, normally the main thread where view updates must run.
     */
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Drops any queued copy of this runnable so only one tick chain is active, even if it
            // was posted twice.
            timerHandler.removeCallbacks(timerRunnable);

            long currentTimeMs = System.currentTimeMillis();
            long diff = currentTimeMs - initialTime;
            // Remaining time can go negative when the final tick runs late.
            int remainingTime = (int) (totalTimeMs - diff);
            // Elapsed time as a percentage: with 10000 ms in total each percent is 100 ms, so 2500
            // ms elapsed gives 25; integer division truncates.
            int targetProgress = ((totalTimeMs - remainingTime) / (totalTimeMs / 100));

            if (timerTxt != null) {
                // Integer division plus one: 2500 ms shows 3, 500 ms shows 1, and a slightly
                // negative value also shows 1.
                timerTxt.setText(String.valueOf((remainingTime / 1000) + 1)); // show 1 sec ahead
                // only show at 3 sec
                if (remainingTime <= 3000) {
                    timerTxt.setVisibility(View.VISIBLE);
                }
            }
            if (timerProgress != null) {
                timerProgress.setProgress(targetProgress);
            }

            // Reschedules while time remains; the first tick at or below zero ends the countdown,
            // and that branch runs once.
            if (remainingTime > 0) {
                timerHandler.postDelayed(this, timerTicksMs);
            } else {
                timerView.setVisibility(View.GONE);
                timeOverLabel.setVisibility(View.VISIBLE);
                // Buttons are disabled even when nothing was chosen, so no answer can be sent
                // after time-out.
                lockAnswer();

                // close question with a delay
                final Handler closeHandler = new Handler();
                closeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // listener is nulled in onDetach, so if the fragment has gone within
                            // the 3 s the call fails and the catch absorbs it.
                            listener.closePollView("poll_view");
                        } catch (Exception e){
                            // ignore exception
                        }
                    }
                }, 3000);

            }

        }

    };

    private void sendAnswer(int answer) {

        // answered is set before the request is made, and taps arrive on the main thread, so rapid
        // double taps send only one answer.
        if (answered) {
            return;
        }

        // answer is used as a position in answerButtons, so option indexes must run from 0 in list
        // order.
        answerButtons.get(answer).setSelected(true);
        answered = true;
        lockAnswer();

        // The outcome is only logged; the buttons stay locked whether the request succeeds or
        // fails.
        controller.sendAnswer(question.getId(), answer, new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType source) throws JSONException {
                Log.d("QUIZLOG", "QuizQuestionFragment sendAnswer onSuccess");
            }

            @Override
            public void onError(ResponseError responseError, Object response, NotificationType source) {
                Log.d("QUIZLOG", "QuizQuestionFragment sendAnswer onError");
            }
        });

    }

    /**
     * Disables every answer button; called both on selection and on time-out.
     */
    private void lockAnswer() {
        for (Button btn : answerButtons) {
            btn.setEnabled(false);
        }
    }

    /**
     * Re-enables every button and clears the selected state that sendAnswer sets.
     */
    private void unlockAnswer() {
        for (Button btn : answerButtons) {
            btn.setEnabled(true);
            btn.setSelected(false);
        }
    }

}
