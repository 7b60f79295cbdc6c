/*
 * Animation evaluator that moves each edge of a Rect linearly from start to end.
 */
package tv.ip.my.util;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public final class RectEvaluator implements TypeEvaluator {
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect start = (Rect) startValue;
        Rect end = (Rect) endValue;
        // For left 0 to 100 at fraction 0.25: 100 × 0.25 + 0 = 25. The int cast truncates toward
        // zero.
        int left = (int) ((end.left - start.left) * fraction + start.left);
        int top = (int) ((end.top - start.top) * fraction + start.top);
        int right = (int) ((end.right - start.right) * fraction + start.right);
        int bottom = (int) ((end.bottom - start.bottom) * fraction + start.bottom);
        return new Rect(left, top, right, bottom);
    }
}
