/*
 * Holds one poll question or its result as PollSession builds it: id, seq, text, display duration,
 * the user's chosen option and the option list. Two flags keep the question and its result from
 * being shown twice. The getters and setters read and write these same public fields under other
 * names.
 */
package tv.ip.my.quiz;

import java.util.ArrayList;

public final class PollQuestion {
    public int id = 0;
    public int seq = 0;
    /**
     * -1 means no option has been chosen.
     */
    public int chosenOption = -1;
    public String text = "";
    /**
     * Default display time in milliseconds; PollSession replaces it with a value of at least 9000.
     */
    public int durationMs = 10000;
    public boolean isResult = false;
    /**
     * Set once the question fragment has been shown; isQuestionDisplayed reads this field.
     */
    public boolean closed = false;
    public boolean resultsShown = false;
    public final ArrayList<PollOption> options = new ArrayList<>();

    // Accessors of the PollController generation, over the same fields.

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int value) {
        this.seq = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public int getDuration() {
        return durationMs;
    }

    public void setDuration(int value) {
        this.durationMs = value;
    }

    public boolean isResult() {
        return isResult;
    }

    public void setResult(boolean value) {
        this.isResult = value;
    }

    public int getMyAnswerIndex() {
        return chosenOption;
    }

    public void setMyAnswerIndex(int value) {
        this.chosenOption = value;
    }

    public boolean isQuestionDisplayed() {
        return closed;
    }

    public void setQuestionDisplayed(boolean value) {
        this.closed = value;
    }

    public boolean isResultDisplayed() {
        return resultsShown;
    }

    public void setResultDisplayed(boolean value) {
        this.resultsShown = value;
    }

    /**
     * Returns the live list, so any change made through it alters this question.
     */
    public ArrayList<PollOption> getAnswerList() {
        return options;
    }

    public void clearAnswerList() {
        options.clear();
    }

    public void addAnswer(PollOption answer) {
        options.add(answer);
    }
}
