/*
 * Reads per-channel flags from intent extras. MyDjinni flags are read in onCreate, while the CSM,
 * AV conference and metaverse flags are read and cached on first use. Each flag is combined with
 * settings on chatController before it takes effect. Channel-state updates and user-list refreshes
 * both call applyMyDjinniPrompt, which requests bot setup at most once. setupNavigationTabs adds
 * the recorded-sessions and web tabs, and createTabFragment builds their fragments. quizModel
 * holds a RoomListFragment whose close-chat button follows the room count. Joining and destroying
 * the screen both log analytics events for the channel.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.DjinniSetupFragment;
import tv.ip.my.chat.fragments.RoomAttChannelFragment;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.model.ChatItem;
import tv.ip.my.model.RecordingSession;
import tv.ip.my.model.SpeakerInfo;
import tv.ip.my.util.AnalyticsTracker;

/**
 * Channel screen. It adds recording state, MyDjinni setup, CSM, AV conference and metaverse
 * behaviour to BaseVideoActivity. Flags come from intent extras.
 */
public class ChannelActivity extends BaseVideoActivity {

    /**
     * Set from extras in onCreate; updateMyDjinniFlag also turns it on when the channel has a
     * non-blank omnibot nick.
     */
    public boolean enableMyDjinni;
    /**
     * Stays true until applyMyDjinniPrompt acts once with the user present, then becomes false, so
     * setup is requested at most once.
     */
    public boolean myDjinniInitial;
    public String myDjinniLanguage;
    public String myDjinniContext;
    /**
     * null means the extra has not been read yet; the first getter call caches it.
     */
    public Boolean enableCsm;
    public Boolean enableAvconf;
    public Boolean enableMetaverse;

    {
        enableMyDjinni = false;
        myDjinniInitial = false;
        myDjinniLanguage = "";
        myDjinniContext = "";
        enableCsm = null;
        enableAvconf = null;
        enableMetaverse = null;
    }

    @Override
    public final void onChannelStateUpdate(HashMap state) {
        super.onChannelStateUpdate(state);
        // The omnibot mode may change with any state update, so the prompt check runs again after
        // each one.
        applyMyDjinniPrompt();
    }

    @Override
    public final void setQuizModel(ChatItem model) {
        // Other methods cast this to RoomListFragment, so only such a fragment may be passed.
        this.quizModel = model;
    }

