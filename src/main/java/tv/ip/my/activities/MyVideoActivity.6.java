package tv.ip.my.activities;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.j.a.s;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import common.app.chat.Chat;
import common.app.core.activities.ChannelViewCallbacks;
import common.app.core.activities.BaseActivity;
import common.app.core.api.ChannelApi;
import common.app.core.cls.ClsStateHolder;
import common.app.core.controller.AppConfig;
import common.app.core.controller.AppController;
import common.app.core.controller.ChannelCallback;
import common.app.core.controller.ChannelListener;
import common.app.core.fragments.BannerFragment;
import common.app.core.fragments.BaseRoomFragment;
import common.app.core.fragments.ChannelUserFragmentFactory;
import common.app.core.fragments.ChatFragment;
import common.app.core.fragments.ChatPanelFragment;
import common.app.core.fragments.ChatRoomFragment;
import common.app.core.fragments.ChatViewListener;
import common.app.core.fragments.ConferenceFragment;
import common.app.core.fragments.MenuFragment;
import common.app.core.fragments.RoomListFragment;
import common.app.core.fragments.SendNotificationFragment;
import common.app.core.fragments.SettingsFragment;
import common.app.core.fragments.TimePickerFragment;
import common.app.core.fragments.UserListAdapter;
import common.app.core.model.ChannelUser;
import common.app.core.model.RoomFragmentCallback;
import common.app.core.model.UserProfile;
import common.app.core.stream.StreamController;
import common.app.core.stream.StreamSession;
import common.app.core.util.DebugLog;
import tv.ip.my.util.ChannelViewPager;

