/*
 * Shows the participants of a channel or call as one sectioned list, with per-row controls for
 * choosing which stream to watch, setting playback and mic volume, moderating users and opening
 * private chats. The hosting activity registers the fragment on attach and then pushes three user
 * lists through updateUserView. That method flattens them into userList, marks the first user of
 * each section as a header and can prepend a synthetic all-cameras entry. The mute and media-id
 * callbacks only store a flag and re-render. Row taps and camera or sharing buttons all go through
 * changeSelectedMedia, which picks a stream id and hands it to the activity via setMediaIdRx.
 */
package tv.ip.my.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.ip.my.R;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChannelUser;

/**
 * Implements the activity's conference callbacks so the activity can push user lists and mic
 * state; userList is the only data the adapter reads.
 */
public class ChannelConferenceFragment extends Fragment implements MyVideoActivity.ChannelConferenceInterface {
    private final static String TAG = "ChannelConferenceFrag";

	private ListView listView;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean mIsScrolling = false;
	private int mListStartItem = 0;
	private int mListEndItem = 0;

	/**
	 * When true, each row shows the media id after the nickname, e.g. "alice (3)".
	 */
	private boolean displayMediaId = false;

	/**
	 * Nickname of the synthetic all-cameras entry, compared case-insensitively wherever rows or
	 * taps need to tell it apart from real users.
	 */
	private static final String ALL_CAM_ID = "**all-cam-id**";
	private VideoActivityInterface parentActivity;
	/**
	 * Thumb tints used by setVolumeColor: accent for progress up to 80, red above it.
	 */
	private ColorStateList tintAccent, tintRed;
	/**
	 * Set by onMicMute; decides which of the mic on/off icons the local user's row shows when the
	 * mic is not turned off.
	 */
	private boolean micMute = false;

	/**
	 * Flattened display order built by updateUserView: optional all-cameras entry, then
	 * transmitting users, collaboration requests and the remaining users.
	 */
	private List<ChannelUser> userList = new ArrayList<>();

	private AudienceListAdapter adp;

