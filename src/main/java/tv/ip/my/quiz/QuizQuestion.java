package tv.ip.my.quiz;

import java.util.ArrayList;

public final class QuizQuestion {
    public int id = 0;
    public final ArrayList options;
    public int answerCount = 0;
    /**
     * -1 in selectedIndex and correctIndex means no index is set yet. options starts empty.
     */
    public int selectedIndex = -1;
    public int correctIndex = -1;
    public String hint = "";
    public int timerDuration = 10000;
    public boolean hasAnswered = false;
    public boolean lifeAllowed = false;
    public boolean hasResult = false;
    public boolean timerStarted = false;

    public QuizQuestion() {
        this.options = new ArrayList();
    }
}
