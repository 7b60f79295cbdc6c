package tv.ip.my.quiz;

import java.util.ArrayList;

/**
 * chosenOption -1 means no answer. durationMs stays 10000 until a message sets it.
 */
public final class PollQuestion {
    public int id = 0;
    public int seq = 0;
    public int chosenOption = -1;
    public String text = "";
    public int durationMs = 10000;
    public boolean isResult = false;
    public boolean closed = false;
    public boolean resultsShown = false;
    public final ArrayList options = new ArrayList();
}
