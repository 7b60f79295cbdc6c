package tv.ip.my.quiz;

/**
 * Plain holder for one answer option; fields are not validated.
 */
public final class QuizAnswer {
    public String text;
    public int position;
    public int id;
    public int votes;
    public boolean selected;

    // Accessors of the QuizController generation: id is the option index, position the percent
    // and selected marks the correct option.

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public int getIndex() {
        return id;
    }

    public void setIndex(int value) {
        this.id = value;
    }

    public int getCount() {
        return votes;
    }

    public void setCount(int value) {
        this.votes = value;
    }

    public int getPercent() {
        return position;
    }

    public void setPercent(int value) {
        this.position = value;
    }

    public boolean isCorrect() {
        return selected;
    }

    public void setCorrect(boolean value) {
        this.selected = value;
    }
}
