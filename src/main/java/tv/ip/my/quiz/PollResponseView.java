/*
 * Static factories for poll list rows. One inflates a result row showing option text, a percentage
 * and a bar. The other inflates an answer button that carries its option number as a tag. Both
 * give the view a full-width layout with density-scaled margins.
 */
package tv.ip.my.quiz;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tv.ip.my.R;

public class PollResponseView {

    public static View createAnswerView(Context context, String answer, String answerCount, int percent) {
        View view = View.inflate(context, R.layout.quiz_response, null);

        final float density = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 8 dp top and bottom and 16 dp left and right are converted to pixels; at
        // density 2.0 that is 16 px and 32 px.
        lp.topMargin = lp.bottomMargin = (int) (8 * density);
        lp.leftMargin = lp.rightMargin = (int) (16 * density);
        view.setLayoutParams(lp);

        TextView answerTxt = (TextView) view.findViewById(R.id.answer_txt);
        TextView countTxt = (TextView) view.findViewById(R.id.count_txt);
        ProgressBar progressView = (ProgressBar)view.findViewById(R.id.progress);

        answerTxt.setText(answer);
        // The count label shows the percentage with a percent sign, such as "40%".
        countTxt.setText(String.valueOf(percent).concat("%"));

        // Maps 0–100 percent onto 20–100 so that options with no votes still show a stub: 0 gives
        // 20, 50 gives 60 and 100 gives 100.
        progressView.setProgress((int)(20 + ((double)percent * 0.8)));
        progressView.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.quiz_response_percent_grey_background));

        return view;
    }

    public static Button createAnswerButton(Context context, int number, String answer) {

        Button answerBtn = (Button) View.inflate(context, R.layout.quiz_button, null);

        final float density = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = lp.bottomMargin = (int) (8 * density);
        lp.leftMargin = lp.rightMargin = (int) (16 * density);

        answerBtn.setText(answer);
        answerBtn.setLayoutParams(lp);
        // The boxed number lets click handlers recover the option through getTag.
        answerBtn.setTag(Integer.valueOf(number));

        return answerBtn;
    }

}
