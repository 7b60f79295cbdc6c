/*
 * Immutable holder for one quiz request's type, retry count, position, the callback to notify and
 * a prior hash value, all fixed when it is constructed.
 */
package tv.ip.my.quiz;

import androidx.core.content.res.ApiCallback;

public final class QuizRequestArgs {
    public final ApiCallback callback;
    public final int position;
    public final Object prev_hash;
    public final int retryCount;
    public final int type;

    /**
     * The parameter order differs from the field order, so callers must pass type, retryCount and
     * position first.
     */
    public QuizRequestArgs(int type, int retryCount, int position, ApiCallback callback, Object prev_hash) {
        this.prev_hash = prev_hash;
        this.type = type;
        this.retryCount = retryCount;
        this.position = position;
        this.callback = callback;
    }
}
