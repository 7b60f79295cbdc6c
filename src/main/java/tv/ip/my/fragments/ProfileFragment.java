/*
 * Shows a popup profile for one user nick: it reads the nick from its arguments, shows a loader,
 * asks the services controller for the profile and, on the reply, fills names, avatar,
 * follow/friend/block state, follower, like and reputation counts and an optional city map. The
 * follow, friend and block buttons update their label, colour and local database row at once,
 * disable themselves and send a request. Every reply to such a request triggers a new profile
 * fetch, and that fetch re-enables the buttons. A delegate registered in onCreate and removed in
 * onDestroy receives client-version replies for the same nick.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.MyUser;
import tv.ip.my.util.FetchAddressTask;
import tv.ip.my.util.IrmDefs;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;

public class ProfileFragment extends Fragment {

    private final static String TAG = "ProfileFragment";

    private TextView mTxtName;
    private TextView mTxtNick;
    private TextView mTxtFollowers;
    private TextView mTxtFollower;
    private TextView mTxtLikes;
    private TextView mTxtReputation;
    /**
     * Nick of the profile being shown, taken from the fragment arguments; it is the key for every
     * database call and service request in this class.
     */
    private String mNick;
    /**
     * Display name from the last successful profile fetch; it stays null until then, and each
     * button action writes it back to the database next to the nick.
     */
    private String mName;
    private TextView mTxtNoProfile;
    private TextView mBtnLabelFollow;
    private TextView mBtnLabelFriend;
    private TextView mBtnLabelBlock;
    private ImageButton mBtnFollow;
    private ImageButton mBtnBlock;
    private ImageButton mBtnFriend;
    private SimpleDraweeView mAvatar;
    private SimpleDraweeView mMap;
    private TextView mTxtCityName;
    private View mInfoView;
    private View mButtonsView;
    private View mButtonsLabelsView;
    private View mContentView;
    private View mLoaderView;
    private View mMapView;
    private Button mBtnMessage;
    /**
     * Cached database row for mNick; each button handler reloads it before deciding which action
     * to take, so the decision follows the stored flags rather than the labels on screen.
     */
    private MyUser mUser;
    /**
     * When true, the private-message button is hidden, because the profile was opened from inside
     * a chat.
     */
    private boolean isInsideChat;
    /**
     * Parsed follower count; a value of exactly 1 picks the singular label.
     */
    private int mFollowers = 0;
    /**
     * Set only by the invite branch of the friend button and cleared once both follow flags are
     * true; it lives only as long as this fragment, so later refreshes keep showing the invited
     * label until the friendship is mutual.
     */
    private boolean mInvited = false;
    /**
     * Pending address lookup for the map; closeProfileView cancels it and the task clears this
     * field itself when it finishes.
     */
    private FetchAddressTask fetchAddressTask;
    private TextView mTxtUserVersion;

    /**
     * Delegate passed to addDelegate in onCreate and to removeDelegate in onDestroy; the same
     * instance must be used for both calls so the removal matches.
     */
    protected AppControllerEvents mAppEvents;

    public static ProfileFragment newInstance(String nick) {
        return newInstance(nick, false);
    }
    /**
     * The argument keys written here must match the keys onCreate reads; insideChat defaults to
     * false in the one-argument overload.
     */
    public static ProfileFragment newInstance(String nick, boolean insideChat) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("nick", nick);
        args.putBoolean("inside_chat", insideChat);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing nick closes the view at once, but the rest of onCreate still runs with a null
        // nick.
        mNick = getArguments().getString("nick", null);
        if (mNick == null) {
            closeProfileView();
        }
        isInsideChat = getArguments().getBoolean("inside_chat", false);

        // Loads whatever the local database already holds for this nick, before the server
        // answers.
        mUser = MyDatabaseHelper.getInstance().getUser(mNick);

        mAppEvents = createAppEventsHandler();
        // Registering here pairs with the removal in onDestroy, so user-version events reach this
        // fragment for its whole lifetime.
        AppController.getInstance().addDelegate(mAppEvents);

        // One listener handles both the profile fetch and the follow/block requests and tells them
        // apart by the NotificationType tag.
        mResponseListener2 = new ResponseListener() {
            @Override
            public void onSuccess(final Object response, final NotificationType tag) throws JSONException {
                try {
                    // The work is posted to the UI thread because it touches views; when the
                    // fragment is detached, getActivity() returns null and the resulting exception
                    // is caught and printed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(TAG, "ResponseListener: onSuccess");
                                // A successful profile fetch fills the views and then swaps the
                                // loader for the content, so the content is not visible before it
                                // has been filled.
                                if (tag == NotificationType.NOTIFICATION_GET_USER_PROFILE) {
                                    parseSucessResult(response);
                                    mLoaderView.setVisibility(View.GONE);
                                    mContentView.setVisibility(View.VISIBLE);
                                }
                                else if (tag == NotificationType.NOTIFICATION_SET_FOLLOW || tag == NotificationType.NOTIFICATION_SET_UNFOLLOW || tag == NotificationType.NOTIFICATION_SET_BLOCK || tag == NotificationType.NOTIFICATION_SET_UNBLOCK) {
                                    // Refresh the profile data after any follow or block action on this user
                                    AppController.getInstance().getMyServicesController().getUserProfile(mNick, mResponseListener2);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final ResponseError error, Object response, final NotificationType tag) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(TAG, "ResponseListener: onError");
                                // A failed profile fetch shows the no-account layout instead of
                                // leaving the loader spinning.
                                if (tag == NotificationType.NOTIFICATION_GET_USER_PROFILE) {
                                    fillNoAccountUser();
                                    mLoaderView.setVisibility(View.GONE);
                                    mContentView.setVisibility(View.VISIBLE);
                                }
                                else if (tag == NotificationType.NOTIFICATION_SET_FOLLOW || tag == NotificationType.NOTIFICATION_SET_UNFOLLOW || tag == NotificationType.NOTIFICATION_SET_BLOCK || tag == NotificationType.NOTIFICATION_SET_UNBLOCK) {
                                    // Re-enable the buttons and refetch the profile so the shown and stored flags match the server
                                    mBtnFollow.setEnabled(true);
                                    mBtnBlock.setEnabled(true);
                                    mBtnFriend.setEnabled(true);
                                    AppController.getInstance().getMyServicesController().getUserProfile(mNick, mResponseListener2);
                                }
                                // Error text is handed to AppController together with the tag and
                                // nick; this runs for every tag, including the profile fetch.
                                if(error != null)
                                    AppController.getInstance().parseServicesErrorMessages(error, tag, mNick);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, wires the click handlers and then starts the profile fetch, which needs
        // the views bound because its reply writes to them.
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeProfileView();
            }
        });

        // Getting the views to populate after the data collected from backend
        mAvatar = (SimpleDraweeView) v.findViewById(R.id.imgAvatar);
        mMap = (SimpleDraweeView) v.findViewById(R.id.imgMap);
        mBtnLabelFollow = (TextView) v.findViewById(R.id.label_follow);
        mBtnLabelFriend = (TextView) v.findViewById(R.id.label_friend);
        mBtnLabelBlock = (TextView) v.findViewById(R.id.label_block);
        mTxtFollower = (TextView) v.findViewById(R.id.txt_follower);
        mTxtUserVersion = (TextView) v.findViewById(R.id.txt_user_version);

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyImageViewActivity.class);
                // Opens the avatar in a full-screen image activity, using the full-size URI for
                // the nick instead of the thumbnail shown here.
                intent.putExtra("IMAGE_FILE_URL", AppController.getInstance().getAppSettings().getUserAvatarFullUri(mNick));
                getActivity().startActivity(intent);
            }
        });

        mBtnFollow = (ImageButton) v.findViewById(R.id.btn_follow);
        mBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic toggle: if the stored row says following, it unfollows, otherwise it
                // follows; a missing row counts as not following. The button stays disabled until
                // the refresh that follows the server reply.
                mUser = MyDatabaseHelper.getInstance().getUser(mNick);
                if (mUser != null && mUser.isFollowing()) {
                    mBtnLabelFollow.setText(R.string.follow);
                    mBtnFollow.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    mBtnFollow.setEnabled(false);
                    // The second argument is the new follow state; the third is false here and is
                    // true only in the friend button's invite branch.
                    AppController.getInstance().getMyServicesController().setUserFollow(mNick, false, false, mResponseListener2);
                    MyDatabaseHelper.getInstance().setFollowing(mNick, false);
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                } else {
                    mBtnLabelFollow.setText(R.string.following);
                    mBtnFollow.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.accentColor));
                    mBtnFollow.setEnabled(false);
                    AppController.getInstance().getMyServicesController().setUserFollow(mNick, true, false, mResponseListener2);
                    MyDatabaseHelper.getInstance().setFollowing(mNick, true);
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                }
            }
        });

        mBtnFriend = (ImageButton) v.findViewById(R.id.btn_friend);
        mBtnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUser = MyDatabaseHelper.getInstance().getUser(mNick);
                // Three cases: mutual following unfollows and reverts to the friendship label;
                // being followed without following back follows back and shows friend; anything
                // else, including a missing row, sends an invite.
                if (mUser != null && mUser.isFollowing() && mUser.isFollower()) {
                    mBtnLabelFriend.setText(R.string.friendship);
                    mBtnFriend.setEnabled(false);
                    mBtnFriend.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_invite_friend_28px));
                    mBtnFriend.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    AppController.getInstance().getMyServicesController().setUserFollow(mNick, false, false, mResponseListener2);
                    MyDatabaseHelper.getInstance().setFollowing(mNick, false);
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                } else if (mUser != null && !mUser.isFollowing() && mUser.isFollower()) {
                    mBtnLabelFriend.setText(R.string.friend);
                    mBtnFriend.setEnabled(false);
                    mBtnFriend.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_friend_added_28px));
                    mBtnFriend.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.accentColor));
                    AppController.getInstance().getMyServicesController().setUserFollow(mNick, true, false, mResponseListener2);
                    MyDatabaseHelper.getInstance().setFollowing(mNick, true);
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                } else {
                    // The invite sets mInvited so that the refresh triggered by the reply keeps
                    // the invited label while the follow is not yet mutual.
                    mInvited = true;
                    mBtnLabelFriend.setText(R.string.invited);
                    mBtnFriend.setEnabled(false);
                    mBtnFriend.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    mBtnFriend.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_friend_added_28px));
                    AppController.getInstance().getMyServicesController().setUserFollow(mNick, true, true, mResponseListener2);
                    MyDatabaseHelper.getInstance().setFollowing(mNick, true);
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                }
            }
        });

        mBtnBlock = (ImageButton) v.findViewById(R.id.btn_block);
        mBtnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking happens at once, while blocking first asks for confirmation; the
                // cached row decides which of the two applies.
                mUser = MyDatabaseHelper.getInstance().getUser(mNick);
                if (mUser != null && mUser.isBlocked()) {
                    mBtnLabelBlock.setText(R.string.block);
                    mBtnBlock.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    mBtnBlock.setEnabled(false);
                    AppController.getInstance().getMyServicesController().setUserBlock(mNick, false, mResponseListener2);
                    MyDatabaseHelper.getInstance().setBlocked(mNick, false);
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                }else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.block_user_dialog_title)
                            .setMessage(R.string.block_user_dialog_message)
                            .setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Runs only on the positive dialog button, with the same
                                    // optimistic pattern as the other actions: label, colour,
                                    // disable, request, then database update.
                                    mBtnLabelBlock.setText(R.string.blocked);
                                    mBtnBlock.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.accentColor));
                                    mBtnBlock.setEnabled(false);
                                    AppController.getInstance().getMyServicesController().setUserBlock(mNick, true, mResponseListener2);
                                    MyDatabaseHelper.getInstance().setBlocked(mNick, true);
                                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        mBtnMessage = (Button) v.findViewById(R.id.btn_send_private_message);
        // Inside a chat the message button is hidden and gets no click listener.
        if (isInsideChat){
            mBtnMessage.setVisibility(View.GONE);
        }else{
            mBtnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the current display name before leaving, then opens the private chat
                    // and closes this profile.
                    MyDatabaseHelper.getInstance().setName(mNick, mName);
                    openPrivateMessage(mNick);
                    closeProfileView();
                }
            });
        }

        // Tapping the surrounding frame closes the profile, just as the close button does.
        View frameView = v.findViewById(R.id.frame_view);
        frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeProfileView();
            }
        });


        mLoaderView = v.findViewById(R.id.loader_view);
        mContentView = v.findViewById(R.id.content_view);
        mButtonsView = v.findViewById(R.id.view_follow_block_buttons);
        mButtonsLabelsView = v.findViewById(R.id.view_follow_block_buttons_labels);
        mInfoView = v.findViewById(R.id.info_view);
        mTxtName = (TextView) v.findViewById(R.id.txt_name);
        mTxtNick = (TextView) v.findViewById(R.id.txt_nick);
        mTxtFollowers = (TextView) v.findViewById(R.id.txt_followers);
        mTxtLikes = (TextView) v.findViewById(R.id.txt_likes);
        mTxtReputation = (TextView) v.findViewById(R.id.txt_reputation);
        mTxtNoProfile = (TextView) v.findViewById(R.id.txt_no_profile);
        mTxtCityName = (TextView) v.findViewById(R.id.txt_city_name);
        mMapView = v.findViewById(R.id.map_view);

        ProgressBar bar = v.findViewById(R.id.loader);
        // Tints the loader spinner with the accent colour, using SRC_IN so that only the
        // drawable's own pixels are recoloured.
        bar.getIndeterminateDrawable().setColorFilter(AppController.getColor(getActivity(), R.color.accentColor), PorterDuff.Mode.SRC_IN);

        // Loader visible and content hidden until one of the listener callbacks swaps them.
        mLoaderView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);

        // On one's own profile (case-insensitive nick match) all action buttons, their labels and
        // the message button are hidden.
        if(mNick.equalsIgnoreCase(AppController.getInstance().getNick())){
            mBtnFollow.setVisibility(View.GONE);
            mBtnBlock.setVisibility(View.GONE);
            mBtnFriend.setVisibility(View.GONE);
            mButtonsLabelsView.setVisibility(View.GONE);
            mBtnMessage.setVisibility(View.GONE);
        }
        // Issued last, once every view field the reply handler uses has been bound.
        AppController.getInstance().getMyServicesController().getUserProfile(mNick, mResponseListener2);

        // This runs in debug builds and for the ROOT and SUPPORT roles only.
        if(AppController.DEBUG || AppController.getInstance().getUserRole() == AppController.UserRole.ROOT || AppController.getInstance().getUserRole() == AppController.UserRole.SUPPORT)
        {
            // The reply comes back through onUserVersion in the delegate built by
            // createAppEventsHandler, which fills mTxtUserVersion.
            AppController.getInstance().requestUserVersion(mNick);
            mTxtUserVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the version text sends the VERSION CTCP request to the nick again;
                    // the command string carries a trailing space.
                    AppController.getInstance().sendCTCPMessage(IrmDefs.CTCPs.VERSION.toString() + " ", mNick, true);
                }
            });
        }

        return v;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the delegate so that version events stop reaching a destroyed fragment.
        AppController.getInstance().removeDelegate(mAppEvents);
    }

    // Hide the profile details and show a common text when there is no account information for the user requested
    private void fillNoAccountUser() {
        // Called from the error path of the profile fetch; the name field shows the raw nick
        // because no display name was received.
        mTxtNick.setVisibility(View.GONE);
        mTxtFollowers.setVisibility(View.GONE);
        mTxtFollower.setVisibility(View.GONE);
        mButtonsView.setVisibility(View.GONE);
        mButtonsLabelsView.setVisibility(View.GONE);
        mInfoView.setVisibility(View.GONE);
        mTxtNoProfile.setVisibility(View.VISIBLE);
        mTxtName.setText(mNick);
    }

    // ResponseListener for Profile Fragment
    private ResponseListener mResponseListener2;


    // Parse the user profile returned by the services
    private void parseSucessResult(Object response) {
        // Returns without changing views when "body" is missing or is not a JSONObject, or when
        // the activity is gone; JSON and null-pointer errors are printed rather than shown.
        try {
            JSONObject jsonData = (JSONObject)response;
            // The exact class comparison means a body that is an array or a string is ignored
            // silently.
            if (jsonData.get("body").getClass() == JSONObject.class) {
                JSONObject jsonResponse = jsonData.getJSONObject("body");
                try {

                    // Guards against filling views after the user has left the screen while the
                    // request was in flight.
                    if (getActivity() == null || getActivity().isFinishing()) return;

                    // The returned user supplies the display name and the follower, following and
                    // blocked flags used below.
                    MyUser user = MyUser.saveFullProfile(jsonResponse);
                    mName = user.getName();
                    mTxtNick.setText(mNick);
                    mTxtName.setText(mName);
                    // Hides the nick line when it only repeats the name, compared
                    // case-insensitively.
                    if(mNick.equalsIgnoreCase(mName)){
                        mTxtNick.setVisibility(View.GONE);
                    }
                    MyDatabaseHelper.getInstance().setIrmUser(mNick, false);
                    mAvatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarFullUri(mNick)));

                    // Copies the fetched flags onto the freshly loaded database row object; the
                    // button states below are read from this object, and the click handlers reload
                    // it again before acting.
                    mUser = MyDatabaseHelper.getInstance().getUser(mNick);
                    mUser.setFollower(user.isFollower());
                    if (user.isFollower()) {
                        mTxtFollower.setVisibility(View.VISIBLE);
                    } else {
                        mTxtFollower.setVisibility(View.GONE);
                    }

                    mUser.setFollowing(user.isFollowing());
                    mUser.setBlocked(user.isBlocked());

                    if (mUser.isFollowing()) {
                        mBtnLabelFollow.setText(R.string.following);
                        mBtnFollow.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.accentColor));
                    } else {
                        mBtnLabelFollow.setText(R.string.follow);
                        mBtnFollow.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    }

                    if (mUser.isBlocked()) {
                        mBtnLabelBlock.setText(R.string.blocked);
                        mBtnBlock.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.accentColor));
                    } else {
                        mBtnLabelBlock.setText(R.string.block);
                        mBtnBlock.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    }

                    // Friend state is derived from both flags: mutual gives friend, otherwise the
                    // label depends on whether an invite was sent from this fragment.
                    if (mUser.isFollowing() && mUser.isFollower()) {
                        mInvited = false;
                        mBtnLabelFriend.setText(R.string.friend);
                        mBtnFriend.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_friend_added_28px));
                        mBtnFriend.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.accentColor));
                    } else {
                        if (mInvited) {
                            mBtnLabelFriend.setText(R.string.invited);
                            mBtnFriend.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_friend_added_28px));
                        } else {
                            mBtnLabelFriend.setText(R.string.friendship);
                            mBtnFriend.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_invite_friend_28px));
                        }
                        mBtnFriend.setColorFilter(AppController.getColor(ProfileFragment.this.getActivity(), R.color.button_state_off));
                    }

                    // Buttons disabled during a follow or block request are re-enabled here, after
                    // a successful profile fetch, or when that request fails.
                    mBtnFollow.setEnabled(true);
                    // Re-enabling here, after a successful fetch, ends the disabled period that
                    // started when a follow, friend or block button was tapped.
                    mBtnBlock.setEnabled(true);
                    mBtnFriend.setEnabled(true);

                    // Searching followers information on the services message
                    String followers = "0";
                    // Absent counts default to "0"; the integer is converted to text so that its
                    // length gives the span end.
                    if (jsonResponse.has("followers")) {
                        String string = String.valueOf(jsonResponse.getInt("followers"));
                        Log.d(TAG, "parseSucessResult: followers: " + string);
                        followers = string;
                    }
                    mFollowers = Integer.parseInt(followers);
                    // Example: 12 followers gives "12 " plus the lower-cased plural label; 1
                    // follower gives "1 " plus the singular label, which is not lower-cased.
                    SpannableStringBuilder str = new SpannableStringBuilder(String.format("%s %s", followers, mFollowers == 1 ? getString(R.string.follower) : getString(R.string.followers).toLowerCase()));
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#212121"));
                    // Colours only the digits, from index 0 to the length of the number text (0 to
                    // 2 for "12").
                    if (followers.length() > 0) {
                        str.setSpan(foregroundSpan, 0, followers.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    mTxtFollowers.setText(str);


                    // Searching likes information on the services message
                    String likes = "0";
                    int iLikes = 0;
                    // Likes are kept both as an int for the reputation calculation and as text for
                    // the label.
                    if (jsonResponse.has("likes")) {
                        iLikes = jsonResponse.getInt("likes");
                        String string = String.valueOf(iLikes);
                        Log.d(TAG, "parseSucessResult: likes: " + string);
                        likes = string;
                    }
                    str = new SpannableStringBuilder(String.format("%s", likes));
                    if (likes.length() > 0) {
                        str.setSpan(foregroundSpan, 0, likes.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    mTxtLikes.setText(str);


                    // Searching dislikes information on the services message
                    int iDislikes = 0;
                    // Dislikes are not displayed; they serve only as the divisor for reputation.
                    if (jsonResponse.has("dislikes")) {
                        iDislikes = jsonResponse.getInt("dislikes");
                        String string = String.valueOf(iDislikes);
                        Log.d(TAG, "parseSucessResult: dislikes: " + string);
                    }


                    // Calculation of reputation and showing this value
                    float reputation = 0;
                    // Reputation is the percentage of likes among all votes, truncated: 30 likes
                    // and 10 dislikes give 30/40 = 0.75, then 75, then "75"; zero likes give 0 and
                    // avoid a 0/0 division.
                    if (iLikes != 0) {
                        reputation = (float) iLikes / (iLikes + iDislikes);
                    }
                    reputation *= 100;
                    String sReputation = String.valueOf((int) reputation);
                    Log.d(TAG, "parseSucessResult: reputation: " + sReputation);
                    // The span starts at index 10, the length of the word "Reputação" (9
                    // characters) plus the space, so it covers just the number before the percent
                    // sign.
                    str = new SpannableStringBuilder(String.format("Reputação %s%%", sReputation));
                    if (sReputation.length() > 0) {
                        str.setSpan(foregroundSpan, 10, 10 + sReputation.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    mTxtReputation.setText(str);


                    // Searching location information on the services message
                    if (jsonResponse.has("location")) {
                        // The array holds longitude first and latitude second.
                        JSONArray jsonArrayLocation = jsonResponse.getJSONArray("location");
                        Log.d(TAG, "parseSucessResult: location: " + jsonArrayLocation);
                        final double longitude = jsonArrayLocation.getDouble(0);
                        final double latitude = jsonArrayLocation.getDouble(1);
                        // A zero in either coordinate is treated as no location; the map view
                        // stays hidden and the method ends here, since location is the last
                        // section.
                        if(latitude == 0 || longitude == 0){
                            return;
                        }


                        if(getActivity() == null)
                            return;

                        mMapView.setVisibility(View.VISIBLE);


                        // Runs the geocoding in the background and stores the centre coordinates
                        // in the anonymous task's own fields, which onPostExecute reads to build
                        // the map.
                        fetchAddressTask = new FetchAddressTask(getActivity()){
                            private double _latitude;
                            private double _longitude;

                            @Override
                            protected String doInBackground(Double... params) {
                                try {
                                    if (context.get() != null) {
                                        Geocoder geocoder = new Geocoder(context.get(), Locale.getDefault());
                                        // Reverse-geocodes the point to one address; an empty
                                        // result returns null, which leaves the city name and map
                                        // unset.
                                        List<Address> listAddresses = geocoder.getFromLocation(params[0], params[1], 1);
                                        if(listAddresses.size() == 0){
                                            return null;
                                        }
                                        List<Address> listLatLon;
                                        String nameAdress = "";
                                        // Picks the most specific available name, in the order
                                        // locality, sub-admin area, admin area, country, and
                                        // forward-geocodes it to centre the map on that place
                                        // rather than the exact point. Only locality or sub-admin
                                        // area starts the visible name.
                                        if(listAddresses.get(0).getLocality() != null) {
                                            listLatLon = geocoder.getFromLocationName(listAddresses.get(0).getLocality(), 1);
                                            nameAdress += listAddresses.get(0).getLocality();
                                        }else if(listAddresses.get(0).getSubAdminArea() != null){
                                            listLatLon = geocoder.getFromLocationName(listAddresses.get(0).getSubAdminArea(), 1);
                                            nameAdress += listAddresses.get(0).getSubAdminArea();
                                        }else if(listAddresses.get(0).getAdminArea() != null){
                                            listLatLon = geocoder.getFromLocationName(listAddresses.get(0).getAdminArea(), 1);
                                        }else if(listAddresses.get(0).getCountryName() != null){
                                            listLatLon = geocoder.getFromLocationName(listAddresses.get(0).getCountryName(), 1);
                                        }else{
                                            return null;
                                        }

                                        // Admin areas of at most 5 characters (a short code) and
                                        // the country code are appended with comma separators; for
                                        // example, locality L, admin area "AB" and country code
                                        // "CD" give "L, AB, CD".
                                        if(listAddresses.get(0).getAdminArea() != null && listAddresses.get(0).getAdminArea().length() <=5) {
                                            nameAdress += (nameAdress.length() > 0) ? ", " : "";
                                            nameAdress += listAddresses.get(0).getAdminArea();
                                        }
                                        if(listAddresses.get(0).getCountryCode() != null){
                                            nameAdress += (nameAdress.length() > 0) ? ", " : "";
                                            nameAdress += listAddresses.get(0).getCountryCode();
                                        }

                                        // The map centre comes from the forward-geocoded place,
                                        // not from the user's raw coordinates.
                                        _latitude = listLatLon.get(0).getLatitude();
                                        _longitude = listLatLon.get(0).getLongitude();

                                        return nameAdress;

                                    } else {
                                        // An empty string, unlike null, still lets onPostExecute
                                        // run its display branch.
                                        return "";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                // A null result, from a failed lookup or an exception, skips the
                                // display but still clears the task field below.
                                if (result != null && getActivity() != null) {
                                    if (mTxtCityName != null) {
                                        mTxtCityName.setText(result);
                                    }

                                    final float den = getActivity().getResources().getDisplayMetrics().density;
                                    // Builds a static map image URL centred on the looked-up
                                    // place, with a fixed zoom and image size, and loads it into
                                    // the map image view.
                                    String link = "http://maps.google.com/maps/api/staticmap?center=" + _latitude + "," + _longitude + "&zoom=12&size=440x120&sensor=false";
                                    if (mMap != null) {
                                        mMap.setImageURI(Uri.parse(link));
                                    }

                                    if(mMapView != null){
                                        mMapView.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Clearing the field means a later closeProfileView does not
                                // cancel a task that has already finished.
                                fetchAddressTask = null;
                            }
                        };
                        // Parameters go in latitude, longitude order, matching
                        // getFromLocation(params[0], params[1], ...) above.
                        fetchAddressTask.execute(new Double[]{ latitude , longitude });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Close the profile view
     */
    public void closeProfileView(){
        // Cancels any pending address lookup first, so that it does not finish against a removed
        // view.
        if(fetchAddressTask != null){
            fetchAddressTask.cancel(true);
        }
        // Pops this fragment off the back stack and then notifies the host; the cast and callback
        // sit in a try block so that a host of another type only prints the error.
        getActivity().getSupportFragmentManager().popBackStack();
        try {
            ((MyBaseActivity) getActivity()).onProfileClose();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Open the private message fragment
     * @param nick - Nick to receive private message
     */
    public void openPrivateMessage(String nick){
        // Removes this profile from the back stack before asking the host activity to open the
        // private chat with the nick.
        getActivity().getSupportFragmentManager().popBackStack();
        try {
            ((MyBaseActivity) getActivity()).onCreatePrivateMessage(nick, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Protected so that a subclass can supply its own events handler; the object returned is the
     * one registered in onCreate.
     */
    protected AppControllerEvents createAppEventsHandler() {
        return new AppControllerEvents() {
            @Override
            public void onUserVersion(String nick, String version, String versionType, String osInfo) {
                Logger.log("USERVERSIONLOG", "onUserVersion: " + nick + " - " + version + " - " + versionType + " - " + osInfo);
                // Version replies may arrive for any nick, so only those matching the displayed
                // nick (case-insensitively) are shown.
                if (nick.equalsIgnoreCase(mNick)) {
                    mTxtUserVersion.setVisibility(View.VISIBLE);
                    // Formats the reply as "[version] type (os)" in the English locale, writing
                    // "empty" in place of an empty type or OS string.
                    mTxtUserVersion.setText(String.format(Locale.ENGLISH, "[%s] %s (%s)", version, versionType.isEmpty() ? "empty" : versionType, osInfo.isEmpty() ? "empty" : osInfo));
                }
            }
        };
    }
}
