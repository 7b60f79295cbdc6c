/*
 * Shows one user's profile card, looked up by nick. newInstance stores the nick and inside-chat
 * flag as arguments. onCreate reads them back, loads the stored User and builds the
 * ResponseHandler, or closes the fragment when no nick arrives. onCreateView binds the views and
 * click listeners, shows the loader and asks the data store for the profile. applyProfile turns
 * the reply into names, avatar, follow, block and friend states, counts, reputation and an
 * optional location lookup, while showEmptyState covers the no-profile case. closeProfile cancels
 * any lookup and pops the back stack.
 */
package tv.ip.my.chat.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;

public class ProfileFragment extends androidx.fragment.app.Fragment {
    public static final int INITIAL_STATE = 0;
    /**
     * Set from the parsed reply's display name; compared with nick to decide whether the nick line
     * is hidden.
     */
    public String displayName;
    /**
     * Read from the inside_chat argument, false when absent.
     */
    public boolean insideChat;
    /**
     * Created only when the reply carries a location with both coordinates non-zero; closeProfile
     * cancels it if present.
     */
    public GeocodeTask locationTask;
    public ResponseHandler callback;
    public View loaderView;
    public View contentView;
    public View followBlockButtonsView;
    public View followBlockLabelsView;
    public View infoView;
    public View mapView;
    public TextView nameView;
    public TextView nickView;
    public TextView followersView;
    public TextView likesView;
    public TextView reputationView;
    public TextView noProfileView;
    public TextView cityNameView;
    public TextView followerLabel;
    public ImageButton followButton;
    public ImageButton blockButton;
    public ImageButton friendButton;
    public TextView followLabel;
    public TextView blockLabel;
    public TextView friendLabel;
    public Button messageButton;
    public AppImageView avatarView;
    /**
     * Stored record for nick. applyProfile reloads it and copies the reply's follower, following
     * and blocked flags onto it.
     */
    public User user;
    /**
     * Stays null when the arguments lack a nick. In that case onCreate closes the fragment and
     * onCreateView inflates nothing.
     */
    public String nick = null;
    public int followersCount = 0;
    /**
     * Selects the invited friend state when the two users do not follow each other; cleared once
     * they do.
     */
    public boolean invited = false;

