/*
 * Opens the room tapped in a RoomListFragment list and picks the route by the fragment's roomType.
 * Type 1 opens a channel, 2 starts ChatRoomActivity and 3 shows the chat room inside the fragment;
 * any other value does nothing.
 */
package tv.ip.my.chat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.ChatRoomActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.room.TopicRecord;

public final class RoomItemClickListener implements AdapterView.OnItemClickListener {
	public final Fragment host;

	public RoomItemClickListener(final Fragment host) {
		this.host = host;
	}
	@Override
	public final void onItemClick(final AdapterView parent, View view, int position, long id) {
		// host must be a RoomListFragment, or this cast throws ClassCastException; position
		// indexes its rooms list directly.
		RoomListFragment h = (RoomListFragment) host;

		TopicRecord topic = (TopicRecord) h.rooms.get(position);
		switch (h.roomType) {
			case 1:
				Bundle extras = new Bundle();
				extras.putString("EXTRA_CHANNEL", topic.getDisplayName());
				// Inside a BaseActivity the channel opens through openChannel; otherwise
				// RoomActivity is started with the same EXTRA_CHANNEL bundle.
				if (h.getActivity() instanceof BaseActivity) { 
					((BaseActivity)h.getActivity()).openChannel(topic.getDisplayName(), extras);
				}
				else {
					Intent intentChannel = new Intent(h.getContext(), RoomActivity.class);
					intentChannel.putExtras(extras);
					h.startActivity(intentChannel);
				}
				break;
			case 2:
				Intent intentChatroomChannel = new Intent(h.getContext(), ChatRoomActivity.class);
				intentChatroomChannel.putExtra("EXTRA_CHANNEL", topic.getDisplayName());
				h.startActivity(intentChatroomChannel);
				break;
			case 3:
				h.showChatRoom(topic);
				break;
			default:
				break;
		}
	}
}
