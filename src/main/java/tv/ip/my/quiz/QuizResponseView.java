/*
 * Builds the views for one quiz answer: a result row that shows the answer text, its response
 * count and a coloured progress bar, and a button for choosing the answer. Both static methods
 * inflate a layout and set LinearLayout params with 16dp side margins and 8dp top and bottom
 * margins. They return the view without a parent for the caller to add.
 */
package tv.ip.my.quiz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tv.ip.my.R;

public class QuizResponseView {

    public static View createAnswerView(Context ctx, String answer, String responsesCount, int percent, boolean isCorrect, boolean isSelected) {

        View responseView = View.inflate(ctx, R.layout.quiz_response, null);

        // Density turns dp into pixels; at 2.0, 16dp becomes 32px and 8dp becomes 16px, and the
        // int cast truncates any fraction.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) lParams).leftMargin = (int) (16 * scale);
        ((LinearLayout.LayoutParams) lParams).rightMargin = (int) (16 * scale);
        ((LinearLayout.LayoutParams) lParams).topMargin = (int) (8 * scale);
        ((LinearLayout.LayoutParams) lParams).bottomMargin = (int) (8 * scale);
        responseView.setLayoutParams(lParams);

        TextView answerTxt = responseView.findViewById(R.id.answer_txt);
        TextView countTxt = responseView.findViewById(R.id.count_txt);
        ProgressBar progressBar = responseView.findViewById(R.id.progress);

        answerTxt.setText(answer);
        countTxt.setText(responsesCount);

        // Maps 0..100 onto 20..100 so even a 0% answer shows a bar; 50 gives 40 + 20 = 60.
        double calcPerc = (double)percent * 0.8;
        progressBar.setProgress((int)(calcPerc + 20.0));

        int bgId;

        // A wrong pick shows red and the correct answer green whether picked or not; any other
        // answer shows grey.
        if (isSelected && !isCorrect) {
            bgId = R.drawable.quiz_response_percent_red_background;
        } else if (isCorrect) {
            bgId = R.drawable.quiz_response_percent_green_background;
        } else {
            bgId = R.drawable.quiz_response_percent_grey_background;
        }

        progressBar.setProgressDrawable(ContextCompat.getDrawable(ctx, bgId));

        return responseView;
    }

    public static Button createAnswerButton(Context ctx, int idx, String answer) {

        Button answerBtn = (Button)View.inflate(ctx, R.layout.quiz_button, null);

        final float scale = ctx.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) lParams).leftMargin = (int)(16*scale);
        ((LinearLayout.LayoutParams) lParams).rightMargin = (int)(16*scale);
        ((LinearLayout.LayoutParams) lParams).topMargin = (int)(8*scale);
        ((LinearLayout.LayoutParams) lParams).bottomMargin = (int)(8*scale);

        answerBtn.setText(answer);
        answerBtn.setLayoutParams(lParams);
        // The index is stored as a boxed Integer so a click handler can read it back through
        // getTag.
        answerBtn.setTag(idx);

        return answerBtn;
    }
}