    /**
     * Takes the fragment explicitly and a reply that must be a JSONObject whose body field is also
     * a JSONObject.
     */
    public static void applyProfile(ProfileFragment profileFragment, Object reply) {
        // The loader goes away before parsing, so an early return or a failure still leaves the
        // content view shown.
        profileFragment.loaderView.setVisibility(View.GONE);
        profileFragment.contentView.setVisibility(View.VISIBLE);
        try {
            JSONObject jSONObject = (JSONObject) reply;
            // Only a body of exact class JSONObject is used. A string, array or JSONObject.NULL
            // body ends the method, and a missing body throws JSONException, which is logged.
            if (jSONObject.get("body").getClass() == JSONObject.class) {
                jSONObject = jSONObject.getJSONObject("body");
            } else {
                return;
            }
            try {
                // All view updates are skipped while getActivity() is null or finishing.
                if (profileFragment.getActivity() != null && !profileFragment.getActivity().isFinishing()) {
                    // The parsed User supplies the display name and relationship flags; the avatar
                    // and stored record come from nick instead.
                    User user = User.fromJson(jSONObject);
                    profileFragment.displayName = user.getDisplayName();
                    profileFragment.nickView.setText(profileFragment.nick);
                    profileFragment.nameView.setText(profileFragment.displayName);
                    // Hides the nick line when it matches the display name ignoring case, as with
                    // nick bob and name Bob.
                    if (profileFragment.nick.equalsIgnoreCase(profileFragment.displayName)) {
                        profileFragment.nickView.setVisibility(View.GONE);
                    }
                    ChatDatabase.instance.setIrmUser(profileFragment.nick, false);
                    profileFragment.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserAvatarUrl(profileFragment.nick)));
                    // The record is re-read after setIrmUser. If it comes back null, the next line
                    // throws, the inner catch logs it, and the remaining views keep their layout
                    // state.
                    profileFragment.user = ChatDatabase.instance.getUserByNick(profileFragment.nick);
                    profileFragment.user.follower = user.follower;
                    if (user.follower) {
                        profileFragment.followerLabel.setVisibility(View.VISIBLE);
                    } else {
                        profileFragment.followerLabel.setVisibility(View.GONE);
                    }
                    User user2 = profileFragment.user;
                    // These branches test the reply's flags held in locals, which were just copied
                    // onto the stored user.
                    boolean following = user.following;
                    user2.following = following;
                    boolean blocked = user.blocked;
                    user2.blocked = blocked;
                    if (following) {
                        profileFragment.followLabel.setText(R.string.following);
                        profileFragment.followButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.accentColor));
                    } else {
                        profileFragment.followLabel.setText(R.string.follow);
                        profileFragment.followButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.button_state_off));
                    }
                    if (blocked) {
                        profileFragment.blockLabel.setText(R.string.blocked);
                        profileFragment.blockButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.accentColor));
                    } else {
                        profileFragment.blockLabel.setText(R.string.block);
                        profileFragment.blockButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.button_state_off));
                    }
                    User user3 = profileFragment.user;
                    // Friend state has three cases. Mutual follow shows the friend label in accent
                    // colour and clears invited. Otherwise invited shows the added icon greyed
                    // out. Otherwise the invite icon appears.
                    if (user3.following && user3.follower) {
                        profileFragment.invited = false;
                        profileFragment.friendLabel.setText(R.string.friend);
                        profileFragment.friendButton.setImageDrawable(ContextCompat.getDrawable(profileFragment.getActivity(), R.drawable.ic_friend_added_28px));
                        profileFragment.friendButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.accentColor));
                    } else if (profileFragment.invited) {
                        profileFragment.friendLabel.setText(R.string.invited);
                        profileFragment.friendButton.setImageDrawable(ContextCompat.getDrawable(profileFragment.getActivity(), R.drawable.ic_friend_added_28px));
                        profileFragment.friendButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.button_state_off));
                    } else {
                        profileFragment.friendLabel.setText(R.string.friendship);
                        profileFragment.friendButton.setImageDrawable(ContextCompat.getDrawable(profileFragment.getActivity(), R.drawable.ic_invite_friend_28px));
                        profileFragment.friendButton.setColorFilter(ContextCompat.getColor(profileFragment.getActivity(), R.color.button_state_off));
                    }
                    // The three buttons are enabled only here, after their labels and colours
                    // match the reply.
                    profileFragment.followButton.setEnabled(true);
                    profileFragment.blockButton.setEnabled(true);
                    profileFragment.friendButton.setEnabled(true);
                    StringBuilder sb = new StringBuilder();
                    // A missing followers field counts as 0; appending the empty string changes
                    // nothing.
                    sb.append(jSONObject.has("followers") ? String.valueOf(jSONObject.getInt("followers")) : "0");
                    sb.append("");
                    String string = sb.toString();
                    profileFragment.followersCount = Integer.parseInt(string);
                    // A count of exactly 1 picks the singular label, giving 1 follower; any other
                    // count uses the lowercased plural.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("%s %s", string, profileFragment.followersCount == 1 ? profileFragment.getString(R.string.follower) : profileFragment.getString(R.string.followers).toLowerCase()));
                    // The same colour span is applied to the followers, likes and reputation
                    // numbers.
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#212121"));
                    // The colour covers only the number: "12 followers" gets the span on
                    // characters 0 to 2.
                    if (string.length() > 0) {
                        spannableStringBuilder.setSpan(foregroundColorSpan, 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    profileFragment.followersView.setText(spannableStringBuilder);
                    int likes;
                    String string2 = "0";
                    // Without a likes field, both the shown text and the number used for
                    // reputation are 0.
                    if (jSONObject.has("likes")) {
                        likes = jSONObject.getInt("likes");
                        string2 = String.valueOf(likes);
                    } else {
                        likes = 0;
                    }
                    SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(String.format("%s", string2));
                    if (string2.length() > 0) {
                        spannableStringBuilder2.setSpan(foregroundColorSpan, 0, string2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    profileFragment.likesView.setText(spannableStringBuilder2);
                    int dislikes = jSONObject.has("dislikes") ? jSONObject.getInt("dislikes") : 0;
                    // Reputation is the truncated percentage of likes among likes plus dislikes.
                    // With 3 likes and 1 dislike it is 75, and zero likes give 0 without dividing.
                    String strValueOf = String.valueOf((int) ((likes != 0 ? (float) likes / (likes + dislikes) : 0.0f) * 100.0f));
                    // The label and its trailing space take ten characters, so 75 reads Reputação
                    // 75% with the colour on characters 10 to 12.
                    SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder(String.format("Reputa\u00e7\u00e3o %s%%", strValueOf));
                    if (strValueOf.length() > 0) {
                        // The value starts right after the 10-character label prefix.
                        spannableStringBuilder3.setSpan(foregroundColorSpan, 10, strValueOf.length() + 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    profileFragment.reputationView.setText(spannableStringBuilder3);
                    if (jSONObject.has("location")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("location");
                        Objects.toString(jSONArray);
                        // The array holds longitude at index 0 and latitude at index 1; an array
                        // that is too short throws JSONException, which the catch below logs.
                        double longitude = jSONArray.getDouble(0);
                        double latitude = jSONArray.getDouble(1);
                        // A zero in either coordinate skips both the map and the location lookup.
                        if (latitude != 0.0d && longitude != 0.0d && profileFragment.getActivity() != null) {
                            profileFragment.mapView.setVisibility(View.VISIBLE);
                            profileFragment.locationTask = new GeocodeTask(profileFragment, profileFragment.getActivity());
                            // The task receives latitude first, the reverse of the array order.
                            profileFragment.locationTask.execute(new Double[]{Double.valueOf(latitude), Double.valueOf(longitude)});
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure after the activity check is only logged, leaving the views set so
                // far in place.
                e.printStackTrace();
            }
        } catch (NullPointerException | JSONException e2) {
            // Covers a reply without a body, or a null met along the parsing path; these are only
            // logged too.
            e2.printStackTrace();
        }
    }

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static ProfileFragment newInstance(String nick, boolean insideChat) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("nick", nick);
        bundle.putBoolean("inside_chat", insideChat);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Missing arguments, or any failure while stripping the nick, leave nick null, which the
        // next check treats as no profile.
        try {
            this.nick = SettingsStore.stripPlatformSuffix(getArguments().getString("nick", null));
        } catch (Exception unused) {
        }
        if (this.nick == null) {
            // The early return leaves insideChat false and callback null; onCreateView then
            // returns no view.
            closeProfile();
            return;
        }
        this.insideChat = getArguments().getBoolean("inside_chat", false);
        this.user = ChatDatabase.instance.getUserByNick(this.nick);
        // This handler is the one onCreateView passes along with the profile request.
        this.callback = new ResponseHandler(27, this);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without a nick, no layout is built and no profile request is sent.
        if (this.nick == null) {
            return null;
        }
        View viewInflate = layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
        ((ImageButton) viewInflate.findViewById(R.id.btn_close)).setOnClickListener(new ActionClickListener(this, 0));
        this.avatarView = (AppImageView) viewInflate.findViewById(R.id.imgAvatar);
        AppImageView appImageView = (AppImageView) viewInflate.findViewById(R.id.imgMap);
        this.followLabel = (TextView) viewInflate.findViewById(R.id.label_follow);
        this.friendLabel = (TextView) viewInflate.findViewById(R.id.label_friend);
        this.blockLabel = (TextView) viewInflate.findViewById(R.id.label_block);
        this.followerLabel = (TextView) viewInflate.findViewById(R.id.txt_follower);
        TextView textView = (TextView) viewInflate.findViewById(R.id.txt_user_version);
        // Like the close button's, each ActionClickListener gets this fragment and its own code,
        // from 0 for close through 6 for the frame view.
        this.avatarView.setOnClickListener(new ActionClickListener(this, 1));
        ImageButton imageButton = (ImageButton) viewInflate.findViewById(R.id.btn_follow);
        this.followButton = imageButton;
        imageButton.setOnClickListener(new ActionClickListener(this, 2));
        ImageButton imageButton2 = (ImageButton) viewInflate.findViewById(R.id.btn_friend);
        this.friendButton = imageButton2;
        imageButton2.setOnClickListener(new ActionClickListener(this, 3));
        ImageButton imageButton3 = (ImageButton) viewInflate.findViewById(R.id.btn_block);
        this.blockButton = imageButton3;
        imageButton3.setOnClickListener(new ActionClickListener(this, 4));
        Button button = (Button) viewInflate.findViewById(R.id.btn_send_private_message);
        this.messageButton = button;
        // Inside a chat the message button is hidden and never gets a listener.
        if (this.insideChat) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new ActionClickListener(this, 5));
        }
        viewInflate.findViewById(R.id.frame_view).setOnClickListener(new ActionClickListener(this, 6));
        this.loaderView = viewInflate.findViewById(R.id.loader_view);
        this.contentView = viewInflate.findViewById(R.id.content_view);
        this.followBlockButtonsView = viewInflate.findViewById(R.id.view_follow_block_buttons);
        this.followBlockLabelsView = viewInflate.findViewById(R.id.view_follow_block_buttons_labels);
        this.infoView = viewInflate.findViewById(R.id.info_view);
        this.nameView = (TextView) viewInflate.findViewById(R.id.txt_name);
        this.nickView = (TextView) viewInflate.findViewById(R.id.txt_nick);
        this.followersView = (TextView) viewInflate.findViewById(R.id.txt_followers);
        this.likesView = (TextView) viewInflate.findViewById(R.id.txt_likes);
        this.reputationView = (TextView) viewInflate.findViewById(R.id.txt_reputation);
        this.noProfileView = (TextView) viewInflate.findViewById(R.id.txt_no_profile);
        this.cityNameView = (TextView) viewInflate.findViewById(R.id.txt_city_name);
        this.mapView = viewInflate.findViewById(R.id.map_view);
        ((ProgressBar) viewInflate.findViewById(R.id.loader)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.accentColor), PorterDuff.Mode.SRC_IN);
        // The spinner above is tinted with the accent colour via SRC_IN. The loader then shows
        // while the content stays hidden until the reply is handled.
        this.loaderView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
        // Viewing one's own nick, compared ignoring case, hides the follow, block, friend and
        // message controls; the button row container stays visible.
        if (this.nick.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
            this.followButton.setVisibility(View.GONE);
            this.blockButton.setVisibility(View.GONE);
            this.friendButton.setVisibility(View.GONE);
            this.followBlockLabelsView.setVisibility(View.GONE);
            this.messageButton.setVisibility(View.GONE);
        }
        // the server's profile of the user fills the card (callback: applyProfile, on error
        // showEmptyState); the loader shows until then
        ChatController.instance.dataStore.getUserProfile(this.nick, this.callback);
        return viewInflate;
    }

    public final void closeProfile() {
        // cancel(true) asks the geocoding task to stop, interrupting it if it is running, before
        // the fragment leaves.
        GeocodeTask geocodeTask = this.locationTask;
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
        // Needs an attached activity, as getActivity() is dereferenced without a check.
        getActivity().getSupportFragmentManager().popBackStack();
        // The cast throws if the activity is not a BaseActivity. That is logged, and the
        // back-stack pop has already been requested.
        try {
            ((BaseActivity) getActivity()).onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the profile details and shows the no-profile text, with the bare nick as the name, in
     * place of the loader.
     */
    public final void showEmptyState() {
        this.loaderView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.nickView.setVisibility(View.GONE);
        this.followersView.setVisibility(View.GONE);
        this.followerLabel.setVisibility(View.GONE);
        this.followBlockButtonsView.setVisibility(View.GONE);
        this.followBlockLabelsView.setVisibility(View.GONE);
        this.infoView.setVisibility(View.GONE);
        this.noProfileView.setVisibility(View.VISIBLE);
        this.nameView.setText(this.nick);
    }
}
