package tv.ip.my.util;

import android.widget.AbsListView;

/**
 * Keeps a drag of DynamicListView going while the list scrolls: when the first or last visible row
 * changes under the dragged row, its neighbours are looked up again and a swap is tried; when the
 * scrolling stops, the auto scroll goes on or a pending drop finishes.
 */
public final class DynamicListScrollListener implements AbsListView.OnScrollListener {
    private final DynamicListView list;
    private int previousFirstVisibleItem = -1;
    private int previousVisibleItemCount = -1;
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;

    public DynamicListScrollListener(DynamicListView list) {
        this.list = list;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        previousFirstVisibleItem = (previousFirstVisibleItem == -1) ? currentFirstVisibleItem : previousFirstVisibleItem;
        previousVisibleItemCount = (previousVisibleItemCount == -1) ? currentVisibleItemCount : previousVisibleItemCount;

        boolean firstChanged = currentFirstVisibleItem != previousFirstVisibleItem;
        boolean lastChanged = currentFirstVisibleItem + currentVisibleItemCount != previousFirstVisibleItem + previousVisibleItemCount;
        if ((firstChanged || lastChanged) && list.dragging && list.dragItemId != -1) {
            list.updateNeighborIds(list.dragItemId);
            list.swapItems();
        }

        previousFirstVisibleItem = currentFirstVisibleItem;
        previousVisibleItemCount = currentVisibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        list.scrollState = scrollState;
        if (currentVisibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
            if (list.dragging && list.autoScrolling) {
                list.autoScroll();
            } else if (list.pendingDrop) {
                list.endDrag();
            }
        }
    }
}
