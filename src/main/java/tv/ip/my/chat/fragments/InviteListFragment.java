/*
 * Shows a channel's two invite kinds, open and closed, each as a card with add, copy-link and
 * more-options buttons, plus an edit panel for start and end dates. onCreate reads the channel
 * name, and onCreateView looks up every view, wires the click listeners and then calls
 * refreshInvites. refreshInvites hides everything and shows the loading view. Group channels fill
 * invitesByType locally and bind at once. Other channels send a list request whose callback
 * receives the answer. bindInvites turns the map's contents into visible cards, and bindEditView
 * and showDatePicker drive the edit panel for one invite.
 */
package tv.ip.my.chat.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.ip.box.R;
import tv.ip.my.activities.InviteMenuClickListener;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteMode;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.util.NotificationType;

public class InviteListFragment extends androidx.fragment.app.Fragment {
	public static final int NO_VALUE = 0;
	/**
	 * Taken from the "channel" argument and sent as the query value of the invite-list request.
	 */
	public String channel;

	/**
	 * Holds at most one Invite per InviteMode key. The synchronized wrapper locks each single
	 * call, but the containsKey-then-get pairs in bindInvites are two separate calls.
	 */
	public final Map invitesByType;
	public View openView;
	public View openDetailsView;
	public ImageButton openAddButton;
	public ImageButton openCopyLinkButton;
	public ImageButton openMoreOptionsButton;
	public TextView openLinkText;
	public View closeView;
	public View closeDetailsView;
	public ImageButton closeAddButton;
	public ImageButton closeCopyLinkButton;
	public ImageButton closeMoreOptionsButton;
	public TextView closeLinkText;
	public View editView;
	public TextView editTitle;
	public TextView editSubtitle;
	public TextView startDateText;
	public TextView endDateText;
	public Button saveButton;
	public Button cancelButton;
	public ProgressBar loadingView;
	public Invite selectedInvite;
	public InviteListFragment() {
		channel = null;
		invitesByType = Collections.synchronizedMap( new HashMap() );
		selectedInvite = null;
	}

