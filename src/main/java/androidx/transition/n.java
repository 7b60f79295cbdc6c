package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tv.ip.my.util.DynamicListView;

/**
 * Listener of the drop animation of a DynamicListView (kind 2): the list takes no touches while
 * the dragged bitmap glides back, and afterwards the row shows again and the drag ends.
 */
public final class n extends AnimatorListenerAdapter {
    public final Object a;
    public final int b;
    public final Object c;

    public n(Object list, int kind, Object dragView) {
        this.a = list;
        this.b = kind;
        this.c = dragView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        ((DynamicListView) this.a).setEnabled(false);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        DynamicListView list = (DynamicListView) this.a;
        list.aboveItemId = -1;
        list.dragItemId = -1;
        list.belowItemId = -1;
        ((View) this.c).setVisibility(View.VISIBLE);
        list.dragDrawable = null;
        list.setEnabled(true);
        list.invalidate();
    }
}
