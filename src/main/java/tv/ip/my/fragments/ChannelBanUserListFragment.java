/*
 * Shows the channel's banned users with a back button and lets operators unban them. Creating the
 * view sends a ban-list request through AppController, and the list is pushed back in through
 * updateUserView, which copies it into the shared userList and redraws the adapter. On attach and
 * detach the fragment registers and unregisters itself with the host activity. As in the audience
 * list, stopping a scroll requests basic profiles for visible users that need one and redraws on
 * the UI thread when a reply arrives. Each row shows nickname and avatar, plus, for operators or
 * channel owners, a one-item popup that requests the unban and then re-requests the ban list.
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
public class ChannelBanUserListFragment extends Fragment implements MyVideoActivity.ChannelAudienceInterface {


    private static final String TAG = "ChannelBanUserListFragment";
    private ListView listView;
    private boolean mIsScrolling = false;
    /**
     * Inclusive range of visible adapter positions, written by onScroll and read when scrolling
     * stops.
     */
    private int mListStartItem = 0;
    private int mListEndItem = 0;
    /**
     * Backing list for the adapter; replaced in place by updateUserView and emptied when the view
     * is created.
     */
    private List<ChannelUser> userList = new ArrayList<>();
    private AudienceListAdapter adp = new AudienceListAdapter();
    private VideoActivityInterface parentActivity;
    private ImageButton btnClose;

    public static ChannelBanUserListFragment newInstance() {
        return new ChannelBanUserListFragment();
    }

    public ChannelBanUserListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement VideoActivityInterface or this cast throws; row clicks
        // use parentActivity to open profiles.
        parentActivity = (VideoActivityInterface) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_ban_list, container, false);
        btnClose = (ImageButton) view.findViewById(R.id.btn_back);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adp);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mIsScrolling = scrollState != SCROLL_STATE_IDLE;
                // Profiles are fetched only when the list stops moving, so a fling does not send a
                // request for every row it passes.
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadVisibleUsersAvatars();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListStartItem = firstVisibleItem;
                // Inclusive end: firstVisibleItem 0 with 4 visible rows stores 0..3.
                mListEndItem = firstVisibleItem + visibleItemCount - 1;

            }
        });
        // The list starts empty each time the view is created, until the requested ban list
        // arrives.
        userList.clear();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });

        // Sent on every view creation, so returning to this screen always asks for a fresh list.
        AppController.getInstance().requestChannelBanList();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment with the host activity; any exception, such as a failed cast, is
        // swallowed so attaching never fails because of it.
        try {
            ((VideoActivityInterface) getActivity()).onChannelBanUserListFragmentAttach(this);
        } catch (Exception ex) {
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Counterpart of the attach registration, with exceptions swallowed in the same way.
        try {
            ((VideoActivityInterface) getActivity()).onChannelBanUserListFragmentDetach();
        } catch (Exception ex) {
        }
    }

    @Override
    public void updateUserView(List<ChannelUser> list) {
        // Copies the entries in, so the caller's list can change afterwards without affecting the
        // rows.
        userList.clear();
        userList.addAll(list);
        adp.notifyDataSetChanged();
    }

    private void loadVisibleUsersAvatars() {
        // With no visible rows the end is start - 1 and the loop does not run.
        for (int i = mListStartItem; i <= mListEndItem; i++) {
            loadUserAvatar(adp.getItem(i));
        }
    }

    private void loadUserAvatar(final ChannelUser channelUser) {
        // Only users flagged by needUpdateProfile cause a profile request.
        if (channelUser.needUpdateProfile()) {
            ResponseListener l = new ResponseListener() {
                @Override
                public void onSuccess(Object response, NotificationType type) throws JSONException {
                    JSONObject res = (JSONObject) response;
                    // Only a body that is exactly a JSONObject updates the user; any other body is
                    // ignored.
                    if (res.get("body").getClass() == JSONObject.class) {
                        JSONObject body = res.getJSONObject("body");
                        MyUser u = MyUser.saveBasicProfile(body);
                        channelUser.setName(u.getName());
                        channelUser.setAvatarId(u.getAvatarId());
                        try {
                            // The reply may come after the activity is gone, so the redraw is
                            // skipped if it is null or finishing, and it is posted to the UI
                            // thread because adapters must be notified there.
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
                    // Failures are passed to AppController along with the affected user.
                    AppController.getInstance().parseServicesErrorMessages(e, type, channelUser);
                }
            };
            AppController.getInstance().getMyServicesController().getUserBasicProfile(channelUser.getNickname(), l);
        }
    }

    public void closeView() {
        // Pops the top back-stack entry of the activity's fragment manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    //////////////////////////////////////// LIST VIEW ADAPTER /////////////////////////////////////////////////
    private static class Holder {
        /**
         * Caches the row's subviews in the view tag so lookups happen once per inflated row.
         */
        TextView name;
        SimpleDraweeView avatar;
        ImageButton btnOptions;
    }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ChannelUser channelUser = getItem(position);
            Holder holder;

            if (view == null) {
                // Inflated only when there is no recycled row to reuse; it uses the same row
                // layout as the audience list, but only three of its views are bound here.
                view = getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
                holder = new Holder();
                holder.name = (TextView) view.findViewById(R.id.listText);
                holder.avatar = (SimpleDraweeView) view.findViewById(R.id.listIcon);
                holder.btnOptions = (ImageButton) view.findViewById(R.id.btn_options);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.name.setText(channelUser.getNickname());

            // Listeners are re-bound on each call so a recycled row opens the profile of its
            // current user.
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

            //Parte para faze opções de operator
            if (AppController.getInstance().isIAmOperator() || AppController.getInstance().isMyChannelOrCall()) {
                // The popup is offered only when the local user is an operator or the channel or
                // call is their own.
                holder.btnOptions.setVisibility(View.VISIBLE);
                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //montar e exibir popup menu
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    // Id 6 matches the single menu item added below.
                                    case 6://Desban
                                        AppController.getInstance().requestRemoveBanChannelUser(channelUser.getNickname());
                                        // The list is re-requested right after the unban request
                                        // so the refreshed list comes back through updateUserView.
                                        AppController.getInstance().requestChannelBanList();//Atualiza a lista
                                        break;
                                    default:
                                        break;
                                }
                                // Returning false leaves the click unconsumed by this listener.
                                return false;
                            }
                        });

                        popup.getMenu().add(Menu.NONE, 6, 1, "Desbanir");
                        popup.show();
                    }
                });
            }

            // Setting an empty URI first clears the recycled row's previous image before the new
            // one loads.
            holder.avatar.setImageURI(Uri.EMPTY);
            // The thumbnail URI uses the nickname with the bot suffix removed and lowercased.
            holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(AppController.getInstance().removeBotSuffix(channelUser.getNickname()).toLowerCase())));
            return view;
        }
    }
}
