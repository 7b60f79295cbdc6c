/*
 * Adapts one of two RoomListFragment lists to a ListView. Mode 0 shows host.filters as radio rows
 * with the current filter checked. Any other mode shows host.rooms as room rows with optional
 * section headers and TMS and options buttons. Count, item and view all read the host's lists
 * directly on each call, so the host needs notifyDataSetChanged after changing them. Rows reuse
 * convertView through a holder kept in the view's tag.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import tv.ip.box.R;
import tv.ip.my.model.FilterOption;
import tv.ip.my.model.UserBase;
import tv.ip.my.room.TopicRecord;

public final class ItemAdapter2  extends BaseAdapter {
	public static final int DEFAULT_MODE = 0;
	public final RoomListFragment			host;

	public ItemAdapter2( RoomListFragment host) {
		// The one-argument form gives mode 0, the filter list.
		this( host, DEFAULT_MODE);
	}
	
	public ItemAdapter2(RoomListFragment host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	/**
	 * The second argument is ignored; this form selects mode 1, the room list.
	 */
	public ItemAdapter2(RoomListFragment host, Object ignored) {
		this( host, 1);
	}

	public int getCount() {
		switch (this.mode) {
		case 0:
			// A null list counts as empty.
			return null != this.host.filters ? this.host.filters.size() : 0;
		default:
			return null != this.host.rooms ? this.host.rooms.size() : 0;
		}
		
	}

	public Object getItem(int position) {
		switch(this.mode) {
		case 0:
			return (FilterOption)this.host.filters.get( position);
		default:
			return (TopicRecord)this.host.rooms.get( position);
		}
	}

	/**
	 * In both modes the id is just the position, so ids do not follow an item when the list
	 * changes.
	 */
	public long getItemId(int position) {
		switch (this.mode) {
		case 0:
		default:
			return (long)position;
		}

	}
	/**
	 * A value of 0 selects the filter list, and any other value selects rooms.
	 */
	public int mode;

	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		switch (this.mode) {
		case 0:
			UserBase filter = (FilterOption)this.host.filters.get( position);
			RadioHolder filterHolder;
			if (null == convertView) {
				mView = this.host.getActivity().getLayoutInflater().inflate( R.layout.global_category_filter_row, null);
				filterHolder = new RadioHolder();
				filterHolder.radio = mView.findViewById( R.id.btn_select);
				mView.setTag( filterHolder);
			} else {
				mView = convertView;
				filterHolder = (RadioHolder)mView.getTag();
			}
			mView.setContentDescription( filter.name);
			filterHolder.radio.setText( filter.name);
			// A new listener is built on each bind so a recycled row always acts on the filter at
			// its current position.
			filterHolder.radio.setOnClickListener( new androidx.appcompat.widget.ValueClickListener(this, 14, filter));
			// Both branches set the check state because a recycled row keeps whatever state it
			// last showed.
			if ( filter.equals( this.host.filterOptions) ) {
				filterHolder.radio.setChecked( true);
			} else {
				filterHolder.radio.setChecked( false);
			}
			break;
		default:
			TopicRecord room = (TopicRecord)this.host.rooms.get( position);
			RoomRowHolder roomHolder;
			if (null == convertView) {
				mView = this.host.getActivity().getLayoutInflater().inflate( R.layout.room_list_row, null);
				roomHolder = new RoomRowHolder();
				roomHolder.titleText = mView.findViewById( R.id.listText);
				roomHolder.subtitleText = mView.findViewById( R.id.listSubText);
				roomHolder.iconView = mView.findViewById( R.id.listIcon);
				roomHolder.optionsButton = mView.findViewById( R.id.btn_options);
				roomHolder.tmsButton = mView.findViewById( R.id.btn_tms);
				roomHolder.headerView = mView.findViewById( R.id.header);
				roomHolder.headerText = mView.findViewById( R.id.txt_header);
				roomHolder.headerSpace = mView.findViewById( R.id.header_space);
				mView.setTag( roomHolder);
			} else {
				mView = convertView;
				roomHolder = (RoomRowHolder)mView.getTag();
			}
			mView.setContentDescription( room.name);
			roomHolder.titleText.setText( room.name);
			// The subtitle and TMS button are reset on every bind for recycled rows. TMS is shown
			// only for roomType 1 with a configured tmsUrl.
			roomHolder.subtitleText.setVisibility( View.GONE);
			roomHolder.tmsButton.setVisibility( View.GONE);
			roomHolder.tmsButton.setFocusable( false);
			if ( 1 == this.host.roomType && null != this.host.controller.settings.tmsUrl) {
				roomHolder.tmsButton.setVisibility( View.VISIBLE);
				roomHolder.tmsButton.setOnClickListener( new ItemMenuListener(this, room, 0));
			}
			// The options button exists only for roomType 1. Codes 0 and 1 tell the
			// ItemMenuListener instances for TMS and options apart.
			if ( 1 == this.host.roomType) {
				roomHolder.optionsButton.setVisibility( View.VISIBLE);
				roomHolder.optionsButton.setContentDescription( this.host.getString( R.string.options));
				roomHolder.optionsButton.setOnClickListener( new ItemMenuListener(this, room, 1));
				roomHolder.optionsButton.setFocusable( false);
			} else {
				roomHolder.optionsButton.setVisibility( View.GONE);
			}
			// Every room row uses the same classes avatar drawable.
			roomHolder.iconView.setImageId( R.drawable.classes_avatar);
			// spacing above a section header, except for the first row
			if ( room.hidden && null != room.header && position > 0) {
				roomHolder.headerSpace.setVisibility( View.VISIBLE);
			} else {
				roomHolder.headerSpace.setVisibility( View.GONE);
			}
			// The header appears only for hidden rooms that carry a header text, so a section
			// starts at its first flagged room.
			if ( room.hidden && null != room.header) {
				roomHolder.headerText.setText( room.header);
				roomHolder.headerView.setVisibility( View.VISIBLE);
			} else {
				roomHolder.headerView.setVisibility( View.GONE);
			}
			// Making the header parts clickable lets them take taps themselves instead of passing
			// them to the row.
			roomHolder.headerView.setClickable( true);
			roomHolder.headerText.setClickable( true);
			roomHolder.headerSpace.setClickable( true);
			break;
		}
		return mView;
	}
}
