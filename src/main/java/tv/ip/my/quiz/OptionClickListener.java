/*
 * Click handler for quiz answer buttons. For kind 0 the target is a QuizQuestionFragment and the
 * clicked view's tag is the option index. The handler selects that button, locks the fragment,
 * disables every button and submits the answer. Any other kind does nothing.
 */
package tv.ip.my.quiz;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import tv.ip.my.activities.ResponseHandler;

public final class OptionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public OptionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                QuizQuestionFragment f = (QuizQuestionFragment) this.target;
                int opt = (Integer) v.getTag();
                // answerLocked lets only the first click count. The tag must equal the button's
                // position in answerButtons.
                if (f.answerLocked) {
                    return;
                }
                ((Button) f.answerButtons.get(opt)).setSelected(true);
                f.answerLocked = true;

                for (Button btn : (ArrayList<Button>) f.answerButtons) {
                    btn.setEnabled(false);
                }

                f.interactionHelper.submitAnswer(f.question.id, opt, new ResponseHandler(29, f));
                break;
            }
        }
    }
}
