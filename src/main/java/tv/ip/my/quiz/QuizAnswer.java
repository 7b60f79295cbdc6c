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
}