	@Override
	public final void onCreate(Bundle arguments) {
		super.onCreate( arguments);
		// Without an arguments bundle, channel stays null.
		if (null != getArguments()) {
			this.channel = getArguments().getString("channel", null);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_invite_list, container, false);
		ImageButton imgButton =  view.findViewById(R.id.btn_back);
		imgButton.setOnClickListener( new androidx.appcompat.app.ButtonClickListener(19, this));
		this.openView = view.findViewById(R.id.invite_open);
		this.openDetailsView = view.findViewById(R.id.invite_open_details_view);
		this.openAddButton = view.findViewById(R.id.invite_open_add_btn);
		this.openCopyLinkButton = view.findViewById(R.id.invite_open_copy_link_btn);
		this.openMoreOptionsButton = view.findViewById(R.id.invite_open_more_options_btn);
		this.openLinkText = view.findViewById(R.id.invite_open_link_txt);
		this.closeView = view.findViewById(R.id.invite_close);
		this.closeDetailsView = view.findViewById(R.id.invite_close_details_view);
		this.closeAddButton = view.findViewById(R.id.invite_close_add_btn);
		this.closeCopyLinkButton =  view.findViewById(R.id.invite_close_copy_link_btn);
		this.closeMoreOptionsButton = view.findViewById(R.id.invite_close_more_options_btn);
		this.closeLinkText = view.findViewById(R.id.invite_close_link_txt);
		this.editView = view.findViewById(R.id.invite_edit_view);
		this.editTitle =  view.findViewById(R.id.invite_edit_view_title);
		this.editSubtitle = view.findViewById(R.id.invite_edit_view_subtitle);
		this.startDateText = view.findViewById(R.id.date_start_txt);
		this.endDateText = view.findViewById(R.id.date_end_txt);
		this.saveButton = view.findViewById(R.id.save_btn);
		this.cancelButton = view.findViewById(R.id.cancel_btn);
		this.loadingView = view.findViewById(R.id.loading_view);
		// The InviteActionListener codes follow the view each one is attached to: 0/1 add
		// open/closed, 2/3 copy link, 4/5 more options, 6/7 start/end date, 8 save, 9 cancel.
		// bindInvites later replaces the 4/5 listeners once an invite of that kind exists.
		this.openAddButton.setOnClickListener( new InviteActionListener(this, 0));
		this.closeAddButton.setOnClickListener( new InviteActionListener(this, 1));
		this.openCopyLinkButton.setOnClickListener( new InviteActionListener(this, 2));
		this.closeCopyLinkButton.setOnClickListener( new InviteActionListener(this, 3));
		this.openMoreOptionsButton.setOnClickListener( new InviteActionListener(this, 4));
		this.closeMoreOptionsButton.setOnClickListener( new InviteActionListener(this, 5));
		this.startDateText.setOnClickListener( new InviteActionListener(this, 6));
		this.endDateText.setOnClickListener( new InviteActionListener(this, 7));
		this.saveButton.setOnClickListener( new InviteActionListener(this, 8));
		this.cancelButton.setOnClickListener( new InviteActionListener(this, 9));
		// This must run after every field above is assigned, because refreshInvites and
		// bindInvites touch all of these views.
		this.refreshInvites();
		return view;
	}



	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}




	public final String formatTimestamp(long timestamp) {
		// Zero or negative means the date is unset, so the field shows blank.
		if ( timestamp <= 0L) {
			return "";
		} else {
			Date date = new Date(timestamp);
			// The style value 3 is DateFormat.SHORT in the default locale. The result is the short
			// date, a space, then either "HH:mm:ss" or "hh:mm:ss a", following the device's
			// 24-hour setting, for example "14:07:09" or "02:07:09 PM".
			String dateText = DateFormat.getDateInstance( 3, Locale.getDefault() ).format( date );
			byte formatTypeStringResId;
			if (android.text.format.DateFormat.is24HourFormat(this.getContext())) {
				formatTypeStringResId = 1;
			} else {
				formatTypeStringResId = 0;
			}

			final String FORMAT_24 = "HH:mm:ss";
			final String FORMAT_12 = "hh:mm:ss a";
			String format = (formatTypeStringResId == 1 ? FORMAT_24 : FORMAT_12);
			String time = android.text.format.DateFormat.format( format, date ).toString();
			time = dateText.concat( " ").concat( time );
			return time;
		}
	}

	public final void refreshInvites() {
		// The value 0 is VISIBLE and 8 is GONE. Every section is hidden first so a refresh never
		// leaves cards from a previous state showing.
		this.loadingView.setVisibility( 0 );
		this.editView.setVisibility( 8);
		this.openView.setVisibility( 8);
		this.closeView.setVisibility( 8);
		this.openDetailsView.setVisibility( 8);
		// Add buttons appear only when the settings allow invite creation, and bindInvites hides
		// them again for a kind that already has an invite.
		this.openAddButton.setVisibility( ChatController.instance.settings.canCreateInvites() ? 0 : 8);
		this.closeDetailsView.setVisibility( 8);
		this.closeAddButton.setVisibility( ChatController.instance.settings.canCreateInvites() ? 0 : 8);
		// Group channels skip the server. The map is cleared, then holds only the last notified
		// invite, and only when that invite is not active.
		if ( ChatController.instance.isGroupChannel()) {
			this.loadingView.setVisibility( 8);
			this.invitesByType.clear();
			Invite lastInvite = InviteNotifier.lastInvite;
			if ( null != lastInvite && !lastInvite.active) {
				this.invitesByType.put( lastInvite.type, lastInvite);
			}
			this.bindInvites();
		} else {
			// For other channels the loading view stays shown here. bindInvites is what hides it
			// once the callback supplies data.
			NotificationClient client = ChatController.instance.dataStore;
			InviteListCallback callback = new InviteListCallback(this, 0);
			client.sendPlain("/mas/invite?channel=" + this.channel, NotificationType.NOTIFICATION_GET_CHANNEL_INVITE_LIST, callback);
		}
	}

	public final void bindInvites() {
		this.loadingView.setVisibility( 8);
		boolean groupChannel = ChatController.instance.isGroupChannel();
		// In group channels only the open card can appear, and only with a stored open invite, so
		// the closed card stays hidden even if a CLOSE entry exists. Other channels always show
		// both cards.
		if (groupChannel) {
			if (this.invitesByType.containsKey(InviteMode.OPEN)) {
				this.openView.setVisibility( 0);
			}
		} else {
			this.openView.setVisibility( 0);
			this.closeView.setVisibility( 0);
		}

		// A null value under a key is treated like a missing key, so the card keeps its add
		// button.
		if (this.invitesByType.containsKey(InviteMode.OPEN) ) {
			Invite openInvite = (Invite)this.invitesByType.get(InviteMode.OPEN);
			if (null != openInvite) {
				this.openAddButton.setVisibility( 8);
				this.openDetailsView.setVisibility( 0);
				this.openLinkText.setText(openInvite.link);
				// The more-options button now opens a menu bound to this specific invite instead
				// of the generic action 4/5 listener.
				this.openMoreOptionsButton.setOnClickListener(new InviteMenuClickListener(this, 1, openInvite));
			}
		}

		if (this.invitesByType.containsKey(InviteMode.CLOSE) ) {
			Invite closeInvite = (Invite)this.invitesByType.get(InviteMode.CLOSE);
			if (null != closeInvite) {
				this.closeAddButton.setVisibility( 8);
				this.closeDetailsView.setVisibility( 0);
				this.closeLinkText.setText(closeInvite.link);
				this.closeMoreOptionsButton.setOnClickListener(new InviteMenuClickListener(this, 1, closeInvite));
			}
		}

	}

	public final void bindEditView(Invite invite, boolean isNewInvite) {
		if (null == invite) {
			return;
		}
		// Titles are chosen by enum ordinal: 1 gives the open texts and 0 the closed texts.
		// Reordering InviteMode's constants would swap them, and any other ordinal returns without
		// showing the panel.
		switch( invite.type.ordinal() ) {
			case 1: {
				this.editTitle.setText(R.string.invite_open_title);
				this.editSubtitle.setText(R.string.invite_open_subtitle);

			} break;
			case 0: {
				this.editTitle.setText(R.string.invite_close_title);
				this.editSubtitle.setText(R.string.invite_close_subtitle);
			} break;
			default: {
				return;
			}

		}
		// An unset start or end timestamp of 0 shows as an empty field.
		this.startDateText.setText(formatTimestamp(invite.startAt));
		this.endDateText.setText(formatTimestamp(invite.endAt));
		// The label reads "create" for a new invite and "save" when editing.
		this.saveButton.setText(isNewInvite ? R.string.create_invite : R.string.save);
		this.editView.setVisibility( 0);
	}

	public final void showDatePicker(Invite invite, TextView inputText, int mode) {
		if (null == invite) {
			return;
		}

		Calendar calendar = Calendar.getInstance();
		Long startAt = 0L;
		// Mode 1 seeds the picker from startAt and mode 2 from endAt. Mode 0 is rejected with a
		// NullPointerException, and any other mode keeps the calendar at the current time.
		if (mode == 0) {
			throw new NullPointerException();
		}
		switch(mode ) {
			case 1: { // start at
				startAt = invite.startAt;
			} break;
			case 2:{ // end at
				startAt = invite.endAt;
			} break;

		}
			// A timestamp of 0 leaves the calendar at today. For example, mode 2 with endAt 0
			// opens on the current date.
			if ( startAt != 0L) {
				calendar.setTimeInMillis(startAt);
			}

			// MONTH is zero-based, which is
			// also what DatePickerDialog expects.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			// The listener gets the invite, the text view and the mode, so the chosen date can be
			// routed to the right field.
			DatePickerDialog datePicker = new DatePickerDialog(this.getContext(), new InviteDatePickerListener(this, invite, inputText, mode), year, month, dayOfMonth);
			datePicker.show();

	}
}
