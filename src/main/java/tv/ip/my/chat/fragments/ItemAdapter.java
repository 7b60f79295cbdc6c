/*
 * Backs a chat message list with owner.messages. Each row's view comes from the message's own
 * attachment, and view types are split by message direction. Subclasses supply the rest of the
 * adapter.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import tv.ip.my.model.ChatMessage;

public abstract class ItemAdapter extends BaseAdapter {
    public final BaseChatFragment owner;

    public ItemAdapter(final BaseChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public final ChatMessage getItem(int position) {
        return (ChatMessage) owner.messages.get(position);
    }

    @Override
    public final int getCount() {
        return owner.messages.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so a row's id changes when messages are inserted before it.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage item = getItem(position);
        // Row rendering, including view reuse through convertView, is left to the attachment that
        // the message creates.
        return item.createAttachment(owner.getActivity(), owner).getView(position, convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        // Twice N, where N is the length of IntEnum.values(15): one block of types for incoming
        // messages and one for outgoing.
        return androidx.compose.ui.node.IntEnum.values(15).length * 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Incoming messages use mediaType as is and outgoing ones add N, so the two directions
        // never share a type and recycled views stay matched. Example: an outgoing message with
        // mediaType 2 gets type 2 + N. The result stays below getViewTypeCount only while
        // mediaType is in 0 to N - 1.
        if (getItem(position).isIncoming()) {
            return getItem(position).mediaType;
        }
        return getItem(position).mediaType + androidx.compose.ui.node.IntEnum.values(15).length;
    }
}
