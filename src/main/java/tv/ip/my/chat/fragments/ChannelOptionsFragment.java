/*
 * Builds and runs the channel options screen. onCreateView inflates the layout and keeps widgets
 * in public fields. It seeds switches and spinners from ChatController.instance and attaches
 * listeners that each receive this fragment plus an integer code. It then applies visibility rules
 * in order, so a later call overrides an earlier one. onCreate prepares refreshRunnable and
 * handler; onResume posts refreshRunnable after one second only when showConnectionInfo is set,
 * and onPause removes it. scheduleUpdate debounces updateRunnable on mainHandler, and the host
 * activity must be a MyActivityController because getActivity() is cast to it throughout.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.activities.InfoListener;
import tv.ip.my.activities.ListenerMarker;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.PrivacyToggleListener;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.myheart.MyHeartTransmissor;

/**
 * Options screen for the current channel. Rows are shown or hidden from ChatController.instance
 * state, the user's role, host state and channel-name suffix; the last matching visibility call in
 * onCreateView decides.
 */
public class ChannelOptionsFragment extends androidx.fragment.app.Fragment implements ListenerMarker, InfoListener {

    public static final int DEFAULT_POSITION = 0;
    public int mode = 0;
    public TextView currentBitrateText;
    public EditText bufferTimeEdit;
    public AppCompatSpinner voiceMaskSpinner;
    public AppCompatSpinner rxQualitySpinner;
    public AppCompatSpinner txQualitySpinner;
    public AppCompatSpinner visibilitySpinner;
    public Button exitButton;
    public Button complaintButton;
    public Toast toast;
    public SwitchCompat moderateSwitch;
    public SwitchCompat freeChatSwitch;
    public SwitchCompat showUserListSwitch;
    public SwitchCompat persistentChannelSwitch;
    public SwitchCompat chatHistorySwitch;
    public SwitchCompat audioOutputSwitch;
    public SwitchCompat interactiveSwitch;

    public TextView connectionInfoText;
    public ViewGroup ownerOptionsContainer;
    public ViewGroup txOptionsContainer;
    public ViewGroup ownerOptionsContainer2;
    public ViewGroup chatOpOptionsContainer;
    public ViewGroup viewerOptionsContainer;
    public ViewGroup connectionInfoContainer;
    public View channelEventView;
    public View metaverseSetupView;
    public Button metaverseSetupButton;
    public Button metaverseCloseButton;
    public TextView metaverseInfoText;
    public View openInviteListView;
    public Button openInviteListButton;
    public Button channelEventButton;
    public TextView channelModesText;
    public Button viewModesButton;
    public Button setChatActivityButton;
    public Button selfCollaborationButton;
    public SwitchCompat selfCollaborationSwitch;
    public View selfVoiceView;

    /**
     * These lists back the spinner adapters. The rx, tx and voice mask lists are cleared and
     * refilled on each onCreateView, so a rebuilt view gets fresh entries.
     */
    public final ArrayList<String> rxQualityItems = new ArrayList<>();
    public final ArrayList<String> txQualityItems = new ArrayList<>();
    public final ArrayList<String> voiceMaskItems = new ArrayList<>();
    public final ArrayList<String> visibilityItems = new ArrayList<>();
    /**
     * Both ChannelInfoUpdater instances receive this fragment. refreshRunnable is built in
     * onCreate with code 0 and is the one posted in onResume, while pollRunnable is built in
     * onCreateView with code 1.
     */
    public ChannelInfoUpdater pollRunnable;
    public ChannelInfoUpdater refreshRunnable;
    /**
     * handler and uiHandler bind to the looper of the thread running onCreate and onCreateView,
     * which is the main thread for fragment lifecycle callbacks.
     */
    public Handler handler;
    public Handler uiHandler;
    /**
     * Gates both the connection info container in onCreateView and the delayed refresh in
     * onResume. It defaults to false, so it must be set before those callbacks run to have any
     * effect.
     */
    public boolean showConnectionInfo = false;

    public ChannelOptionsFragment() {
        // Filled only here and never cleared, so the list keeps exactly two entries across view
        // rebuilds: position 0 is the public transmission and position 1 the private one.
        visibilityItems.add("Transmissão pública");
        visibilityItems.add("Transmissão privada");
    }

