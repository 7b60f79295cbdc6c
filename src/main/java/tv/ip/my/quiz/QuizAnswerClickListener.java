/*
 * Handles clicks for QuizQuestionFragment2, with mode choosing the behaviour. Mode 0 hides the
 * no-internet view. Any other mode treats the click as an answer choice: it locks the question and
 * sends the chosen index to quizManager, with a QuizResponseCallback in mode 1, whose handlers
 * return without acting.
 */
package tv.ip.my.quiz;

import android.view.View;
import android.widget.Button;

import java.util.Iterator;

public final class QuizAnswerClickListener implements View.OnClickListener {
    public final int mode;
    public final QuizQuestionFragment2 owner;

    public QuizAnswerClickListener(QuizQuestionFragment2 quizQuestionFragment2, int mode) {
        this.mode = mode;
        this.owner = quizQuestionFragment2;
    }

    @Override
    public final void onClick(View view) {
        QuizQuestionFragment2 quizQuestionFragment2 = this.owner;
        switch (mode) {
            case 0:
                quizQuestionFragment2.noInternetView.setVisibility(View.GONE);
                return;
            default:
                // The view's tag must be an Integer index into answerButtons; for example, a tag
                // of 2 selects the third button.
                int index = ((Integer) view.getTag()).intValue();
                if (quizQuestionFragment2.isAnswered) {
                    return;
                }
                ((Button) quizQuestionFragment2.answerButtons.get(index)).setSelected(true);
                // Set before the answer is submitted, so a repeated tap stops at the isAnswered
                // check and each question is sent once from here.
                quizQuestionFragment2.isAnswered = true;
                Iterator it = quizQuestionFragment2.answerButtons.iterator();
                while (it.hasNext()) {
                    ((Button) it.next()).setEnabled(false);
                }
                quizQuestionFragment2.quizManager.submitAnswer(quizQuestionFragment2.question.id, index, new QuizResponseCallback(quizQuestionFragment2, 1));
                return;
        }
    }
}
