/*
 * Long-click handler that reports the row position to the item's chat listener.
 */
package tv.ip.my.model.chatAttachments;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final ChatItem item;
    public final int position;

    public ItemLongClickListener(ChatItem item, int position, int mode) {
        this.mode = mode;
        this.item = item;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Both modes call setItemState(position, true); returning false leaves the long click
        // unconsumed so other handlers still see it.
        switch (this.mode) {
            case 0:
                this.item.chatListener.setItemState(this.position, true);
                return false;
            default:
                this.item.chatListener.setItemState(this.position, true);
                return false;
        }
    }
}
