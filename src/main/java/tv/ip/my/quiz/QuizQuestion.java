/*
 * Holds one quiz question: its id, its answer options, its timing and per-player state such as the
 * chosen and correct indexes. The accessors map onto fields with other names: getText reads hint,
 * getSeq reads answerCount, isResult reads hasAnswered, isQuestionDisplayed reads timerStarted and
 * isResultDisplayed reads hasResult.
 */
package tv.ip.my.quiz;

import java.util.ArrayList;

public final class QuizQuestion {
    public int id = 0;
    public final ArrayList<QuizAnswer> options;
    public int answerCount = 0;
    /**
     * Both indexes stay -1 until they are set through their setters.
     */
    public int selectedIndex = -1;
    public int correctIndex = -1;
    public String hint = "";
    /**
     * Stays 10000 until setDuration replaces it.
     */
    public int timerDuration = 10000;
    public boolean hasAnswered = false;
    public boolean lifeAllowed = false;
    public boolean hasResult = false;
    public boolean timerStarted = false;

    public QuizQuestion() {
        this.options = new ArrayList<>();
    }

    // Accessors of the QuizController generation, over the same fields.

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public int getSeq() {
        return answerCount;
    }

    public void setSeq(int value) {
        this.answerCount = value;
    }

    public String getText() {
        return hint;
    }

    public void setText(String value) {
        this.hint = value;
    }

    public int getDuration() {
        return timerDuration;
    }

    public void setDuration(int value) {
        this.timerDuration = value;
    }

    public boolean isResult() {
        return hasAnswered;
    }

    public void setResult(boolean value) {
        this.hasAnswered = value;
    }

    public boolean isCanUseLife() {
        return lifeAllowed;
    }

    public void setCanUseLife(boolean value) {
        this.lifeAllowed = value;
    }

    public int getMyAnswerIndex() {
        return selectedIndex;
    }

    public void setMyAnswerIndex(int value) {
        this.selectedIndex = value;
    }

    public int getCorrectAnswerIndex() {
        return correctIndex;
    }

    public void setCorrectAnswerIndex(int value) {
        this.correctIndex = value;
    }

    public boolean isQuestionDisplayed() {
        return timerStarted;
    }

    public void setQuestionDisplayed(boolean value) {
        this.timerStarted = value;
    }

    public boolean isResultDisplayed() {
        return hasResult;
    }

    public void setResultDisplayed(boolean value) {
        this.hasResult = value;
    }

    /**
     * Returns the list itself rather than a copy, so a caller that changes it changes this
     * question's options.
     */
    public ArrayList getAnswerList() {
        return options;
    }

    /**
     * Empties options in place; the list object stays the same, so references obtained from
     * getAnswerList see the change.
     */
    public void clearAnswerList() {
        options.clear();
    }

    public void addAnswer(QuizAnswer answer) {
        options.add(answer);
    }
}
