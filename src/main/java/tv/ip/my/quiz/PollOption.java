package tv.ip.my.quiz;

/**
 * One answer choice. votes and percent are filled only for results.
 */
public final class PollOption {
    public String text;
    public int votes;
    /**
     * Position in the message's options array.
     */
    public int index;
    public int percent;
}
