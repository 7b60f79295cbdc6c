/*
 * Runs once before the next draw after a row moves during a drag reorder. It adds deltaY to the
 * list's drag offset. It then shifts the moved row's view back to targetY and animates it to its
 * new place over 150 ms.
 */
package tv.ip.my.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final DynamicListView listView;
    public final ViewTreeObserver observer;
    public final long itemId;
    public final int deltaY;
    public final int targetY;

    public ReorderPreDrawListener(DynamicListView listView, ViewTreeObserver observer, long itemId, int deltaY, int targetY) {
        this.listView = listView;
        this.observer = observer;
        this.itemId = itemId;
        this.deltaY = deltaY;
        this.targetY = targetY;
    }

    @Override
    public boolean onPreDraw() {
        // Removed at once so the adjustment runs for only one frame.
        observer.removeOnPreDrawListener(this);

        View movingView = listView.getViewForItemId(itemId);
        listView.dragOffset += deltaY;
        int y = movingView.getTop();
        // The view starts at targetY, so the slide begins from where the row used to be.
        int offset = targetY - y;
        movingView.setTranslationY(offset);
        ObjectAnimator animator = ObjectAnimator.ofFloat(movingView, View.TRANSLATION_Y, 0);
        animator.setDuration(150);
        animator.start();
        return true;
    }
}
