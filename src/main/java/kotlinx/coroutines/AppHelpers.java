package kotlinx.coroutines;

import android.content.Context;
import android.widget.Button;

import tv.ip.my.quiz.QuizResponseView;
import tv.ip.my.util.Logger;

/**
 * App helpers: exception reporting, quiz answer buttons and analytics logging.
 */
public final class AppHelpers {
    private AppHelpers() {
    }

    /** Reports an exception that was caught and not rethrown. */
    public static void reportException(Throwable error) {
        Logger.logException(error);
    }

    /** The answer button of a quiz or poll option; its tag is the option index. */
    public static Button createAnswerButton(int index, Context context, String text) {
        return QuizResponseView.createAnswerButton(context, index, text);
    }

    /** Logs an analytics message; callers pass the same tag and message twice. */
    public static void logAnalytics(String tag, String message, String logTag, String logMessage) {
        Logger.log(tag, message);
    }
}