public class MyVideoActivity extends BaseActivity 
								   implements ChannelListener, ClsStateHolder.Listener, ChannelViewCallbacks, 
								   StreamSession.Listener, StreamController.Listener, MenuFragment.Callback {

	public List<ChannelUser> allUsers;
	public List<ChannelUser> activeUsers;
	public List<ChannelUser> favoriteChannels;
	public ImageButton backButton;
	public ChannelCallback fileTransferState;
	public TextView titleView;
	public ImageButton btnHangUp;
	public ImageButton btnVideoOff;
	public ImageButton btnShareOn;
	public ImageButton btnMedia;
	public View loadingView;
	public ImageButton btnRecord;
	public int lastDialogCode;
	public ImageView logoView;
	public ImageView logoView2;
	public ViewGroup contentContainer;
	public String channelName2;
	public ClsStateHolder botManager;
	public ImageButton settingsButton;
	public View footerView;
	public AudioManager audioManager;
	public ImageButton settingsButton2;
	public ImageButton chatButton;
	public ChannelViewPager channelPager;
	public TabLayout tabLayout;
	public RoomFragmentCallback activeCall;
	public ChannelEventListener chatListener2;
	public ChannelEventListener bottomListener;
	public ImageButton btnTop;
	public UserListListener userListListener;
	public BannerHolder bannerHolder;
	public ImageButton bluetoothButton;
	public ChatPanelFragment chatFragment;
	public TextView countdownView;
	public CountDownTimer countDownTimer = null;
	public int activeSlot = 0;
	public int retryCount = 0;
	public int retryCount2 = 0;
	public ChannelUser selectedUser = null;
	public Handler uiHandler = new Handler();
	public Handler delayHandler = new Handler();
	public Handler dialogHandler = new Handler();
	/**
	 * Keeps insertion order. Compound operations need a synchronized block on this map.
	 */
	public final Map<String, Long> joinTimes = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
	public boolean channelMuted = false;
	public boolean autoStart = false;
	public boolean restartPending = false;
	public Handler mainHandler = new Handler();
	public StreamSession chatRoom = null;
	public boolean fragmentShown = false;
	public StreamController connectionTask = null;
	public boolean audioMuted = false;
	public boolean colabActive = false;

	public interface ChatListener {
	}

	public interface CallListener {
	}

	public interface UserListListener {
	}

	public interface MediaCallback 
	{
		public void dismiss();

		public boolean isActive();
	}

	public interface BannerHolder {
	}

	public class ChannelPagerAdapter extends b.j.a.q {

		/**
		 * The page count stays at 3 no matter how many sections exist.
		 */
		public int pageCount = 3;

		public ChannelPagerAdapter(b.j.a.j_2 fm) {
			super(fm);
			// prepareTabs runs before loadTabs.
			mAppController.channelSession.prepareTabs();
			mAppController.channelSession.loadTabs();
		}

		@Override
		public Fragment a(int position) {

			// The tab object read from tabLayout.b(position).a chooses the fragment. UNKNOWN or an
			// unmatched section gets an empty Fragment.
			Object object = tabLayout.b(position).a;
			switch(Section.fromObject(object)) {

				case CHAT:
					// The chat tab shows a conference when conferenceIndex is zero or more.
					return AppController.instance.channelSession.conferenceIndex >= 0 ? new ConferenceFragment() : new ChatRoomFragment();

				case CONFERENCE:
					return new UserListAdapter();

				case SETTINGS:
					return new SettingsFragment();

				case EXTRA:
					return ChannelUserFragmentFactory.newInstance(mAppController.channelSession.getRoomInfo(), true);

				case ROOM:
					return new RoomListFragment();

				default:
					break;
			}
			return new Fragment();
		}

		@Override
		public int a() {
			return pageCount;
		}
	}

	public enum Section {
		UNKNOWN,
		CHAT,
		CONFERENCE,
		SETTINGS,
		EXTRA,
		ROOM;

		public static Section fromObject(Object o) {
			if (o == null) {
				return UNKNOWN;
			}

			// Any non-null object that is not a Section throws ClassCastException.
			return (Section) o;
		}
	}

	/**
	 * <p>Supported transmission modes</p>
	 */
	public enum TxMode {
		NONE,
		CAMERA,
		SCREEN, 
		SCREEN_CAMERA;
	}

	/**
	 * <p>Sorts the user list: users holding a slot first, then operators,
	 * moderators and admins, then by display name.</p>
	 */
	public final void sortUsers() {
		// An empty display name falls back to the nickname, so the name step below has a value to
		// compare.
		for (ChannelUser u : allUsers) {
			if (u.displayName == null || u.displayName.isEmpty()) {
				u.displayName = u.nickname;
			}
		}

		// Order: users holding a slot (slot > 0) first, then operators, then moderators, then
		// admins, then display name ignoring case. A user with a null display name sorts ahead of
		// a named one.
		Collections.sort(allUsers, new Comparator(){

			@Override
			public int compare(Object o1, Object o2) {

				ChannelUser u1 = (ChannelUser) o1;
				ChannelUser u2 = (ChannelUser) o2;

				// Sort by slot usage
				if(u1.slot > 0 && u2.slot <= 0)
					return -1;
				
				if(u2.slot > 0 && u1.slot <= 0)
					return 1;
				
				// Sort operators
				if (mAppController.isOperator(u1.nickname) && !mAppController.isOperator(u2.nickname))
					return -1;
				
				if (mAppController.isOperator(u2.nickname) && !mAppController.isOperator(u1.nickname))
					return 1;

				// Sort moderators
				if (mAppController.isModerator(u1.nickname) && !mAppController.isModerator(u2.nickname))
					return -1;

				if (mAppController.isModerator(u2.nickname) && !mAppController.isModerator(u1.nickname))
					return 1;

				// Sort admins
				if (u1.admin && !u2.admin)
					return -1;

				if (u2.admin && !u1.admin)
					return 1;

				// Sort by Name
				if (u1.displayName == null)
					return -1;

				if (u2.displayName == null)
					return 1;

				return u1.displayName.toLowerCase().compareTo(u2.displayName.toLowerCase());
			}

		});
	}

	public final void stopTransmission() {

		if (AppController.debugLog)
			Log.d("MyVideoActivity", "stopTx()");		

		// In audio-only mode, the chat fragments are not told and the hang-up button keeps its
		// visibility.
		if (!mAppController.audioOnly) {

			if (chatFragments != null && !chatFragments.isEmpty()) {
				for (Object chatFragment3 : chatFragments) {
					if (chatFragment3 != null) {
						((ChatFragment) chatFragment3).onTransmissionStopped();
					}
				}
			}

			// Update button
			btnHangUp.setVisibility(View.GONE);
		}
		btnVideoOff.setVisibility(View.GONE);
		btnShareOn.setVisibility(View.GONE);
		
		// txActive is cleared before listeners are notified, so they see transmission as stopped.
		mAppController.txActive = false;
		notifyCloudListeners();
		
		colabActive = false;
		mAppController.channelSession.refreshControls();

		mAppController.stopMedia();
		
		// stop bluetooth service
		if (audioManager.isBluetoothA2dpOn()) {
			audioManager.stopBluetoothSco();
		}

		bluetoothButton.setVisibility(View.GONE);

		if(AppController.debugLog)
			Log.d("AUDIOLOG", "stopTx");

		// updateControls is posted to the UI thread, so this part is safe to start from other
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerHolder != null) {
					((SettingsFragment) bannerHolder).updateControls();
				}
			}
		});

		countdownView.setVisibility(View.GONE);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		tintButton(btnMedia, false);
	}

	@Override
	public void showTimePicker() {
		try {
			if (isClosing()) {
				return;
			}
			if (j0().b() > 0) {
				j0().d();
			}
			s transaction = j0().a();
			transaction.a(tv.ip.box.R.id.root, new TimePickerFragment());
			transaction.a("time_picker_fragment");
			transaction.b();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	public final void updateUserListVisibility() {

		boolean show = false;

		try {
			// Visible when there is more than one bundle, or exactly one whose name does not end
			// in "-b". No bundles, or any exception, hides it.
			if (mAppController.bundles.size() == 1) {
				// a single bundle ending in "-b" hides the view
				if(mAppController.bundles.get(0).name.endsWith("-b")){
					show = false;
				} else {
					show = true;
				}
			} 
			else if (mAppController.bundles.size() > 1){
				show = true;
			}
		}
		catch (Exception e) {
			show = false;
		}

		if(show) {
			loadingView.setVisibility(View.VISIBLE);
		}
		else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	public final void refreshOperatorUsers() {

		if (AppController.debugLog)
			Log.d("MyVideoActivity", "updateOpUsers");

		// refresh current role
		mAppController.channelSession.refreshRole();

		AppConfig.Role role = mAppController.channelSession.getRole();

		// With no role, or an unavailable channel, the existing user list is left untouched.
		if(role.equals(AppConfig.Role.NONE)) 
			return;

		if(mAppController.channel.isUnavailable())
			return;
		
		allUsers.clear();

		List<String> op = mAppController.channel.getOperators();
		List<String> md = mAppController.channel.getModerators();

		// The TreeSet removes duplicates and sorts the names. A user who is both operator and
		// moderator is added once. Any other role leaves the set empty.
		Set<String> _users = new TreeSet<String>();

		if(role.equals(AppConfig.Role.CHAT_MODERATOR)) {
			_users.addAll(md);
		} 
		else if(role.equals(AppConfig.Role.OPERATOR)) {
			_users.addAll(op);
		} 
		else if(role.equals(AppConfig.Role.CHAT_MODERATOR_AND_OPERATOR)) {
			_users.addAll(op);
			_users.addAll(md);
		}

		List<ChannelUser> tmpList = new ArrayList<>();
		boolean active = false;
		for (String u : _users) {
			ChannelUser chUser = new ChannelUser(u);
			chUser.enabled = ChannelApi.instance.isEnabled(chUser.nickname);
			chUser.details = ChannelApi.instance.getDetails(chUser.nickname);
			chUser.admin = ChannelApi.instance.isAdmin(chUser.nickname);
			selectUser(chUser);

			if(!active && chUser.slot > 0) {
				active = true;
			}

			tmpList.add(chUser);
		}


		// Collections.synchronizedMap locks on the map itself, so this block shares that lock with
		// the map's own methods.
		synchronized (joinTimes) {
			joinTimes.clear();
		}

		// update users
		allUsers.clear();
		allUsers.addAll(tmpList);
		sortUsers();
		
		if (userListListener != null) {
			((UserListAdapter) userListListener).setUsers(activeUsers, favoriteChannels, allUsers);
		}


		// If no listed user holds a slot, the retry counter starts again from zero before
		// retrying.
		if (!active) {
			retryCount = 0;
			retryOpUsers();
		}
	}

	@Override
	public void showChangeBanner() {
		if (isClosing()) {
			return;
		}
		if (j0().b() > 0) {
			j0().d();
		}
		s transaction = j0().a();
		transaction.a(tv.ip.box.R.id.root, new BannerFragment());
		transaction.a("change_banner_fragment");
		transaction.b();
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	public static void refreshChannelSession(MyVideoActivity activity, boolean enabled) {
		activity.mAppController.channelSession.refreshControls();
	}

	@Override
	public void showSendNotification() {
		if (isClosing()) {
			return;
		}
		if (j0().b() > 0) {
			j0().d();
		}
		s transaction = j0().a();
		transaction.a(tv.ip.box.R.id.root, new SendNotificationFragment());
		transaction.a("send_notification_fragment");
		transaction.b();
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	/**
	 * 
	 * @param user
	 * @param userList
	 */
	public final void removeUserFromList(String user, List<ChannelUser> userList) {
		// Matching ignores case. Only the first match is removed, and the method returns right
		// away so the index shift does not matter.
		for (int i = 0; i < userList.size(); i++) {
			if (userList.get(i).nickname.toLowerCase().equals(user.toLowerCase())) {
				userList.remove(i);
				return;
			}
		}
	}

	public static void setFavorite(MyVideoActivity activity, String nickname, boolean add) {
		if (add) {
			// A nickname already in the favorites is not added twice. A known display name from
			// allUsers is copied over.
			if (activity.findUser(nickname, activity.favoriteChannels) == null) {
				ChannelUser user = new ChannelUser(nickname);
				ChannelUser known = activity.findUser(nickname, activity.allUsers);
				if (known != null && known.displayName != null && !known.displayName.isEmpty()) {
					user.displayName = known.displayName;
				}
				user.setActive(true);
				user.setTimestamp(System.currentTimeMillis());
				activity.favoriteChannels.add(user);
			}
		} else {
			activity.removeUserFromList(nickname, activity.favoriteChannels);
		}
	}

	@Override
	public void showFragment(Fragment fragment, String tag, boolean animate) {
		prepareFragment(tag);
		try {
			s transaction = j0().a();
			if (animate) {
				transaction.a(tv.ip.box.R.anim.slide_top_in, tv.ip.box.R.anim.slide_bottom_out,
						tv.ip.box.R.anim.slide_top_in, tv.ip.box.R.anim.slide_bottom_out);
			}
			transaction.a(tv.ip.box.R.id.root, fragment, tag, 1);
			transaction.b();
			// The connection task stays suspended while an overlay fragment is shown.
			fragmentShown = true;
			connectionTask.suspended = true;
			// keep portrait unless rotation is allowed
			if (!mAppController.channelSession.rotationAllowed) {
				// 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
				setRequestedOrientation(1);
			}
			if (activeCall != null) {
				((BaseRoomFragment) activeCall).onCovered();
			}
			if (chatFragment != null) {
				chatFragment.onCovered();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void rejoinChannel() {
		try {
			// Rejoins only a muted, non-private channel, and only when the profile is missing or
			// not connected. Exceptions are ignored.
			if (channelMuted && mAppController.channel != null && !mAppController.channel.privateChannel) {
				UserProfile profile = ChannelApi.instance.getUserProfile(mAppController.getChannelNickname());
				if (profile == null || !profile.connected) {
					mAppController.client.joinChannel(mAppController.getChannelNickname(), true, false, fileTransferState);
				}
			}
		} catch (Exception e) {}
	}

	public final void addUser(ChannelUser user) {
		if (findUser(user.nickname, allUsers) == null) {
			allUsers.add(user);
			sortUsers();
			if (userListListener != null) {
				((UserListAdapter) userListListener).setUsers(activeUsers, favoriteChannels, allUsers);
			}
		}
	}

	public final void selectUser(ChannelUser user) {
		if (user != null && user.nickname != null && !user.nickname.isEmpty()) {
			// Only the first active user matching the nickname, ignoring case, receives the
			// enabled and details values.
			for (ChannelUser u : activeUsers) {
				if (!user.nickname.equalsIgnoreCase(u.nickname)) {
					continue;
				}
				u.enabled = user.enabled;
				u.details = user.details;
				if (userListListener != null) {
					((UserListAdapter) userListListener).setUsers(activeUsers, favoriteChannels, allUsers);
				}
				break;
			}
			String channelNickname = mAppController.getChannelNickname();
			// selectedUser is set only the first time the channel's own nickname is seen. Later
			// matches do not replace it.
			if (channelNickname != null && user.nickname.equalsIgnoreCase(channelNickname) && selectedUser == null) {
				selectedUser = user;
			}
		}
	}

	@Override
	public void onChatStatus(Chat.Status userChatStatus, boolean setStatus) {

		// limit chat status according to power
		AppController controller = AppController.instance;
		// The requested status is capped by the channel's power. For example, a request at level 3
		// with a maximum of level 2 is lowered to level 2 before it is stored or shown.
		Chat.Status chatStatus = controller.getMaxChatStatus(controller.channel.power);

		if (userChatStatus.level > chatStatus.level) {
			userChatStatus = chatStatus;
		}

		// store the status if requested
		if (setStatus) {
			AppController.instance.setChatStatus(userChatStatus);
		}

		if (chatFragments != null && !chatFragments.isEmpty()) {
			for (Object chatFragment2 : chatFragments) {
				if (chatFragment2 != null) {
					ChatViewListener chatView = ((ChatFragment) chatFragment2).chatView;
					if (chatView != null) {
						chatView.setChatStatus(userChatStatus);
					}
				}
			}
		}

		mAppController.channelSession.refreshControls();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerHolder != null) {
					((SettingsFragment) bannerHolder).updateControls();
				}
			}
		});
	}

	/**
	 * <p>Refreshes the session controls when the change of transmission mode requires it.</p>
	 * 
	 * @param txMode - tx mode value to set
	 * @param changeDefault - when true, changes default preference
	 */
	@Override
	public void setTxMode3(TxMode txMode, boolean changeDefault) {

		if (AppController.debugLog) Log.d("MyVideoActivity", "changeTxType() - currentTxMode: "+getTxMode3().name()+" - new txMode: "+txMode.name() + ": " + changeDefault);

		// Controls are refreshed only when switching from CAMERA to SCREEN, or when the current
		// mode is SCREEN or SCREEN_CAMERA. From NONE, or from CAMERA to anything else, this
		// returns without doing anything. The new mode is not stored here.
		switch(getTxMode3()) {

			case CAMERA: {
				if(!txMode.equals(TxMode.SCREEN))
					return;
				break;
			}
			case SCREEN:
			case SCREEN_CAMERA: {
				break;
			}
			default: {
				return;
			}
		}

		mAppController.channelSession.refreshControls();
	}

	@Override
	public boolean hasUserListChanged(final List<ChannelUser> oldUserList, final List<ChannelUser> newUserList) {
		if (oldUserList == null && newUserList == null) {
			return true;
		} 
		if (oldUserList == null && newUserList != null) {
			return false;
		} 
		if (oldUserList != null && newUserList == null) {
			return false;
		}
		if (oldUserList.size() != newUserList.size()) {
			return false;
		}
		for (ChannelUser oldUser:oldUserList) {
			ChannelUser newUser = null;
			for (ChannelUser u : newUserList) {
				if (u.nickname.equalsIgnoreCase(oldUser.nickname)) {
					newUser = u;
					break;
				}
			}
			if (newUser == null) {
				return false;
			}
			if (oldUser.audioState != newUser.audioState || oldUser.videoState != newUser.videoState) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @param user
	 * @param userList
	 * @return the user with that nickname, or null
	 */
	public final ChannelUser findUser(String user, List<ChannelUser> userList) {

		// Matching ignores case and the first match wins. Returns null when there is no match.
		for (ChannelUser chUser : userList)
			if (chUser.nickname.toLowerCase().equals(user.toLowerCase()))
				return chUser;

		return null;
	}

	/**
	 * 
	 * @param section
	 * @return true when the selected tab shows the given section
	 */
	public final boolean isTabSelected(Section section) {
		// A tab whose object is null matches UNKNOWN.
		return Section.fromObject(tabLayout.b(tabLayout.getSelectedTabPosition()).a).equals(section);
	}

	/**
	 * 
	 * @param fragment
	 */
	@Override
	public void setRoomCallback(RoomFragmentCallback fragment) {

		activeCall = fragment;

		// A non-null callback always starts collapsed. Passing null clears it.
		if(activeCall != null)
			((ChatRoomFragment) activeCall).setExpanded(false);

		try {
			// Failures while updating the room state are logged, not rethrown.
			updateRoomState(false, null, null);
		}
		catch(Exception e) {
			DebugLog.logException(e);
		}

	}

	public final void setMediaUsers(List<ChannelUser> userList) {
		if (AppController.debugLog) 
			Log.d("CLSLOG", "setMediaUsers");
		// The list contents are replaced in place, so holders of activeUsers see the new users.
		// Null entries are skipped.
		activeUsers.clear();
		activeUsers.addAll(userList);
		boolean botPlaying = false;
		for (ChannelUser user : activeUsers) {
			if (user == null) continue;
			if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers -> "+user.nickname);
			if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers - mAppController.isMyChannel()"+mAppController.isMyChannel());
			if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers - mAppController.isBot(u.getNickname())"+mAppController.isBot(user.nickname));
			ChannelUser moderator = findUser(user.nickname, allUsers);
			if(moderator != null && moderator.displayName != null && !moderator.displayName.isEmpty()) {
				user.displayName = moderator.displayName;
			}
			if (mAppController.isMyChannel() || mAppController.isChannelAdmin()) {
				if (mAppController.isBot(user.nickname)) {
					botPlaying = true;
					botManager.setState(ClsStateHolder.State.CLS_STATE_BOT_PLAYING);
					updateClsControls();
				}
			}
		}
		// Only the channel owner or an admin tracks bot state. If no bot is in the new list while
		// the state still says playing, the state moves to stopped.
		if ((mAppController.isMyChannel() || mAppController.isChannelAdmin()) && !botPlaying && botManager.hasState(ClsStateHolder.State.CLS_STATE_BOT_PLAYING)) {
			botManager.setState(ClsStateHolder.State.CLS_STATE_BOT_STOPPED);
			updateClsControls();
		}
		if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers - userList.size(): "+activeUsers.size());
		if (findUser(mAppController.getNickname(), activeUsers) != null) {
			if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers - mAppController.isAudioOnly(): "+mAppController.audioOnly);
			if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers - mAppController.isCameraEnabled(): "+mAppController.cameraEnabled);
		}
		else {
			if (AppController.debugLog) Log.d("CLSLOG", "setMediaUsers - ragmentInVideoCall.hideCameraPreview()");
		}
	}

	@Override
	public void setUserListOption(boolean enabled) {
		if (userListListener != null) {
			UserListAdapter userList = (UserListAdapter) userListListener;
			userList.optionEnabled = enabled;
			// The adapter is notified so the list redraws with the new option.
			userList.adapter.notifyDataSetChanged();
		}
	}
}