	/**
	 * The adapter is created here so it already exists when the activity calls updateUserView or
	 * the mute callbacks, which all call notifyDataSetChanged.
	 */
	public ChannelConferenceFragment() {
		adp = new AudienceListAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		parentActivity = (VideoActivityInterface) getActivity();
		tintAccent = ColorStateList.valueOf(AppController.getColor(getContext(), R.color.accentColor));
		tintRed = ColorStateList.valueOf(Color.RED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audience_list, container, false);
		// A newly created view starts with an empty list until the activity pushes the next
		// update.
		userList.clear();
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adp);
		// A plain row tap passes both flags as false, so changeSelectedMedia decides from the
		// user's own flags which stream to show.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeSelectedMedia(position, false, false);
			}
		});
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		VideoActivityInterface callback = (VideoActivityInterface) getActivity();
		callback.onChannelAConferenceFragmentAttach(this);
	}

	@Override
	public void updateUserView(List<ChannelUser> transmittingUserList, List<ChannelUser> mediaUserList, List<ChannelUser> nonMediaUserList) {
		userList.clear();
		int videoTxCount = 0;
		// Header flags are cleared on every user before the first is marked, so only the first row
		// of the section shows the header.
		if (transmittingUserList.size() > 0) {
			for (ChannelUser user : transmittingUserList) {
				user.setHasHeader(false);
			}
			transmittingUserList.get(0).setHasHeader(true);
			transmittingUserList.get(0).setHeaderTitle(getString(R.string.transmitting));
		}
		userList.addAll(transmittingUserList);
		// Counts video sources, not users: each app share and each camera adds one, so a single
		// user sharing both already gives 2.
		for (ChannelUser user : transmittingUserList) {
			if (user.isAppSharringEnabled()) {
				videoTxCount++;
			}
			if(user.isTxEnabled()){
				videoTxCount++;
			}
		}
		// Only the channel owner, the other call party or an operator sees the
		// collaboration-request section.
		if (AppController.getInstance().isMyChannelOrCall() || AppController.getInstance().isIAmOperator()) {
			// Iterates over a copy because removing from the list being iterated would throw
			// ConcurrentModificationException; the nick match is case-insensitive, so a
			// transmitting user never appears a second time.
			List<ChannelUser> tempMediaUserList = new ArrayList<>(mediaUserList);
			for (ChannelUser tempUser : tempMediaUserList) {
				if (findUserByNick(tempUser.getNickname(), userList) != null) {
					mediaUserList.remove(tempUser);
				}
			}
			if (mediaUserList.size() > 0) {
				for (ChannelUser user : mediaUserList) {
					user.setHasHeader(false);
				}
				mediaUserList.get(0).setHasHeader(true);
				mediaUserList.get(0).setHeaderTitle(getString(R.string.requesting_collaboration));
			}
			userList.addAll(mediaUserList);
		}
		if (nonMediaUserList.size() > 0) {
			for (ChannelUser user : nonMediaUserList) {
				user.setHasHeader(false);
			}
			nonMediaUserList.get(0).setHasHeader(true);
			// The header title depends on context: a call or group call, a channel showing its
			// user list, or a channel that shows only admins.
			if (AppController.getInstance().isCallOrGroupCall()) {
				nonMediaUserList.get(0).setHeaderTitle(getString(R.string.users_on_call));
			} else {
				if (AppController.getInstance().getChannelData().isShowUserList()) {
					nonMediaUserList.get(0).setHeaderTitle(getString(R.string.users_on_channel));
				} else {
					nonMediaUserList.get(0).setHeaderTitle(getString(R.string.channel_admins));
				}
			}
		}
		userList.addAll(nonMediaUserList);

		// The all-cameras entry appears only with more than one video source and outside
		// audio-only mode. It is marked active when the current media id is 0, the same id
		// changeSelectedMedia requests when this entry is chosen.
		if (videoTxCount > 1 && !AppController.getInstance().isAudioOnly()) {
			ChannelUser videoAllCam = new ChannelUser(ALL_CAM_ID);
			videoAllCam.setName(getString(R.string.view_all_cameras));
			// With no parent activity yet, the entry's active flag keeps whatever value the
			// ChannelUser constructor gives it.
			if (parentActivity != null) {
				if (parentActivity.getCurrentMediaId() == 0) {
					videoAllCam.setActive(true);
				} else {
					videoAllCam.setActive(false);
				}
			}
			userList.add(0, videoAllCam);
		}
		adp.notifyDataSetChanged();
	}

	@Override
	public void showMediaId(boolean displayMediaId) {
		this.displayMediaId = displayMediaId;
		adp.notifyDataSetChanged();
	}

	@Override
	public void onMicMute(boolean mute) {
		micMute = mute;
		adp.notifyDataSetChanged();
	}

	@Override
	public void onMicMuteChange() {
		adp.notifyDataSetChanged();
	}

	/**
	 * Case-insensitive linear search that returns the first match, or null when none matches; it
	 * dereferences both nicknames, so a null nickname would throw.
	 */
	private ChannelUser findUserByNick(String nick, List<ChannelUser> list) {
		for (ChannelUser user : list) {
			if (user.getNickname().toLowerCase().equals(nick.toLowerCase())) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Reads userList directly, so every change to that list must be followed by
	 * notifyDataSetChanged; item ids are simply positions.
	 */
	private class AudienceListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public ChannelUser getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {

			final ChannelUser user = getItem(position);

			Holder holder = new Holder();
			// The Holder created above is used only for a new row; a recycled row replaces it with
			// the one stored in its tag.
			if (contentView == null) {
				contentView = getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
				holder.name = (TextView) contentView.findViewById(R.id.listText);
				holder.avatar = (SimpleDraweeView) contentView.findViewById(R.id.listIcon);
				holder.btnCamera = (ImageButton) contentView.findViewById(R.id.btn_camera);
                holder.btnCameraActive = (ImageButton) contentView.findViewById(R.id.btn_cameraactive);
				holder.btnAppSharing = (ImageButton) contentView.findViewById(R.id.btn_appsharing);
                holder.btnAppSharingActive = (ImageButton) contentView.findViewById(R.id.btn_appsharingactive);
				holder.btnMediaRequest = (ImageButton) contentView.findViewById(R.id.btn_mediarequest);
				holder.btnRemoveColaboration = (ImageButton) contentView.findViewById(R.id.btn_removecolaboration);
				holder.badgeOwner = (ImageView) contentView.findViewById(R.id.img_owner_badge);
				holder.badgeAdmin = (ImageView) contentView.findViewById(R.id.img_admin_badge);
				holder.baseView = contentView.findViewById(R.id.base_view);
				holder.loading = (ProgressBar) contentView.findViewById(R.id.loading_indicator);

				holder.volume = (SeekBar) contentView.findViewById(R.id.volume);
				holder.volumeView = contentView.findViewById(R.id.volume_view);
				holder.micVolume = (SeekBar) contentView.findViewById(R.id.mic_volume);
				holder.micVolumeView = contentView.findViewById(R.id.mic_volume_view);
				holder.micOn = contentView.findViewById(R.id.mic_on);
				holder.micOff = contentView.findViewById(R.id.mic_off);

				holder.badgePrivateMessage = contentView.findViewById(R.id.badge_private_message);
				holder.txtBadgePrivateMessage = (TextView) contentView.findViewById(R.id.txt_badge_private_message);
				holder.btnPrivateMessage = (ImageButton) contentView.findViewById(R.id.btn_private_chat);

				holder.btnOptions = (ImageButton) contentView.findViewById(R.id.btn_options);

				holder.header = (ViewGroup) contentView.findViewById(R.id.header);
				holder.headerMargin = (ViewGroup) contentView.findViewById(R.id.margin);
				holder.headerTitle = (TextView) contentView.findViewById(R.id.title);
				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}


			// Resets to transparent; the selected-stream branches below repaint the highlight.
			holder.baseView.setBackgroundColor(0x00FFFFFF);
			// Hides any spinner left from an earlier moderation click, so a refresh after the
			// server responds restores the buttons.
			holder.loading.setVisibility(View.GONE);

			holder.name.setText(user.getNickname());
			if (displayMediaId) {
				holder.name.setText(String.format("%s (%d)", user.getNickname(), user.getMediaId()));
			}
			// Every action button and badge is hidden first; the branches below reveal only those
			// that apply.
			holder.btnCamera.setVisibility(View.GONE);
            holder.btnCameraActive.setVisibility(View.GONE);
			holder.btnAppSharing.setVisibility(View.GONE);
            holder.btnAppSharingActive.setVisibility(View.GONE);
			holder.btnMediaRequest.setVisibility(View.GONE);
			holder.btnRemoveColaboration.setVisibility(View.GONE);
			holder.btnPrivateMessage.setVisibility(View.GONE);
			holder.badgePrivateMessage.setVisibility(View.GONE);
			holder.btnOptions.setVisibility(View.GONE);

			if(!AppController.getInstance().isAudioOnly()) {
				if (user.isTxEnabled()) {
					// The camera shows as active when viewing all cameras (id 0), when this user's
					// media id is selected and the own preview is not, or when the own preview is
					// selected and this is the local user's row. The row is highlighted only for a
					// specific selection, not in the all-cameras view.
					if (parentActivity.getCurrentMediaId() == 0
							|| (parentActivity.getCurrentMediaId() == user.getMediaId()
									&& !parentActivity.isSelectedMyCamPreview())
					 || (parentActivity.isSelectedMyCamPreview()
							&& user.getNickname().equalsIgnoreCase(AppController.getInstance().getNick()))) {
						holder.btnCameraActive.setVisibility(View.VISIBLE);
						if (parentActivity.getCurrentMediaId() != 0) {
							holder.baseView.setBackgroundColor(AppController.getColor(getContext(), R.color.cell_selected_bg));
						}
                        holder.btnCameraActive.setFocusable(false);
						// Both camera buttons pass videoTxOn true, which forces the video stream
						// even for a user who is also sharing an app.
						holder.btnCameraActive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeSelectedMedia(position, false, true);
							}
						});
					} else {
						holder.btnCamera.setVisibility(View.VISIBLE);
						holder.btnCamera.setFocusable(false);
						holder.btnCamera.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeSelectedMedia(position, false, true);
							}
						});
					}
				}
				if (user.isAppSharringEnabled()) {
                    // Shows the inactive sharing button when a specific stream is selected that is
                    // not this user's share (or the own preview is selected), except on the local
                    // row while the own preview is shown. With current id 0 the first test fails,
                    // so the active button is shown.
                    if (parentActivity.getCurrentMediaId() != 0
							&& (parentActivity.getCurrentMediaId() != user.getAppSharingId()
									|| parentActivity.isSelectedMyCamPreview())
					   && (!parentActivity.isSelectedMyCamPreview()
							|| !user.getNickname().equalsIgnoreCase(AppController.getInstance().getNick()))) {
						holder.btnAppSharing.setVisibility(View.VISIBLE);
						holder.btnAppSharing.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeSelectedMedia(position, true, false);
							}
						});
						holder.btnAppSharing.setFocusable(false);
					} else {
						holder.btnAppSharingActive.setVisibility(View.VISIBLE);
						if (parentActivity.getCurrentMediaId() != 0){
							holder.baseView.setBackgroundColor(AppController.getColor(getContext(), R.color.cell_selected_bg));
						}
                        holder.btnAppSharingActive.setFocusable(false);
						holder.btnAppSharingActive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeSelectedMedia(position, true, false);
							}
						});
					}
				}
			}
			// A final copy so the click listeners can hide this row's buttons and show its
			// spinner.
			final Holder rowHolder = holder;
			// Moderators see a remove button for transmitting users and an accept button for users
			// requesting collaboration; a click swaps the button for the spinner until the next
			// refresh.
			if (AppController.getInstance().isMyChannelOrCall() || AppController.getInstance().isIAmOperator()) {
				if (user.isTxEnabled()) {
					holder.btnRemoveColaboration.setVisibility(View.VISIBLE);
					holder.btnRemoveColaboration.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rowHolder.btnRemoveColaboration.setVisibility(View.GONE);
							rowHolder.loading.setVisibility(View.VISIBLE);
							Log.d(TAG, "btnRemoveColaborationClicked " + position);
							// The third setMediaTx argument is whether the user is a media voice
							// user.
							if (AppController.getInstance().isMediaVoiceUser(user.getNickname())) {
								AppController.getInstance().setMediaTx(user.getNickname(), false, true);
							} else {
								AppController.getInstance().setMediaTx(user.getNickname(), false, false);
							}
						}
					});
					holder.btnRemoveColaboration.setFocusable(false);
				} else if (user.isMediaVoiceRequest()) {
					holder.btnMediaRequest.setVisibility(View.VISIBLE);
					holder.btnMediaRequest.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rowHolder.btnMediaRequest.setVisibility(View.GONE);
							rowHolder.loading.setVisibility(View.VISIBLE);
							Log.d(TAG, "btnMediaRequestClicked " + position);
							// The third argument is true only when no media voice user exists yet.
							if (AppController.getInstance().hasMediaVoiceUser()) {
								AppController.getInstance().setMediaTx(user.getNickname(), true, false);
							} else {
								AppController.getInstance().setMediaTx(user.getNickname(), true, true);
							}
						}
					});
					holder.btnMediaRequest.setFocusable(false);
				}
			}

			// Remote transmitting users get a playback slider keyed by nickname and media id; the
			// local transmitting user gets the mic gain slider instead.
			holder.volumeView.setVisibility(View.GONE);
			holder.micVolumeView.setVisibility(View.GONE);
			if (user.isTxEnabled() && !user.getNickname().equalsIgnoreCase(AppController.getInstance().getNick())) {
				holder.volumeView.setVisibility(View.VISIBLE);
				holder.volume.setProgress(AppController.getInstance().getMediaIdVolume(user.getNickname(), user.getMediaId()));
				setVolumeColor(holder.volume, holder.volume.getProgress());
			} else if (user.isTxEnabled() && user.getNickname().equalsIgnoreCase(AppController.getInstance().getNick())) {
				holder.micVolumeView.setVisibility(View.VISIBLE);
				// When the mic is turned off the slider is forced to 0 and disabled, and the off
				// icon shows whatever micMute says.
				if (AppController.getInstance().isMicTurnedOff()) {
					holder.micVolume.setProgress(0);
					holder.micVolume.setEnabled(false);
					holder.micOn.setVisibility(View.GONE);
					holder.micOff.setVisibility(View.VISIBLE);
				} else {
					holder.micVolume.setEnabled(true);
					holder.micVolume.setProgress(AppController.getInstance().getMicVolume());
					setVolumeColor(holder.micVolume, holder.micVolume.getProgress());
					if (micMute) {
						holder.micOn.setVisibility(View.GONE);
						holder.micOff.setVisibility(View.VISIBLE);
					} else {
						holder.micOn.setVisibility(View.VISIBLE);
						holder.micOff.setVisibility(View.GONE);
					}
				}
			}
			// Listeners are replaced on every bind so they capture this row's user. The fromUser
			// check keeps programmatic setProgress calls from writing a volume back; those calls
			// only recolor the thumb.
			holder.volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						AppController.getInstance().setMediaIdAttenuationFactor(user.getNickname(), progress, user.getMediaId());
					}
					setVolumeColor(seekBar, progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
			// Focusable children in a ListView row block onItemClick, so each in-row control is
			// made non-focusable.
			holder.volume.setFocusable(false);

			holder.micVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						AppController.getInstance().setMicGain(progress);
					}
					setVolumeColor(seekBar, progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
			holder.micVolume.setFocusable(false);

			// Private-message and moderation controls are offered only to users with no media
			// role.
			if (!(user.isAppSharringEnabled() || user.isMediaVoice() || user.isTxEnabled() || user.isMediaVoiceRequest())) {
				if (user.hasPrivateMessage() && !user.getNickname().equalsIgnoreCase(AppController.getInstance().getNick())) {
					holder.btnPrivateMessage.setVisibility(View.VISIBLE);
					holder.btnPrivateMessage.setColorFilter(AppController.getColor(getActivity(), R.color.editTextHintColorLight));
					holder.btnPrivateMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							parentActivity.showPrivateMessage(user.getNickname(), false);
						}
					});
					holder.badgePrivateMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							parentActivity.showPrivateMessage(user.getNickname(), false);
						}
					});
					if (user.unreadPrivateMessageCount() > 0) {
						holder.badgePrivateMessage.setVisibility(View.VISIBLE);
						int unreadCount = user.unreadPrivateMessageCount();
						// Caps the badge at two digits: 7 shows "7", and 100 or 150 show "99+".
						holder.txtBadgePrivateMessage.setText(String.format(Locale.ENGLISH, "%d%s", unreadCount<100?unreadCount:99, unreadCount>=100?"+":""));
					}
				}

				// Menu item ids 1 to 6 are assigned when the entries are added below; the handler
				// switches on those ids and returns false.
				if (AppController.getInstance().isIAmOperator() || AppController.getInstance().isMyChannelOrCall()) {
					holder.btnOptions.setVisibility(View.VISIBLE);
					holder.btnOptions.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupMenu popup = new PopupMenu(ChannelConferenceFragment.this.getActivity(), v);

							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()){
										case 1:
											if (AppController.getInstance().hasMediaVoiceUser()) {
												AppController.getInstance().setMediaTx(user.getNickname(), true, false);
											} else {
												AppController.getInstance().setMediaTx(user.getNickname(), true, true);
											}
											break;
										case 2:
											if (AppController.getInstance().isMediaVoiceUser(user.getNickname())) {
												AppController.getInstance().setMediaTx(user.getNickname(), false, true);
											} else {
												AppController.getInstance().setMediaTx(user.getNickname(), false, false);
											}
											break;
										case 3:
											AppController.getInstance().setChannelMode("+o", AppController.getInstance().getChannel(), user.getNickname());
											break;
										case 4:
											AppController.getInstance().setChannelMode("-o", AppController.getInstance().getChannel(), user.getNickname());
											break;
										case 5:
											parentActivity.requestKick(user.getNickname(), "");
											break;
										case 6:
											// A ban is sent first, and the user is then kicked
											// through the activity.
											AppController.getInstance().requestBanChannelUser(user.getNickname());
											parentActivity.requestKick(user.getNickname(), "");
											break;
									}
									return false;
								}
							});

							// Collaboration is toggled for any user, but admin, kick and ban
							// entries are left out on the local user's own row.
							if (!AppController.getInstance().isMediaUser(user.getNickname())) {
								popup.getMenu().add(0, 1, 1, R.string.give_collaboration);
							} else {
								popup.getMenu().add(0, 2, 1, R.string.remove_collaboration);
							}
							if (!user.getNickname().equalsIgnoreCase(AppController.getInstance().getNick())) {
								if (!AppController.getInstance().isOperator(user.getNickname())) {
									popup.getMenu().add(0, 3, 1, R.string.promote_admin);
								} else {
									popup.getMenu().add(0, 4, 1, R.string.remove_admin);
								}
								popup.getMenu().add(0, 5, 1, R.string.kick);
								popup.getMenu().add(0, 6, 1, R.string.ban);
							}
							popup.show();
						}
					});
				}
			}
			// The owner badge takes precedence; an owner who is also an operator shows only the
			// owner badge.
			holder.badgeOwner.setVisibility(View.GONE);
			holder.badgeAdmin.setVisibility(View.GONE);
			if (AppController.getInstance().isOwner(user.getNickname())) {
				holder.badgeOwner.setVisibility(View.VISIBLE);
			} else if (AppController.getInstance().isOperator(user.getNickname())) {
				holder.badgeAdmin.setVisibility(View.VISIBLE);
			}

			if (user.hasHeader()) {
				// The first row gets no top margin, so the list does not start with a gap.
				if (position == 0) {
					holder.headerMargin.setVisibility(View.GONE);
				} else {
					holder.headerMargin.setVisibility(View.VISIBLE);
				}
				holder.headerTitle.setText(user.getHeaderTitle());
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setClickable(true);
			} else {
				holder.header.setVisibility(View.GONE);
			}

			// Clears the image first, so a recycled row does not keep the previous user's avatar
			// while the new one loads.
			holder.avatar.setImageURI(Uri.EMPTY);
			// The all-cameras row uses a camera icon and the entry's name instead of the marker
			// nickname, hides controls set earlier in this method, and is highlighted from its
			// active flag.
			if (user.getNickname().equalsIgnoreCase(ALL_CAM_ID)) {
				holder.avatar.setImageResource(R.drawable.ic_video_on_36dp);
				// Converts 12 dp to pixels; at density 3.0 this gives 36 px of padding on each
				// side.
				int pixels = (int) (getResources().getDisplayMetrics().density * 12.0F);
				holder.avatar.setPadding(pixels, pixels, pixels, pixels);
				holder.name.setText(user.getName());
				holder.btnOptions.setVisibility(View.GONE);
				holder.badgeAdmin.setVisibility(View.GONE);
				holder.badgeOwner.setVisibility(View.GONE);
				holder.badgePrivateMessage.setVisibility(View.GONE);
				if (user.isActive()) {
					holder.baseView.setBackgroundColor(AppController.getColor(getContext(), R.color.cell_selected_bg));
				} else {
					holder.baseView.setBackgroundColor(0x00FFFFFF);
				}
			} else {
				holder.avatar.setPadding(0,0,0,0);
				// The avatar URI is built from the nickname with the bot suffix removed and
				// lowercased.
				holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(AppController.getInstance().removeBotSuffix(user.getNickname()).toLowerCase())));
			}

			// Tapping the name selects media for media rows and the all-cameras row; for other
			// users it opens private messages when there are unread ones and the profile
			// otherwise.
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user.getNickname().equalsIgnoreCase(ALL_CAM_ID)
							|| user.isAppSharringEnabled()
							|| user.isMediaVoice()
							|| user.isTxEnabled()) {
						changeSelectedMedia(position, false, false);
					} else {
						if (user.unreadPrivateMessageCount() > 0) {
							parentActivity.showPrivateMessage(user.getNickname(), false);
						} else {
							parentActivity.showProfile(AppController.getInstance().removeBotSuffix(user.getNickname()));
						}
					}
				}
			});
			// The avatar always opens the profile, whatever the row's media state.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parentActivity.showProfile(AppController.getInstance().removeBotSuffix(user.getNickname()));
				}
			});
			holder.avatar.setFocusable(false);

			return contentView;
		}
	}

	private static class Holder {
		SimpleDraweeView avatar;
		TextView name;
		ImageButton btnCamera;
        ImageButton btnCameraActive;
        ImageButton btnAppSharing;
        ImageButton btnAppSharingActive;
		ImageButton btnMediaRequest;
		ImageButton btnRemoveColaboration;
		ImageView badgeOwner;
		ImageView badgeAdmin;
		View baseView;
		ProgressBar loading;

		SeekBar volume;
		View volumeView;
		SeekBar micVolume;
		View micVolumeView;

		View micOn;
		View micOff;

		View badgePrivateMessage;
		TextView txtBadgePrivateMessage;
		ImageButton btnPrivateMessage;

		ImageButton btnOptions;

		ViewGroup header, headerMargin;
		TextView headerTitle;
	}

	/**
	 * Both flags false means a plain row or name tap; appSharingOn comes from the sharing buttons
	 * and videoTxOn from the camera buttons. For a user with both streams, a plain tap toggles
	 * between them. With sharing id 12, media id 5 and current id 12, a tap shows camera 5, and a
	 * second tap returns to 12.
	 */
	private void changeSelectedMedia(int position, boolean appSharingOn, boolean videoTxOn) {
		Log.d(TAG, "btnCameraClicked " + position);
		ChannelUser selectedUser = adp.getItem(position);

		if (selectedUser.isAppSharringEnabled() || selectedUser.isMediaVoice() || selectedUser.isTxEnabled() || selectedUser.isMediaVoiceRequest()) {
			// In audio-only mode there is no video to switch, so media rows do nothing.
			if (AppController.getInstance().isAudioOnly()) {
				return;
			}
			if (selectedUser.isAppSharringEnabled() && selectedUser.isTxEnabled()
					&& !appSharingOn && !videoTxOn) {
				if (parentActivity.getCurrentMediaId() != selectedUser.getAppSharingId()) {
					showApplicationSharring(selectedUser);
				} else {
					showVideoTx(selectedUser);
				}
            } else if ((selectedUser.isAppSharringEnabled() || appSharingOn)) {
                // The sharing stream is requested again only when it is not already shown; a
                // camera press on a sharing user switches to video instead.
                if (parentActivity.getCurrentMediaId() != selectedUser.getAppSharingId() || videoTxOn) {
                    if (videoTxOn) {
                        showVideoTx(selectedUser);
                    } else {
                        showApplicationSharring(selectedUser);
                    }
                }
            } else if ((selectedUser.isTxEnabled() || videoTxOn)) {
                showVideoTx(selectedUser);
			}
		} else {
			// Selecting the all-cameras entry requests id 0 and marks it active; it can only be at
			// index 0, which is why index 0 is checked.
			if (selectedUser.getNickname().equalsIgnoreCase(ALL_CAM_ID)) {
				parentActivity.setMediaIdRx(0);
				userList.get(0).setActive(true);
				adp.notifyDataSetChanged();
			} else {
				// Tapping any other non-media row clears the all-cameras highlight when that entry
				// is present.
				if (userList.get(0).getNickname().equalsIgnoreCase(ALL_CAM_ID)) {
					userList.get(0).setActive(false);
					adp.notifyDataSetChanged();
				}
			}
		}
	}

	private void showApplicationSharring(final ChannelUser selectedUser) {
		// Requests the user's app-sharing id rather than their camera media id.
		parentActivity.setMediaIdRx(selectedUser.getAppSharingId());
	}

	private void showVideoTx(final ChannelUser selectedUser) {
		// The local user's own row requests id -1 instead of its media id.
		if (selectedUser.getNickname().equalsIgnoreCase(AppController.getInstance().getNick())) {
			parentActivity.setMediaIdRx(-1);
		} else {
			parentActivity.setMediaIdRx(selectedUser.getMediaId());
		}
	}

	/**
	 * Progress above 80 turns the thumb red; for example 80 stays accent and 81 is red. Lollipop
	 * and later tint the thumb directly, Jelly Bean up to Lollipop wraps the thumb drawable and
	 * sets it back, and older versions leave it unchanged.
	 */
	private void setVolumeColor(SeekBar seekBar, int progress) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (progress > 80) {
				seekBar.setThumbTintList(tintRed);
			} else {
				seekBar.setThumbTintList(tintAccent);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			Drawable background = DrawableCompat.wrap(seekBar.getThumb());
			if (progress > 80) {
				DrawableCompat.setTintList(background, tintRed);
			} else {
				DrawableCompat.setTintList(background, tintAccent);
			}
			seekBar.setThumb(background);
		}
	}

}
