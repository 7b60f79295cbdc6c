/*
 * Sets span sizes for the channel grid: view type 0 fills a whole row of columnCount spans and
 * type 1 takes a single span.
 */
package tv.ip.my.chat.fragments;

public final class MessageSpanLookup extends androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup {
    public final ChannelListFragment owner;

    public MessageSpanLookup(ChannelListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final int getSpanSize(int position) {
        int type = this.owner.channelAdapter.getItemViewType(position);
        switch (type) {
            case 0:
                return this.owner.columnCount;
            case 1:
                return 1;
            default:
                return -1;
        }
    }
}
