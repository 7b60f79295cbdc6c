package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tv.ip.my.util.DynamicListView;

/**
 * Listener of the drop animation of a DynamicListView (kind 2): the list takes no touches while
 * the dragged bitmap glides back, and afterwards the row shows again and the drag ends.
 */
public final class DropAnimatorListener extends AnimatorListenerAdapter {
    public final Object list;
    public final int kind;
    public final Object dragView;

    public DropAnimatorListener(Object list, int kind, Object dragView) {
        this.list = list;
        this.kind = kind;
        this.dragView = dragView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        ((DynamicListView) this.list).setEnabled(false);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        DynamicListView list = (DynamicListView) this.list;
        list.aboveItemId = -1;
        list.dragItemId = -1;
        list.belowItemId = -1;
        ((View) this.dragView).setVisibility(View.VISIBLE);
        list.dragDrawable = null;
        list.setEnabled(true);
        list.invalidate();
    }
}
