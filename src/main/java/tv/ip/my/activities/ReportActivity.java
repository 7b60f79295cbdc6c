/*
 * Runs a screen where the user reports a channel, user or chat. onCreate inflates the layout and
 * then calls initData. initData reads the intent extras to choose the toolbar title and question
 * text, keeps any extra info string, builds the four answer strings and wires the send button.
 * Radio-button clicks record which answer is selected and show the free-text field only for the
 * fourth answer. A failed request of the watched dialog type shows a toast and closes the dialog.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ReportDialogHolder;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.IndexedClickListener;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.util.DialogType;

public class ReportActivity extends BaseActivity {
    /**
     * Intent extra keys read by initData. The report type selects the title and question, and the
     * info string is kept in extraInfo.
     */
    public static final String EXTRA_REPORT_TYPE = "REPORT_TYPE";
    public static final String EXTRA_REPORT_INFO = "REPORT_EXTRA_INFO";

    /**
     * Accepted values of EXTRA_REPORT_TYPE. Any other value, or no value, keeps the generic report
     * title and question.
     */
    public static final String REPORT_TYPE_CHANNEL = "report_type_channel";
    public static final String REPORT_TYPE_USER = "report_type_user";
    public static final String REPORT_TYPE_CHAT = "report_type_chat";

    public ArrayList answers;
    public String questionText;
    public String extraInfo = "";
    public static final int DEFAULT_REPORT_TYPE = 0;

    /**
     * Stays 0 until a radio button is checked, then holds 1 to 4 for the chosen answer.
     */
    public int selectedAnswer = 0;
    public EditText answerInput;

    @Override
    public final void onRequestStateChanged(ConnectionProgress connectionProgress, boolean isError) {
        // Reacts only to failures in the DIALOG_TYPE_MAS_REQUEST state; success and every other
        // state are ignored here.
        if ((DialogType) connectionProgress.state == DialogType.DIALOG_TYPE_MAS_REQUEST && isError) {
            Toast.makeText(this, R.string.failed_to_send_please_try_again, Toast.LENGTH_LONG).show();
            dismissDialog();
        }
    }

    private void initData() {
        String title = getString(R.string.report);
        String questionText = getString(R.string.report_question);
        // Reset first, so a missing or empty REPORT_EXTRA_INFO extra leaves an empty string
        // instead of an earlier value.
        extraInfo = "";
        if (getIntent() != null) {
            String extraInfo = getIntent().getStringExtra(EXTRA_REPORT_INFO);
            if (extraInfo != null && !extraInfo.isEmpty()) {
                this.extraInfo = extraInfo;
            }
            String intentType = getIntent().getStringExtra(EXTRA_REPORT_TYPE);
            if (intentType != null) {
                switch (intentType) {
                    case REPORT_TYPE_USER:
                        title = getString(R.string.report_user);
                        questionText = getString(R.string.report_question_user);
                        break;
                    case REPORT_TYPE_CHANNEL:
                        title = getString(R.string.report_channel);
                        questionText = getString(R.string.report_question_channel);
                        break;
                    case REPORT_TYPE_CHAT:
                        title = getString(R.string.report_chat);
                        questionText = getString(R.string.report_question_chat);
                        break;
                }
            }
        }
        Toolbar toolbar = findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_main_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new IndexedClickListener(7, this));
        }

        // Assigned after the switch so the field gets the type-specific question, not the generic
        // text the same-named local started with.
        this.questionText = questionText;
        // Rebuilt on every call, in the fixed order of answers 1 to 4.
        this.answers = new ArrayList();
        this.answers.add(getString(R.string.report_answer_1));
        this.answers.add(getString(R.string.report_answer_2));
        this.answers.add(getString(R.string.report_answer_3));
        this.answers.add(getString(R.string.report_answer_4));

        answerInput = findViewById(R.id.txt_custom_answer);
        Button sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new ReportDialogHolder(11, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initData();
    }

    public void onRadioButtonClicked(View view) {
        boolean isChecked = ((RadioButton) view).isChecked();
        // The free-text field is hidden on every click and shown again only when the fourth answer
        // is checked. A click that leaves its button unchecked keeps the previous selectedAnswer.
        answerInput.setVisibility(View.GONE);
        if (view.getId() == R.id.report_answer_1) {
            if (isChecked) {
                selectedAnswer = 1;
            }
        } else if (view.getId() == R.id.report_answer_2) {
            if (isChecked) {
                selectedAnswer = 2;
            }
        } else if (view.getId() == R.id.report_answer_3) {
            if (isChecked) {
                selectedAnswer = 3;
            }
        } else if (view.getId() == R.id.report_answer_4) {
            if (isChecked) {
                selectedAnswer = 4;
                answerInput.setVisibility(View.VISIBLE);
            }
        }
    }
}