    @Override
    public final void onChannelModeChanged(String channel, String mode) {
        super.onChannelModeChanged(channel, mode);

        // Recording state arrives only in the "csm" channel's mode. While recording, the banner is
        // shown and the controls overlay stays up for 10000 ms.
        if ("csm".equalsIgnoreCase(channel)) {
            RecordingSession session = new RecordingSession(mode);

            if (session.recording) {
                recordingInfoView.setVisibility(View.VISIBLE);
                showControlsOverlay(10000L);
            } else
                recordingInfoView.setVisibility(View.GONE);
        }

        try {
            // Lets an open Djinni setup fragment rerun postInit after any mode change; failures
            // here are ignored.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("DjinniFragment");
            if (fragment instanceof DjinniSetupFragment) {
                ((DjinniSetupFragment) fragment).postInit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onJoinChannelResult(String channel, int status, int messageRef, int flags) {
        super.onJoinChannelResult(channel, status, messageRef, flags);

        // While the controller is not ready, a UI task is posted on the main thread.
        if (!this.chatController.ready) {
            this.runOnUiThread(new androidx.activity.UiRunnable(24, this));
        }

        // Status 0 or 100 counts as joined. Sharing is enabled and recorder info is fetched only
        // for publishers or logged-in users.
        if (status == 0 || status == 100) {
            if (this.chatController.isPublisherStream() || this.chatController.isLoggedInUser()) {
                this.setSharingButtonsEnabled(true);
                this.cloudStreamRecorder.getInfo(new StreamActionListener(this, 0));
            }
        }

        // The join event is logged only when a channel name is known.
        if (channel != null) {
            AnalyticsTracker analytics = this.chatController.getAnalytics();
            Bundle bundle = new Bundle();
            bundle.putString("channel", channel);
            analytics.logEvent(6, bundle);
        }
    }

    @Override
    public final void onReady() {
        super.onReady();

        // Hidden on ready; refreshChatTabVisibility shows the button again once there is more than
        // one room.
        if (this.quizModel != null)
            ((RoomListFragment) this.quizModel).closeChatButton.setVisibility(View.GONE);
    }

    @Override
    public final void refreshToolbarButtons() {
        super.refreshToolbarButtons();

        // Listeners are attached again on every refresh, replacing the earlier ones.
        this.conversationButton2.setOnClickListener(new ChannelClickListener(this, 0));
        this.conversationButton.setOnClickListener(new ChannelClickListener(this, 1));

        if (!this.chatController.settings.isSpecialUser) {
            this.conversationButton.setVisibility(View.VISIBLE);
            this.conversationButton2.setVisibility(View.VISIBLE);
        }

        // This check runs last, so a restricted user ends up with hidden buttons even when the
        // check above made them visible.
        if (this.chatController.settings.isRestricted()) {
            this.conversationButton.setVisibility(View.GONE);
            this.conversationButton2.setVisibility(View.GONE);
        }

        this.chatController.checkVersionState();
    }

    @Override
    public final void setupNavigationTabs() {
        super.setupNavigationTabs();

        // The recorded-sessions tab needs both CSM enabled and a buildable room URL.
        if (isCsmEnabled()) {
            String csmRoomUrl = chatController.settings.buildCsmRoomUrl(getChannelName());
            if (csmRoomUrl != null) {
                tabBar.addTab(7, 1, R.drawable.ic_baseline_video_library_24, getString(R.string.recorded_sessions), new ChannelCallbackListener(this, 0));
            }
        }

        if (chatController.settings.hasWebViewUrl()) {
            tabBar.addTab(4, 1, chatController.settings.getDrawableId(R.drawable.ic_outros_off, this, "ic_outros_off"), chatController.settings.getStringByName(this, getString(R.string.others), "others"), new ChannelCallbackListener(this, 1));
        }
    }

    @Override
    public final boolean shouldEnableMetaverse() {
        boolean shouldEnableMetaverse = false;

        // Checks run in a fixed order. A fixed channel never enables the metaverse. An invite for
        // this channel comes next: its host gets Metaverse.busy and any other user gets false.
        // Only then do the extra, the global switch and login decide.
        if (Metaverse.isFixedChannel(getChannelName())) {
            return false;
        }

        Invite invite = InviteNotifier.lastInvite;

        if (invite != null && getChannelName().equalsIgnoreCase(invite.channel)) {
            if (chatController.getOwnNick().equalsIgnoreCase(invite.host)) {
                return Metaverse.busy;
            } else {
                return false;
            }
        }

        // With no extras the field stays null and is read again on the next call;
        // Boolean.TRUE.equals treats null as false.
        if (this.enableMetaverse == null) {
            Bundle extras = this.getIntent().getExtras();

            if (extras != null)
                this.enableMetaverse = extras.getBoolean("ENABLE_METAVERSE", false);
        }

        if (Boolean.TRUE.equals(this.enableMetaverse) && Metaverse.enabled && this.chatController.isLoggedInUser()) {
            shouldEnableMetaverse = true;
        }

        return shouldEnableMetaverse;
    }

    @Override
    public final void refreshChatTabVisibility() {
        super.refreshChatTabVisibility();
        if (quizModel != null) {
            RoomListFragment fragment = (RoomListFragment) quizModel;
            // For example, 2 rooms make the button visible and 1 room hides it.
            int size = fragment.rooms.size();
            fragment.closeChatButton.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final String getChannelName() {
        // chatController.username wins over the EXTRA_CHANNEL extra; the result is null only when
        // both are missing.
        String channelName = this.chatController.username;

        if (channelName != null)
            return channelName;

        Bundle extras = this.getIntent().getExtras();

        if (extras != null)
            channelName = extras.getString("EXTRA_CHANNEL");

        return channelName;
    }

    @Override
    public final boolean isCsmEnabled() {
        boolean result;

        if (this.enableCsm == null) {
            Bundle extras = this.getIntent().getExtras();

            if (extras != null)
                this.enableCsm = extras.getBoolean("ENABLE_CSM", false);
        }

        // The intent extra and the channel setting must both be true.
        result = Boolean.TRUE.equals(this.enableCsm) && this.chatController.settings.csmChannelEnabled;

        return result;
    }

    @Override
    public final boolean isAvconfEnabled() {
        boolean result;

        if (this.enableAvconf == null) {
            Bundle extras = this.getIntent().getExtras();

            if (extras != null)
                this.enableAvconf = extras.getBoolean("ENABLE_AVCONF", true);

            if (this.chatController.isGroupChannel())
                this.enableAvconf = true;

            this.enableAvconf = true;
        }

        // enableAvconf is non-null at this point, so unboxing cannot throw.
        result = this.enableAvconf && this.chatController.settings.avconfChannelEnabled;

        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            enableMyDjinni = extras.getBoolean("ENABLE_MY_DJINNI", false);
            myDjinniInitial = extras.getBoolean("MY_DJINNI_INITIAL", false);
            myDjinniLanguage = extras.getString("MY_DJINNI_LANGUAGE", "");
            myDjinniContext = extras.getString("MY_DJINNI_CONTEXT", "");
            // The extras are copied into omnibotConfig, so the bot uses the requested language and
            // context name.
            chatController.omnibotConfig.language = myDjinniLanguage;
            chatController.omnibotConfig.botName = myDjinniContext;

            String.format(Locale.US,
                    "enableMyDjinni: %b, myDjinniInitial: %b," +
                            " myDjinniLanguage: %s, myDjinniContext: %s",
                    enableMyDjinni, myDjinniInitial, myDjinniLanguage, myDjinniContext
            );
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Only in server mode 3 and when not muted is the session updated and refreshed on
        // leaving.
        if (chatController.settings.serverMode == 3 && !chatController.muted) {
            chatController.updateSession();
            chatController.refreshOnUiThread();
        }

        // The duration is logged in whole seconds; for example, 95500 ms is logged as 95.
        long duration = System.currentTimeMillis() - this.startTime;
        AnalyticsTracker analytics = this.chatController.getAnalytics();
        String channel = this.chatController.username;
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        bundle.putLong("duration", duration / 1000L);
        analytics.logEvent(5, bundle);
    }

    @Override
    public final boolean updateMyDjinniFlag() {
        // Only evaluated while the flag is false; once true it stays true. For example, the nick "
        // bot" turns it on and a nick of only spaces does not.
        if (!enableMyDjinni) {
            SpeakerInfo omnibotInfo = new SpeakerInfo(this.chatController.channelModes.getValue("omnibot"));
            String botNick = omnibotInfo.botNick;
            boolean isNotBlank = false;

            // Walks the nick by code point rather than by char, so whitespace outside the basic
            // range is judged correctly.
            for (int i = 0, length = botNick.length(); i < length; i += Character.charCount(Character.codePointAt(botNick, i))) {
                int c = Character.codePointAt(botNick, i);

                if (!Character.isWhitespace(c)) {
                    isNotBlank = true;
                    break;
                }
            }
            enableMyDjinni = isNotBlank;
        }
        return enableMyDjinni;
    }

    @Override
    public final Fragment createTabFragment(int tabType) {
        Fragment result;

        switch (tabType) {
            case 0:
                throw null;

            case 5: {
                // A null URL is replaced by an empty string before the fragment is built.
                String url = chatController.settings.webViewUrl;
                if (url == null) url = "";
                result = WebViewFragment.newInstance(url, true, true, true, true, true, null, 4, false, false, false, false, false);
                break;
            }

            case 8: {
                String url = chatController.settings.buildCsmRoomUrl(getChannelName());
                result = WebViewFragment.newInstance(url, false, false, false, true, true, null, 7, false, false, false, false, false);
                break;
            }

            case 6: {
                // Tab type 6 gets its own fragment; any unlisted type falls through to the base
                // class.
                result = new RoomAttChannelFragment();
                break;
            }

            default:
                result = super.createTabFragment(tabType);
        }

        return result;
    }

    @Override
    public final void refreshUserList(ArrayList users) {
        super.refreshUserList(users);

        applyMyDjinniPrompt();
    }

    public final void applyMyDjinniPrompt() {
        // Needs the initial flag, MyDjinni enabled and a login. If the user is not yet in the
        // list, nothing changes, and the next state or user-list refresh tries again.
        if (myDjinniInitial && enableMyDjinni && chatController.isLoggedInUser()) {
            if (chatController.hasEntry(chatController.getOwnNick(), false)) {
                SpeakerInfo omnibotInfo = new SpeakerInfo(ChatController.instance.channelModes.getValue("omnibot"));
                String botNick = omnibotInfo.botNick;
                boolean isNotBlank = false;

                // Unlike updateMyDjinniFlag, this path treats a null nick as blank.
                if (botNick != null) {
                    for (int i = 0, length = botNick.length(); i < length; i += Character.charCount(Character.codePointAt(botNick, i))) {
                        int c = Character.codePointAt(botNick, i);

                        if (!Character.isWhitespace(c)) {
                            isNotBlank = true;
                            break;
                        }
                    }
                }

                // An empty setup request is sent only when no bot nick is set, and the initial
                // flag is cleared either way.
                if (!isNotBlank) {
                    chatController.omnibotConfig.requestSetup("");
                }
                myDjinniInitial = false;
            }
        }
    }
}
