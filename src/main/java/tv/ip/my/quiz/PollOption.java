/*
 * Holds one answer of a poll question: its text, position, vote count and whole-number share of
 * votes, filled in by PollSession from QUESTION and RESULT messages.
 */
package tv.ip.my.quiz;

public final class PollOption {
    public String text;
    public int votes;
    public int index;
    public int percent;

    // Accessors of the PollController generation.

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    /**
     * Exposes the votes field under the name count.
     */
    public int getCount() {
        return votes;
    }

    public void setCount(int value) {
        this.votes = value;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int value) {
        this.percent = value;
    }
}
