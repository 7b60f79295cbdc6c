package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import tv.ip.my.model.ChatMessage;

/**
 * Adapter over the message list of a ChatFragment2; each message builds its own row, as in
 * ItemAdapter.
 */
public final class MessageAdapter extends BaseAdapter {
    public final ChatFragment2 owner;

    public MessageAdapter(ChatFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final ChatMessage getItem(int position) {
        return (ChatMessage) owner.messageList.get(position);
    }

    @Override
    public final int getCount() {
        return owner.messageList.size();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).createAttachment(owner.getActivity(), owner).getView(position, convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        // Incoming and outgoing rows of each media type are recycled apart.
        return androidx.compose.ui.node.c_2.d(15).length * 2;
    }

    @Override
    public final int getItemViewType(int position) {
        if (getItem(position).isIncoming()) {
            return getItem(position).mediaType;
        }
        return getItem(position).mediaType + androidx.compose.ui.node.c_2.d(15).length;
    }
}