    /**
     * Registers this fragment as the result listener on getActivity(). The cast throws ClassCastException
     * for any host that is not a MyActivityController.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ((MyActivityController)getActivity()).setOnResultListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the view, because onResume and onPause post and remove refreshRunnable on
        // handler.
        refreshRunnable = new ChannelInfoUpdater(this, 0);
        handler = new Handler(Looper.myLooper());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_channel_options, container, false);
        final ViewGroup setupContainer = rootView.findViewById(R.id.setup_container);
        connectionInfoText = (TextView) rootView.findViewById(R.id.txt_connection_info);
        connectionInfoContainer = rootView.findViewById(R.id.connection_info);
        ownerOptionsContainer = rootView.findViewById(R.id.owner_options_container);
        ownerOptionsContainer2 = rootView.findViewById(R.id.owner_options_container2);
        chatOpOptionsContainer = rootView.findViewById(R.id.chat_op_options_container);
        viewerOptionsContainer = rootView.findViewById(R.id.viewer_options_container);
        txOptionsContainer = rootView.findViewById(R.id.tx_options_container);
        bufferTimeEdit = rootView.findViewById(R.id.txt_buffer_time);
        Button btn_buffer_time = rootView.findViewById(R.id.btn_buffer_time);
        Button btn_set_av = rootView.findViewById(R.id.btn_set_av);
        View view_set_av = rootView.findViewById(R.id.view_set_av);
        Button btn_rec = rootView.findViewById(R.id.btn_advanced_settings);
        Button btn_edit_topic = rootView.findViewById(R.id.btn_edit_topic);
        Button btn_edit_welcome_msg = rootView.findViewById(R.id.btn_edit_welcome_msg);
        View root_send_notification = rootView.findViewById(R.id.root_send_notification);
        Button btn_send_notification = rootView.findViewById(R.id.btn_send_notification);
        View root_copy_link = rootView.findViewById(R.id.root_copy_link);
        Button btn_copy_link = rootView.findViewById(R.id.btn_copy_link);
        Button btn_edit_banner = rootView.findViewById(R.id.btn_edit_banner);
        Button btn_ban_list = rootView.findViewById(R.id.btn_ban_list);
        Button btn_chat_muted_list = rootView.findViewById(R.id.btn_chat_muted_list);
        setChatActivityButton = rootView.findViewById(R.id.btn_set_chat_activity);
        selfCollaborationButton = rootView.findViewById(R.id.btn_self_colaboration);
        selfCollaborationSwitch = rootView.findViewById(R.id.switch_self_collaboration);
        selfVoiceView = rootView.findViewById(R.id.self_voice_view);
        View ban_list_view = rootView.findViewById(R.id.ban_list_view);
        rootView.findViewById(R.id.chat_muted_list_view);
        View view_edit_yt_playlist = rootView.findViewById(R.id.view_edit_yt_playlist);
        Button btn_edit_yt_playlist = rootView.findViewById(R.id.btn_edit_yt_playlist);
        View view_edit_window_focus = rootView.findViewById(R.id.view_edit_window_focus);
        Button btn_edit_window_focus = rootView.findViewById(R.id.btn_edit_window_focus);
        View view_setup_djinni = rootView.findViewById(R.id.view_setup_djinni);
        Button btn_setup_djinni = rootView.findViewById(R.id.btn_setup_djinni);
        channelEventButton = rootView.findViewById(R.id.btn_channel_event);
        channelEventView = rootView.findViewById(R.id.channel_event_view);
        channelModesText = rootView.findViewById(R.id.txt_channel_modes);
        viewModesButton = rootView.findViewById(R.id.btn_view_modes);
        channelModesText.setText("");
        metaverseSetupView = rootView.findViewById(R.id.view_metaverse_setup);
        metaverseSetupButton = rootView.findViewById(R.id.btn_metaverse_setup);
        metaverseInfoText = rootView.findViewById(R.id.txt_metaverse_info);
        metaverseCloseButton = rootView.findViewById(R.id.btn_metaverse_close);
        openInviteListView = rootView.findViewById(R.id.view_open_invite_list);
        openInviteListButton = rootView.findViewById(R.id.btn_open_invite_list);
        // ChatSettingsClickListener codes 0 to 25 each appear once in this method and
        // ChannelActionClickListener uses 0 to 2, so each code identifies a single control here.
        viewModesButton.setOnClickListener(new ChatSettingsClickListener(this, 19));
        setChatActivityButton.setOnClickListener(new ChatSettingsClickListener(this, 20));
        selfCollaborationButton.setOnClickListener(new ChatSettingsClickListener(this, 21));
        selfCollaborationSwitch.setOnClickListener(new ChatSettingsClickListener(this, 22));
        channelEventButton.setOnClickListener(new ChatSettingsClickListener(this, 23));
        audioOutputSwitch = rootView.findViewById(R.id.btn_switch_audio_output);
        persistentChannelSwitch = rootView.findViewById(R.id.btn_switch_persistent_channel);
        chatHistorySwitch = rootView.findViewById(R.id.btn_switch_chat_history);
        moderateSwitch = rootView.findViewById(R.id.btn_switch_moderate);
        freeChatSwitch = rootView.findViewById(R.id.btn_switch_free_chat);
        interactiveSwitch = rootView.findViewById(R.id.btn_switch_interactive);
        showUserListSwitch = rootView.findViewById(R.id.btn_switch_show_user_list);
        rxQualitySpinner = rootView.findViewById(R.id.list_rx_quality);
        txQualitySpinner = rootView.findViewById(R.id.list_tx_quality);
        currentBitrateText = rootView.findViewById(R.id.txt_current_bitrate);
        visibilitySpinner = rootView.findViewById(R.id.list_visibility);
        voiceMaskSpinner = rootView.findViewById(R.id.list_voice_mask);
        View rx_quality_row = rootView.findViewById(R.id.rx_quality_row);
        // Hidden by default; it is shown again further down only when the activity is enabled and
        // the role has realm edit rights.
        rx_quality_row.setVisibility(View.GONE);

        // The av row and its code 24 listener exist only for an enabled activity; otherwise the
        // button gets no click listener at all.
        if(((MyActivityController)getActivity()).isEnabled()) {
            view_set_av.setVisibility(View.VISIBLE);
            btn_set_av.setOnClickListener(new ChatSettingsClickListener(this, 24));
        } else {
            view_set_av.setVisibility(View.GONE);
        }
        btn_rec.setOnClickListener(new ChatSettingsClickListener(this, 25));
        btn_send_notification.setOnClickListener(new ChatSettingsClickListener(this, 0));

        root_copy_link.setVisibility(View.GONE);
        btn_edit_welcome_msg.setOnClickListener(new ChatSettingsClickListener(this, 1));
        btn_edit_yt_playlist.setOnClickListener(new ChatSettingsClickListener(this, 2));
        view_edit_yt_playlist.setVisibility(View.GONE);
        // The row is shown when the activity is enabled and either isSuffixLmn is false for the
        // channel name or the activity reports not visible. The unconditional hide near the end of
        // the method still overrides this.
        if(((MyActivityController)getActivity()).isEnabled() && (!ChatController.isSuffixLmn(ChatController.instance.channelName) || (getActivity() instanceof MyActivityController) && !((MyActivityController)getActivity()).isVisible()))
            view_edit_yt_playlist.setVisibility(View.VISIBLE);
        btn_edit_window_focus.setOnClickListener(new ChatSettingsClickListener(this, 3));
        btn_setup_djinni.setOnClickListener(new ChannelActionClickListener(this, 0));
        if (((MyActivityController)getActivity()).isEnabled()) {
            view_edit_window_focus.setVisibility(View.VISIBLE);
            ChatController.isSuffixLmn(ChatController.instance.channelName);
        }
        // The window focus option ends up hidden in every case
        view_edit_window_focus.setVisibility(View.GONE);

        // The djinni setup row follows isConnected(); its listener is attached above in either
        // case.
        if (((MyActivityController)getActivity()).isConnected()) {
            view_setup_djinni.setVisibility(View.VISIBLE);
        } else {
            view_setup_djinni.setVisibility(View.GONE);
        }
        btn_edit_banner.setOnClickListener(new ChatSettingsClickListener(this, 4));
        btn_ban_list.setOnClickListener(new ChatSettingsClickListener(this, 5));
        btn_chat_muted_list.setOnClickListener(new ChatSettingsClickListener(this, 6));
        btn_edit_topic.setOnClickListener(new ChatSettingsClickListener(this, 7));

        // Unlike the other switches, this one uses a checked-change listener, which fires on state
        // changes made from code as well as on taps; its state is not seeded here.
        audioOutputSwitch.setOnCheckedChangeListener(new PrivacyToggleListener(2, this));

        // Each switch is seeded before its click listener is attached, and OnClickListener fires
        // only on user taps, so seeding does not invoke the listeners. The flags starred, alerted,
        // pending, visible, loading and highlighted drive, in that order, the persistent, history,
        // moderate, free chat, interactive and user list switches.
        persistentChannelSwitch.setChecked(ChatController.instance.flags.starred);
        persistentChannelSwitch.setOnClickListener(new ChatSettingsClickListener(this, 8));

        chatHistorySwitch.setChecked(ChatController.instance.flags.alerted);
        chatHistorySwitch.setOnClickListener(new ChatSettingsClickListener(this, 9));
        moderateSwitch.setChecked(ChatController.instance.flags.pending);
        moderateSwitch.setOnClickListener(new ChatSettingsClickListener(this, 10));
        freeChatSwitch.setChecked(ChatController.instance.flags.visible);
        freeChatSwitch.setOnClickListener(new ChatSettingsClickListener(this, 11));
        interactiveSwitch.setChecked(ChatController.instance.flags.loading);
        interactiveSwitch.setOnClickListener(new ChatSettingsClickListener(this, 12));
        // Hidden for a disabled activity; the unconditional hide near the end hides it in every
        // case anyway.
        if(!((MyActivityController)getActivity()).isEnabled())
            interactiveSwitch.setVisibility(View.GONE);
        // The user list switch gets its state and its code 13 listener only with realm edit
        // rights. In the else branch the role lacks those rights, so the nested check ends with
        // viewModesButton hidden.
        if (ChatController.instance.settings.getRole().hasRealmEditRights()) {
            showUserListSwitch.setVisibility(View.VISIBLE);
            showUserListSwitch.setChecked(ChatController.instance.flags.highlighted);
            showUserListSwitch.setOnClickListener(new ChatSettingsClickListener(this, 13));

            viewModesButton.setVisibility(View.VISIBLE);
        } else {
            if (ChatController.instance.settings.getRole().hasRealmEditRights()) {
                viewModesButton.setVisibility(View.VISIBLE);
            } else {
                viewModesButton.setVisibility(View.GONE);
            }
            showUserListSwitch.setVisibility(View.GONE);
        }

        // onCreateView can run again on the same instance when the view is rebuilt, and these
        // final lists would otherwise accumulate duplicate entries.
        rxQualityItems.clear();
        txQualityItems.clear();
        voiceMaskItems.clear();
        rxQualityItems.add(this.getString(R.string.original_quality));
        rxQualityItems.add(this.getString(R.string.low_quality));

        ArrayAdapter<String> rateAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, rxQualityItems);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rxQualitySpinner.setAdapter(rateAdapter);
        int idx = androidx.compose.ui.node.IntEnum.ordinal(ChatController.instance.audioState);
        // Only the row's visibility depends on the enabled and realm-edit checks; the adapter,
        // selection and listener are set regardless.
        if(((MyActivityController)getActivity()).isEnabled() && ChatController.instance.settings.getRole().hasRealmEditRights()) {
            rx_quality_row.setVisibility(View.VISIBLE);
        }
        // This clamps only the upper end: with two rx items, an idx of 3 selects position 1, while
        // idx 0 or 1 selects itself.
        rxQualitySpinner.setSelection(idx > rxQualityItems.size() - 1 ? rxQualityItems.size() - 1 : idx);
        rxQualitySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 0));

        // Each profile is labelled from its bitrate and the height (y) of the size at its video
        // quality index; for example, 1500 and 720 give "1500kbps (720p)", and Locale.ENGLISH
        // keeps the digits ASCII. The label is written back to the transmissor and inserted at the
        // profile's own index. ArrayList.add therefore throws IndexOutOfBoundsException unless
        // each index is at most the number of labels already added; indices 0, 1, 2 in order work.
        for(MyHeartTransmissor.Profile i: ChatController.instance.serviceHub.settings.getTransmissor().getProfiles()) {
            String s = String.format(Locale.ENGLISH, "%dkbps (%dp)", i.getBitrateKbps(), i.getSize(i.getVideoQualityIndex()).y);
            ChatController.instance.serviceHub.settings.getTransmissor().setProfileName(i.getIndex(), s);
            txQualityItems.add(i.getIndex(), s);
        }

        ArrayAdapter<String> txAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, txQualityItems);
        txAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txQualitySpinner.setAdapter(txAdapter);

        // The tx quality spinner is usable only while transmitting, but it is still filled and
        // given a selection so it shows the current profile.
        if(ChatController.instance.isTransmitting()) {
            txQualitySpinner.setEnabled(true);
        } else {
            txQualitySpinner.setEnabled(false);
        }
        // Any exception while reading or selecting the current profile is swallowed, including a
        // NullPointerException for a null profile. The spinner is then left on its first item.
        try {
            MyHeartTransmissor.Profile p = ChatController.instance.getTxProfile();
            txQualitySpinner.setSelection(p.getIndex());
        } catch (Exception e) {
        }

        txQualitySpinner.setOnItemSelectedListener(new ProfileSelectionListener(this));

        ArrayAdapter<String> visibilityAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, visibilityItems);
        visibilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visibilitySpinner.setAdapter(visibilityAdapter);
        // The visibility spinner gets SpinnerItemSelectedListener code 1, while rx uses 0 and
        // voice mask uses 2.
        visibilitySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 1));

        // Position 0 means disabled and positions 1 to 6 are the six masks; voice mask spinner
        // positions follow this order.
        voiceMaskItems.add(this.getString(R.string.disabled));
        voiceMaskItems.add(this.getString(R.string.audio_mask_1));
        voiceMaskItems.add(this.getString(R.string.audio_mask_2));
        voiceMaskItems.add(this.getString(R.string.audio_mask_3));
        voiceMaskItems.add(this.getString(R.string.audio_mask_4));
        voiceMaskItems.add(this.getString(R.string.audio_mask_5));
        voiceMaskItems.add(this.getString(R.string.audio_mask_6));

        ArrayAdapter<String> voiceMaskAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, voiceMaskItems);
		voiceMaskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		voiceMaskSpinner.setAdapter(voiceMaskAdapter);
		voiceMaskSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 2));

        uiHandler = new Handler(Looper.myLooper());

        setupContainer.setOnClickListener(new ChatSettingsClickListener(this, 14));
        pollRunnable = new ChannelInfoUpdater(this, 1);

        // This only ever makes the container visible; when the flag is false, the layout's own
        // visibility stays.
        if (this.showConnectionInfo) {
            connectionInfoContainer.setVisibility(View.VISIBLE);
        }


        // The edit field shows settings.messagesPerDay as decimal text.
        bufferTimeEdit.setText(String.valueOf(ChatController.instance.settings.messagesPerDay));
        btn_buffer_time.setOnClickListener(new ChatSettingsClickListener(this, 15));

        exitButton = rootView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new ChatSettingsClickListener(this, 16));
        complaintButton = rootView.findViewById(R.id.btn_complaint);
        complaintButton.setOnClickListener(new ChannelActionClickListener(this, 1));
        View root_visibility = rootView.findViewById(R.id.root_visibility);
        View root_voice_mask = rootView.findViewById(R.id.root_voice_mask);

        // These rows are hidden for every channel, and nothing later in the method shows them
        // again, so the persistent and history switches seeded above stay invisible.
        selfVoiceView.setVisibility(View.GONE);
        channelEventView.setVisibility(View.GONE);
        persistentChannelSwitch.setVisibility(View.GONE);
        chatHistorySwitch.setVisibility(View.GONE);
        root_voice_mask.setVisibility(View.GONE);
        root_visibility.setVisibility(View.GONE);
        btn_edit_topic.setVisibility(View.GONE);

        // Channels for which isSuffixLmn is true also lose the welcome, banner, report and topic
        // rows, the remaining switches and the ban list. Repeating the earlier hides is harmless.
        if(ChatController.isSuffixLmn(ChatController.instance.channelName)) {
            View root_welcome_message = rootView.findViewById(R.id.root_welcome_message);
            View root_banner = rootView.findViewById(R.id.root_banner);
            View root_report = rootView.findViewById(R.id.root_report);
            View root_edit_topic = rootView.findViewById(R.id.root_edit_topic);
            root_welcome_message.setVisibility(View.GONE);
            root_voice_mask.setVisibility(View.GONE);
            root_banner.setVisibility(View.GONE);
            root_report.setVisibility(View.GONE);
            root_edit_topic.setVisibility(View.GONE);
            moderateSwitch.setVisibility(View.GONE);
            freeChatSwitch.setVisibility(View.GONE);
            interactiveSwitch.setVisibility(View.GONE);
            showUserListSwitch.setVisibility(View.GONE);
            selfVoiceView.setVisibility(View.GONE);
            channelEventView.setVisibility(View.GONE);
            persistentChannelSwitch.setVisibility(View.GONE);
            root_visibility.setVisibility(View.GONE);
            btn_edit_topic.setVisibility(View.GONE);
            chatHistorySwitch.setVisibility(View.GONE);
            ban_list_view.setVisibility(View.GONE);
        }
        if(ChatController.isSuffixN(ChatController.instance.channelName)) {
            root_send_notification.setVisibility(View.GONE);
            view_edit_yt_playlist.setVisibility(View.GONE);
        }
        // These hides apply to every channel and override earlier decisions, including the
        // playlist row shown when enabled and the isSuffixN branch just above. The report row is
        // looked up again by id because root_report exists only inside the isSuffixLmn branch.
        root_send_notification.setVisibility(View.GONE);
        root_copy_link.setVisibility(View.GONE);
        view_edit_yt_playlist.setVisibility(View.GONE);
        rootView.findViewById(R.id.root_report).setVisibility(View.GONE);
        freeChatSwitch.setVisibility(View.GONE);
        interactiveSwitch.setVisibility(View.GONE);
        metaverseCloseButton.setVisibility(View.GONE);
        // The metaverse setup row follows isMuted(); the close button was just hidden, and nothing
        // here shows it again.
        if(((MyActivityController)getActivity()).isMuted()) {
            metaverseSetupView.setVisibility(View.VISIBLE);

        } else {
            metaverseSetupView.setVisibility(View.GONE);
        }
        metaverseSetupButton.setOnClickListener(new ChatSettingsClickListener(this, 17));
        metaverseCloseButton.setOnClickListener(new ChatSettingsClickListener(this, 18));

        // Starts hidden; only the pending invite check below can show it.
        openInviteListView.setVisibility(View.GONE);
        if((ChatController.isSuffixP(ChatController.instance.channelName) || ChatController.isSuffixLmn(ChatController.instance.channelName)) && !ChatController.isSuffixN(ChatController.instance.channelName)) {
            if(ChatController.instance.isLoggedInUser()) {
                ChatController.instance.settings.getRole();
            }
        }
        // Offer the invite list while the last invite for this server and channel is still pending
        if(ChatController.instance.isGroupChannel()) {
            Invite invite = InviteNotifier.lastInvite;
            if(invite != null) {
                String host = invite.host;
                // Host and channel are compared ignoring case, so a host of "ABC" matches an own
                // nick of "abc". A null invite, host or channel keeps the row hidden.
                if(host != null && host.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                    String channel = invite.channel;
                    if(channel != null && channel.equalsIgnoreCase(ChatController.instance.channelName)) {
                        boolean accepted = invite.active;
                        // An invite whose active flag is true keeps the row hidden;
                        // InviteListCallback sets that flag in its default success path.
                        if(!accepted) {
                            openInviteListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // Wired whether or not the row is visible.
        openInviteListButton.setOnClickListener(new ChannelActionClickListener(this, 2));
        return rootView;
    }

    /**
     * Removes any pending refreshRunnable from handler. This is the counterpart of the post in onResume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // Without this removal, a delayed refresh posted in onResume could still run after the
        // fragment is paused.
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posts a single run after 1000 ms, and only when showConnectionInfo is true. Because
        // onPause removes it, a pause and resume cycle drops the old post and queues a fresh one.
        if (this.showConnectionInfo) {
            this.handler.postDelayed(this.refreshRunnable, 1000L);
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so mainHandler binds to the looper
     * of the constructing thread.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    public final UiRefreshTask updateRunnable = new UiRefreshTask(this);

    public boolean isRefreshing = false;

    /**
     * Each call cancels the pending updateRunnable and posts it again 500 ms later, so calls at 0,
     * 200 and 400 ms produce one run at about 900 ms.
     */
    public final void scheduleUpdate() {
        this.mainHandler.removeCallbacks(this.updateRunnable);
        this.mainHandler.postDelayed(this.updateRunnable, 500L);
    }
}
