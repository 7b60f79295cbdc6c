/*
 * Shows the current channel audience in a list that the host activity refreshes by calling
 * updateUserView, which copies the new users into the shared userList and redraws the adapter. A
 * scroll listener records the range of visible rows, and when scrolling stops each visible user
 * flagged as needing a profile update gets a basic-profile request. A successful reply writes the
 * name and avatar id back onto that ChannelUser and redraws the list on the UI thread. Each row
 * shows the nickname, avatar thumbnail, an optional private-message button with an unread badge,
 * and an owner or admin badge. Operators and channel owners also get an options popup that grants
 * or removes media transmission, promotes or demotes, kicks, or bans the user.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.model.ChannelUser;
import tv.ip.my.model.MyUser;
import tv.ip.my.util.NotificationParams;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class ChannelAudienceFragment extends Fragment implements MyVideoActivity.ChannelAudienceInterface {


	private static final String TAG = "ChannelAudienceFragment";
	private ListView listView;
	private boolean mIsScrolling = false;
	/**
	 * Inclusive range of visible adapter positions, kept current by onScroll and read by
	 * loadVisibleUsersAvatars.
	 */
	private int mListStartItem = 0;
	private int mListEndItem = 0;
	/**
	 * Backing list for the adapter; only updateUserView and onCreateView change its contents.
	 */
	private List<ChannelUser> userList = new ArrayList<>();
	private AudienceListAdapter adp = new AudienceListAdapter();
	private VideoActivityInterface parentActivity;



	public ChannelAudienceFragment() {
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity must implement VideoActivityInterface or this cast throws; the row
		// click listeners and menu actions rely on parentActivity.
		parentActivity = (VideoActivityInterface) getActivity();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audience_list, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adp);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Avatars are only requested once the list comes to rest, so a fling does not fire
				// one profile request per row that passes by.
				mIsScrolling = scrollState != SCROLL_STATE_IDLE;
				if (scrollState == SCROLL_STATE_IDLE) {
					loadVisibleUsersAvatars();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mListStartItem = firstVisibleItem;
				// End position is inclusive: with firstVisibleItem 3 and 5 visible rows this
				// stores 3..7; with no visible rows the end becomes start - 1.
				mListEndItem = firstVisibleItem + visibleItemCount - 1;

			}
		});
		// A newly created view starts empty until the activity pushes a list through
		// updateUserView.
		userList.clear();
		return view;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}


	@Override
	public void updateUserView(List<ChannelUser> list) {
		// Clearing and then adding copies the entries, so later changes to the caller's list do
		// not alter the rows until it is pushed again.
		userList.clear();
		userList.addAll(list);
		adp.notifyDataSetChanged();
	}

	private void loadVisibleUsersAvatars() {
		// Inclusive loop over the range stored by onScroll; when the end is start - 1 because
		// nothing is visible, it runs zero times.
		for (int i = mListStartItem; i <= mListEndItem; i++) {
			loadUserAvatar(adp.getItem(i));
		}
	}

	private void loadUserAvatar(final ChannelUser channelUser) {
		// Only users flagged by needUpdateProfile trigger a network request; others keep their
		// current data.
		if (channelUser.needUpdateProfile()) {
			ResponseListener l = new ResponseListener() {
				@Override
				public void onSuccess(Object response, NotificationType type) throws JSONException {
					JSONObject res = (JSONObject) response;
					// The reply is used only when "body" is exactly a JSONObject; any other body
					// leaves the user unchanged and nothing is redrawn.
					if (res.get("body").getClass() == JSONObject.class) {
						JSONObject body = res.getJSONObject("body");
						MyUser u = MyUser.saveBasicProfile(body);
						channelUser.setAvatarId(u.getAvatarId());
						channelUser.setName(u.getName());
						try {
							// The reply can arrive after the fragment has lost its activity, so
							// the redraw is skipped when the activity is null or finishing, and it
							// is posted with runOnUiThread because the adapter may only be
							// notified on the UI thread.
							if (getActivity() != null && !getActivity().isFinishing()) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adp.notifyDataSetChanged();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(ResponseError e, Object data, NotificationType type) {
					// Failures are handed to AppController together with the user the request was
					// made for.
					AppController.getInstance().parseServicesErrorMessages(e, type, channelUser);
				}
			};
			// The profile is requested by nickname; the listener above updates this same
			// ChannelUser object.
			AppController.getInstance().getMyServicesController().getUserBasicProfile(channelUser.getNickname(), l);
		}
	}

	//////////////////////////////////////// LIST VIEW ADAPTER /////////////////////////////////////////////////

	private static class Holder
	{
		/**
		 * Caches the row's subviews in the row's tag so findViewById runs only when a row is first
		 * inflated.
		 */
		TextView name;
		SimpleDraweeView avatar;
		View badgePrivateMessage;
		TextView txtBadgePrivateMessage;
		ImageButton btnPrivateMessage, btnOptions;
		ImageView badgeOwner, badgeAdmin;
	}

	private class AudienceListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return userList.size();
		}

		@Override
		public ChannelUser getItem(int position) 
		{
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			final ChannelUser channelUser = getItem(position);
			Holder holder;

			if(view == null)
			{
				// A new row is inflated only when the ListView has no recycled view to reuse.
				view = getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
				holder = new Holder();
				holder.name = (TextView) view.findViewById(R.id.listText);
				holder.avatar = (SimpleDraweeView) view.findViewById(R.id.listIcon);
				holder.badgePrivateMessage = view.findViewById(R.id.badge_private_message);
				holder.txtBadgePrivateMessage = (TextView)view.findViewById(R.id.txt_badge_private_message);
				holder.btnPrivateMessage = (ImageButton) view.findViewById(R.id.btn_private_chat);
				holder.btnOptions  = (ImageButton) view.findViewById(R.id.btn_options);
				holder.badgeOwner = (ImageView) view.findViewById(R.id.img_owner_badge);
				holder.badgeAdmin = (ImageView) view.findViewById(R.id.img_admin_badge);
				view.setTag(holder);
			}
			else
			{
				// A recycled row still holds the previous user's state, which is why every
				// visibility below is reset before it is set.
				holder = (Holder) view.getTag();
			}			

			// Listeners are re-bound on every call so a recycled row acts on its current user, not
			// the one it showed before.
			holder.name.setText(channelUser.getNickname());

			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parentActivity.showProfile(AppController.getInstance().removeBotSuffix(channelUser.getNickname()));
				}
			});

			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parentActivity.showProfile(AppController.getInstance().removeBotSuffix(channelUser.getNickname()));
				}
			});

			// Hidden by default; the conditions below re-show only what applies to this user.
			holder.btnPrivateMessage.setVisibility(View.GONE);
			holder.badgePrivateMessage.setVisibility(View.GONE);
			holder.btnOptions.setVisibility(View.GONE);

			//Private message button [INICIO]
			if ( channelUser.hasPrivateMessage() &&
				(!channelUser.getNickname().equalsIgnoreCase(AppController.getInstance().getNick())))
			{

				// Shown only when the user has a private message and is not the local user,
				// compared by nickname ignoring case.
				holder.btnPrivateMessage.setVisibility(View.VISIBLE);
				holder.btnPrivateMessage.setColorFilter(AppController.getColor(getActivity(), R.color.editTextHintColorLight));


				holder.btnPrivateMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((VideoActivityInterface) getActivity()).showPrivateMessage(channelUser.getNickname(), false);
					}
				});

				//verificar vis do badge
				if(channelUser.unreadPrivateMessageCount() > 0)
				{
					// The badge stays hidden when the unread count is zero, even though the button
					// is shown.
					holder.badgePrivateMessage.setVisibility(View.VISIBLE);
					holder.txtBadgePrivateMessage.setText(String.valueOf(channelUser.unreadPrivateMessageCount()));
				}
			}
			//Private message button [FIM]

			//Parte para faze opções de operator
			// IMPO Conferir se chat user conhecido se tem messagem privada/conversa
			if(AppController.getInstance().isIAmOperator() ||
					AppController.getInstance().isMyChannelOrCall())
			{
				// The options button appears when the local user is an operator or the channel or
				// call is their own; the same popup is then offered on every row.
				holder.btnOptions.setVisibility(View.VISIBLE);
				holder.btnOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//montar e exibir popup menu
						PopupMenu popup = new PopupMenu(getActivity(), v);
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId())
								{
									// Cases use the item ids added to the menu below: 1 and 2
									// toggle media transmission, 3 and 4 set or clear channel mode
									// o, 5 kicks, 6 bans and then kicks.
									case 1://Media Tx Grant
										AppController.getInstance().setMediaTx(channelUser.getNickname(), true, false);
										break;
									case 2://sem media tx
										AppController.getInstance().setMediaTx(channelUser.getNickname(), false, false);
										break;
									case 3://fazer admin
										AppController.getInstance().setChannelMode("+o", AppController.getInstance().getChannel(), channelUser.getNickname());
										break;
									case 4://tirar admin
										AppController.getInstance().setChannelMode("-o", AppController.getInstance().getChannel(), channelUser.getNickname());
										break;
									case 5://kick
										parentActivity.requestKick(channelUser.getNickname(), "");
										break;
									case 6://ban
										AppController.getInstance().requestBanChannelUser(channelUser.getNickname());
										parentActivity.requestKick(channelUser.getNickname(),"");
										break;
									default:
										break;
								}
								// Returning false leaves the click unconsumed by this listener.
								return false;
							}
						});
						//sem dar IDs grupo order title ou  -- Grupo,ID,ordem, Titulo
						if(!AppController.getInstance().isMediaUser(channelUser.getNickname()))
						{
							popup.getMenu().add(Menu.NONE, 1, 1, "Dar colabora\u00e7\u00e3o");
						}
						else
						{
							popup.getMenu().add(Menu.NONE, 2, 1, "Remover colabora\u00e7\u00e3o");
						}

						if(!channelUser.getNickname().equalsIgnoreCase(AppController.getInstance().getNick()))
						{
							if(AppController.getInstance().isOperator(channelUser.getNickname()))
							{
								popup.getMenu().add(Menu.NONE, 4, 1, "Retirar administra\u00e7\u00e3o");
							}
							else
							{
								popup.getMenu().add(Menu.NONE, 3, 1, "Promover administrador");
							}
							popup.getMenu().add(Menu.NONE, 5, 1, "Expulsar");
							popup.getMenu().add(Menu.NONE, 6, 1, "Banir");
						}

						popup.show();
					}
				});
			}

			// Both badges are reset first; owner takes precedence, so an owner who is also an
			// operator shows only the owner badge.
			holder.badgeOwner.setVisibility(View.GONE);
			holder.badgeAdmin.setVisibility(View.GONE);

			if(AppController.getInstance().isOwner(channelUser.getNickname()))
			{
				holder.badgeOwner.setVisibility(View.VISIBLE);
			}
			else if(AppController.getInstance().isOperator(channelUser.getNickname()))
			{
				holder.badgeAdmin.setVisibility(View.VISIBLE);
			}

			// Setting an empty URI first clears the recycled row's old image before the new
			// thumbnail loads.
			holder.avatar.setImageURI(Uri.EMPTY);
			// The thumbnail URI is built from the nickname with the bot suffix removed and
			// lowercased, so nicknames differing only in case map to the same thumbnail.
			holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(AppController.getInstance().removeBotSuffix(channelUser.getNickname()).toLowerCase())));
			return view;
		}		
	}
}
