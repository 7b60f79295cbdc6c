/*
 * Drives the answer countdown of QuizQuestionFragment2 and its timeout. Mode 0 is one tick: it
 * redraws the seconds label and the progress bar from the time since startTime, and it reposts
 * itself every 50 ms while time remains. At zero it hides the timer, shows the time-over label,
 * disables the answer buttons and posts ActionRunnable 14 three seconds later. Any other mode
 * opens QuizEliminatedFragment for the current question through the activity.
 */
package tv.ip.my.quiz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Iterator;

import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.chat.fragments.ActionRunnable;

public final class QuizTimerRunnable2 implements Runnable {
    public final int mode;
    public final QuizQuestionFragment2 owner;

    public QuizTimerRunnable2(QuizQuestionFragment2 quizQuestionFragment2, int mode) {
        this.mode = mode;
        this.owner = quizQuestionFragment2;
    }

    @Override
    public final void run() {
        QuizQuestionFragment2 quizQuestionFragment2 = this.owner;
        switch (mode) {
            case 0:
                // Pending posts are cleared first, so only one chain of ticks runs even if the
                // runnable was posted more than once.
                quizQuestionFragment2.handler.removeCallbacks(quizQuestionFragment2.timerRunnable);
                long currentTimeMillis = System.currentTimeMillis() - quizQuestionFragment2.startTime;
                int timeLimit = quizQuestionFragment2.timeLimit;
                int remaining = (int) (timeLimit - currentTimeMillis);
                // Percent of time used: timeLimit 10000 with 2500 ms elapsed gives remaining 7500 and
                // (10000-7500)/100 = 25. timeLimit must be at least 100, or the divisor is zero.
                int percentUsed = (timeLimit - remaining) / (timeLimit / 100);
                TextView textView = quizQuestionFragment2.timerTxt;
                if (textView != null) {
                    // The label shows the second in progress: remaining 2500 gives 2500/1000+1 =
                    // 3. A slightly negative value such as -200 still gives 1, because integer
                    // division rounds toward zero.
                    textView.setText(String.valueOf((remaining / 1000) + 1));
                    // The label becomes visible only in the last 3000 ms.
                    if (remaining <= 3000) {
                        quizQuestionFragment2.timerTxt.setVisibility(View.VISIBLE);
                    }
                }
                ProgressBar progressBar = quizQuestionFragment2.timerProgress;
                if (progressBar != null) {
                    progressBar.setProgress(percentUsed);
                }
                // Ticks continue until remaining reaches 0 or below. The final tick can leave
                // percentUsed above 100; for example, 10200 ms elapsed on a 10000 limit gives 102.
                if (remaining > 0) {
                    quizQuestionFragment2.handler.postDelayed(this, 50L);
                    return;
                }
                quizQuestionFragment2.timerView.setVisibility(View.GONE);
                quizQuestionFragment2.timeOverLabel.setVisibility(View.VISIBLE);
                Iterator it = quizQuestionFragment2.answerButtons.iterator();
                while (it.hasNext()) {
                    ((Button) it.next()).setEnabled(false);
                }
                // The 3000 ms delay keeps the time-over label on screen for at least that long
                // before ActionRunnable 14 runs.
                new Handler(Looper.myLooper()).postDelayed(new ActionRunnable(14, this), 3000L);
                return;
            default:
                try {
                    QuizListener quizListener = quizQuestionFragment2.listener;
                    int questionId = quizQuestionFragment2.question.id;
                    // The eliminated screen gets questionId through its arguments and reads it in
                    // onCreate. Any failure here is ignored.
                    QuizEliminatedFragment quizEliminatedFragment = new QuizEliminatedFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("questionId", questionId);
                    quizEliminatedFragment.setArguments(bundle);
                    ((BaseVideoActivity) quizListener).showQuizView(quizEliminatedFragment, false);
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
