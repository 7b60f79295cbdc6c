/* Replacement for androidx.percentlayout (no registry serves it): the members that the app calls. */
package androidx.percentlayout.widget;

import android.view.ViewGroup;

public class PercentLayoutHelper {

    /** Sizes of a child as fractions of its parent's size; a negative value leaves that size alone. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;

        /** Sets the child's width and height from the parent's measured size. */
        public void fillLayoutParams(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            if (widthPercent >= 0) params.width = Math.round(parentWidth * widthPercent);
            if (heightPercent >= 0) params.height = Math.round(parentHeight * heightPercent);
        }
    }
}
