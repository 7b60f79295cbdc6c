/*
 * Turns taps on the channel options screen into actions, with the integer action fixed at
 * construction picking the branch in onClick. Most branches hand off to the hosting activity
 * through IMyActivityController. Cases 8 to 13 read a switch on the fragment and send a plus or
 * minus channel mode through the shared ChatController.instance. Case 14 counts repeated taps in
 * fragment.mode to toggle a statistics panel, case 15 applies a buffer value, case 16 confirms
 * ending a transmission, and case 19 dumps the current channel modes as text. The listener holds
 * no state of its own: counters, switches and toasts are read and written on the fragment.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import tv.ip.box.R;
import tv.ip.my.activities.IMyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatState;
import tv.ip.my.util.ChannelMode;

/**
 * Actions 0 to 24 each have a case, and any other value falls to the default branch, which shows
 * the labs confirmation dialog.
 */
public final class ChatSettingsClickListener implements View.OnClickListener {
    /**
     * Branch selector, fixed for the life of the listener, so a control that needs a different
     * behaviour needs its own instance.
     */
    public final int action;
    /**
     * Source of every view, switch and flag the branches read, and of the activity they call. The
     * activity is fetched at tap time, so calls go to whatever the fragment is attached to at that
     * moment.
     */
    public final ChannelOptionsFragment fragment;

    public ChatSettingsClickListener(final ChannelOptionsFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // Local aliases for the six modes that switches can toggle; cases 8 to 13 use them to
        // build the mode string, and case 19 prints them as labels.
        final ChannelMode freeChatMode = ChannelMode.FREECHAT;
        final ChannelMode interactiveMode = ChannelMode.INTERACTIVE;
        final ChannelMode chatLogMode = ChannelMode.CHATLOG;
        final ChannelMode showUserListMode = ChannelMode.SHOWUSERLIST;
        final ChannelMode moderatedMode = ChannelMode.MODERATED;
        final ChannelMode persistentMode = ChannelMode.PERSISTENT;

        switch(action) {
            // Cases 0 to 7 and 24 wrap the activity call in a catch-all. A detached fragment (null
            // activity, so NullPointerException on the call) or a host that is not an
            // IMyActivityController (ClassCastException) turns the tap into a no-op instead of a
            // crash.
            case 0:
                try {
                    ((IMyActivityController) fragment.getActivity()).openChannelSettings();
                } catch(final Exception e) {

                }
                return;
            case 1:
                try {
                    ((IMyActivityController) fragment.getActivity()).openOperatorsList();
                } catch(final Exception e) {

                }
                return;
            case 2:
                try {
                    ((IMyActivityController) fragment.getActivity()).openBannedUsers();
                } catch(final Exception e) {

                }
                return;
            case 3:
                try {
                    ((IMyActivityController) fragment.getActivity()).exitStreamerArea();
                } catch(final Exception e) {

                }
                return;
            case 4:
                try {
                    ((IMyActivityController) fragment.getActivity()).openVoiceUsers();
                } catch(final Exception e) {

                }
                return;
            case 5:
                try {
                    ((IMyActivityController) fragment.getActivity()).openChannelKey();
                } catch(final Exception e) {

                }
                return;
            case 6:
                try {
                    ((IMyActivityController) fragment.getActivity()).openBitrateSettings();
                } catch(final Exception e) {

                }
                return;

            case 7:
                try {
                    ((IMyActivityController) fragment.getActivity()).sendStreamerMessage();
                } catch(final Exception e) {

                }
                return;

            // Cases 8 to 13 share one shape. A CompoundButton toggles before its click listener
            // runs, so isChecked already gives the new state. Checked sends the mode's plus symbol
            // and unchecked its minus symbol, always with the current username and an empty third
            // argument. Example: checking the persistent switch sends getPlusSymbol(PERSISTENT).
            case 8:
                ChatController chat;
                String chatMode;
                final String symbol2;

                // Both branches pick the same controller and username; only the mode symbol
                // depends on the switch.
                if(fragment.persistentChannelSwitch.isChecked()) {
                    chat = ChatController.instance;
                    chatMode = ChannelMode.getPlusSymbol(persistentMode);
                    symbol2 = ChatController.instance.username;
                } else {
                    chat = ChatController.instance;
                    chatMode = ChannelMode.getMinusSymbol(persistentMode);
                    symbol2 = ChatController.instance.username;
                }
                chat.setChannelMode(chatMode, symbol2, "");
                return;

            // Same pattern as case 8, driven by chatHistorySwitch and the chat log mode.
            case 9:
                ChatController c;
                String str;
                final String symbol3;

                if(fragment.chatHistorySwitch.isChecked()) {
                    c = ChatController.instance;
                    str = ChannelMode.getPlusSymbol(chatLogMode);
                    symbol3 = ChatController.instance.username;
                } else {
                    c = ChatController.instance;
                    str = ChannelMode.getMinusSymbol(chatLogMode);
                    symbol3 = ChatController.instance.username;
                }
                c.setChannelMode(str, symbol3, "");
                return;
            // Same pattern as case 8, driven by moderateSwitch and the moderated mode.
            case 10:
                ChatController c2;
                String s;
                final String symbol4;

                if(fragment.moderateSwitch.isChecked()) {
                    c2 = ChatController.instance;
                    s = ChannelMode.getPlusSymbol(moderatedMode);
                    symbol4 = ChatController.instance.username;
                } else {
                    c2 = ChatController.instance;
                    s = ChannelMode.getMinusSymbol(moderatedMode);
                    symbol4 = ChatController.instance.username;
                }
                c2.setChannelMode(s, symbol4, "");
                return;
            // Same pattern as case 8, driven by freeChatSwitch and the free chat mode.
            case 11:
                ChatController c3;
                String s2;
                final String symbol5;

                if(fragment.freeChatSwitch.isChecked()) {
                    c3 = ChatController.instance;
                    s2 = ChannelMode.getPlusSymbol(freeChatMode);
                    symbol5 = ChatController.instance.username;
                } else {
                    c3 = ChatController.instance;
                    s2 = ChannelMode.getMinusSymbol(freeChatMode);
                    symbol5 = ChatController.instance.username;
                }
                c3.setChannelMode(s2, symbol5, "");
                return;
            // Same pattern as case 8, driven by interactiveSwitch and the interactive mode.
            case 12:
                ChatController c4;
                String s3;
                final String symbol6;

                if(fragment.interactiveSwitch.isChecked()) {
                    c4 = ChatController.instance;
                    s3 = ChannelMode.getPlusSymbol(interactiveMode);
                    symbol6 = ChatController.instance.username;
                } else {
                    c4 = ChatController.instance;
                    s3 = ChannelMode.getMinusSymbol(interactiveMode);
                    symbol6 = ChatController.instance.username;
                }
                c4.setChannelMode(s3, symbol6, "");
                return;
            // Same pattern as case 8, driven by showUserListSwitch and the show user list mode.
            case 13:
                ChatController c5;
                String s4;
                final String symbol7;

                if(fragment.showUserListSwitch.isChecked()) {
                    c5 = ChatController.instance;
                    s4 = ChannelMode.getPlusSymbol(showUserListMode);
                    symbol7 = ChatController.instance.username;
                } else {
                    c5 = ChatController.instance;
                    s4 = ChannelMode.getMinusSymbol(showUserListMode);
                    symbol7 = ChatController.instance.username;
                }
                c5.setChannelMode(s4, symbol7, "");
                return;
            case 14:
                // Ten taps within the timeout toggle the connection statistics view.
                String toastText;
                String valueOf;
                String valueOf2;
                String s5;
                String s6;
                // The first tap of a sequence schedules fragment.pollRunnable five seconds out. A
                // completed sequence removes it again at the end of this case.
                if(fragment.mode == 0) {
                    fragment.uiHandler.postDelayed(fragment.pollRunnable, 5000L);
                }
                ++fragment.mode;
                // Taps one to four give no feedback; from the fifth tap on, a toast shows how many
                // remain. Example: at mode 5, 10 - 5 = 5, so both plural suffixes are used and the
                // text reads "Faltam 5 cliques para ...". At mode 9 the remainder is 1 and both
                // suffixes are empty.
                if(fragment.mode >= 5) {
                    if(fragment.showConnectionInfo) {
                        s5 = "Desabilitada";
                        s6 = "ocultar";
                    } else {
                        s6 = "exibir";
                        s5 = "Habilitada";
                    }
                    final int mode = fragment.mode;
                    String s7;
                    if(10 - mode == 1) {
                        s7 = "";
                    } else {
                        s7 = "s";
                    }
                    // The verb in the countdown follows the current value of showConnectionInfo.
                    if(!fragment.showConnectionInfo) {
                        valueOf = s6;
                    } else {
                        valueOf = "ocultar";
                    }
                    if(10 - mode == 1) {
                        valueOf2 = "";
                    } else {
                        valueOf2 = "m";
                    }
                    toastText = "Falta" + valueOf2 + " " + (10 - fragment.mode) + " clique" + s7 + " para " + valueOf + " estatisticas.";
                    // On the tenth tap the countdown text is replaced by s5, which names the state
                    // the panel is about to enter.
                    if(fragment.mode >= 10) {
                        toastText = s5 + " tela de estat\u00edsticas.";
                    }
                    // From the sixth tap on, fragment.toast holds the toast shown on the previous
                    // tap, so it is cancelled before the new one replaces it. On the fifth tap
                    // this sequence has shown no toast yet.
                    if(fragment.mode > 5) {
                        fragment.toast.cancel();
                    }
                    (fragment.toast = Toast.makeText(fragment.getContext(), toastText, Toast.LENGTH_SHORT)).show();
                }
                // The tenth tap flips the panel. Hiding it removes refreshRunnable from
                // fragment.handler, and showing it schedules refreshRunnable one second out. The
                // counter then returns to 0 so the next tap starts a new sequence. The activity is
                // told the new visibility, with failures ignored, and the pending pollRunnable is
                // removed.
                if(fragment.mode >= 10) {
                    if(fragment.showConnectionInfo) {
                        fragment.connectionInfoContainer.setVisibility(View.GONE);
                        fragment.showConnectionInfo = false;
                        fragment.handler.removeCallbacks(fragment.refreshRunnable);
                    } else {
                        fragment.connectionInfoContainer.setVisibility(View.VISIBLE);
                        fragment.showConnectionInfo = true;
                        fragment.handler.postDelayed(fragment.refreshRunnable, 1000L);
                    }
                    fragment.mode = 0;
                    try {
                        ((IMyActivityController) fragment.getActivity()).setStatisticsVisible(fragment.showConnectionInfo);
                    } catch(final Exception e2) {
                    }
                    fragment.uiHandler.removeCallbacks(fragment.pollRunnable);
                }
                return;
            case 15:
                // Empty or non-numeric text makes parseInt throw NumberFormatException, which is
                // caught here, so the tap does nothing. Writing the parsed value back normalises
                // the field, so "007" becomes "7".
                final int parseInt;
                try {
                    parseInt = Integer.parseInt(String.valueOf(fragment.bufferTimeEdit.getText()));
                } catch(final NumberFormatException e) {
                    return;
                }
                // Stored on the shared controller's settings. Any text that parses as an int is
                // accepted, including zero and negative values.
                ChatController.instance.settings.messagesPerDay = parseInt;
                fragment.bufferTimeEdit.setText(String.valueOf(parseInt));
                // The keyboard is hidden through the focused view's window token. With no focused
                // view there is nothing to hide, so the step is skipped.
                final View currentFocus = fragment.getActivity().getCurrentFocus();
                if(currentFocus != null) {
                    ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                Toast.makeText(fragment.getContext(), "Alterando tamanho de buffer. Aguarde uns instantes.", Toast.LENGTH_LONG).show();
                return;
            case 16:
                // The confirmation dialog appears only when a stream is active or the user is
                // logged in, and in addition channelModes.starred is false and
                // ChatController.isSuffixLmn rejects the username. Every other combination ends
                // the transmission at once with false. The dialog's buttons get
                // ClearPasswordListener with 1 for yes and 0 for cancel, so any follow-up happens
                // there.
                if(ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser()) {
                    final ChatController chatController = ChatController.instance;
                    if(!(chatController.channelModes.starred) && !(ChatController.isSuffixLmn(chatController.username))) {
                        new AlertDialog.Builder(fragment.getContext()).setTitle("Encerrar transmiss\u00e3o").setMessage("Todos os usu\u00e1rios ser\u00e3o expulsos do canal e todo o hist\u00f3rico do chat ser\u00e1 exclu\u00eddo. Confirma?").setPositiveButton("Sim", new ClearPasswordListener(this, 1)).setNegativeButton("Cancelar", new ClearPasswordListener(this, 0)).create().show();
                        return;
                    }
                }
                ((IMyActivityController) fragment.getActivity()).endTransmission(false);
                return;
            // Cases 17, 18, 20, 21 and 23 call the activity without a try block, so a detached
            // fragment or a host that is not an IMyActivityController throws here.
            case 17:
                ((IMyActivityController) fragment.getActivity()).openPlaylist();
                return;
            case 18:
                ((IMyActivityController) fragment.getActivity()).openNotificationSettings();
                return;
            case 19:
                // Builds a multi-line dump of the current ChatState. Each entry shows the related
                // ChannelMode in brackets, a label and the field's value, and lists print through
                // toString.
                final TextView channelModesText = fragment.channelModesText;
                final ChatState channelModes = ChatController.instance.channelModes;
                final String key = channelModes.key;
                String concat;
                // A null key is replaced with "" because String.concat throws NullPointerException
                // on a null argument. Every other value goes through string +, which prints null
                // as "null".
                if(key != null) {
                    concat = key;
                }
                else {
                    concat = "";
                }
                channelModesText.setText("".concat("\n\nchannel: ".concat(concat))
                        .concat("\n\n[" + ChannelMode.CHANOP + "] opUsers: " + channelModes.ids.toString())
                        .concat("\n\n[" + ChannelMode.LOGGER + "] chatOpUsers: " + channelModes.tags.toString())
                        .concat("\n\n[" + ChannelMode.VOICE + "] voiceUsers: " + channelModes.mentions.toString())
                        .concat("\n\n[" + ChannelMode.OWNER + "] owner: " + channelModes.title)
                        .concat("\n\n[" + ChannelMode.MOBILE + "] mobileEnabled: " + channelModes.dirty)
                        .concat("\n\n[" + ChannelMode.KEY + "] keyEnabled: " + channelModes.hasSubtitle)
                        .concat("\n[" + ChannelMode.KEY + "] keyValue: " + channelModes.subtitle)
                        .concat("\n\n[" + ChannelMode.SECRET + "] secretEnabled: " + channelModes.expanded)
                        .concat("\n\n[" + ChannelMode.AUDIOONLY + "] audioOnlyEnabled: " + channelModes.hidden)
                        .concat("\n\n[" + ChannelMode.AUTOVOICE + "] autoVoiceEnabled: " + channelModes.locked)
                        .concat("\n\n[" + persistentMode + "] persistentEnabled: " + channelModes.starred)
                        .concat("\n\n[" + moderatedMode + "] moderatedEnabled: " + channelModes.pending)
                        .concat("\n\n[" + ChannelMode.TEXTONLY + "] textOnlyEnabled: " + channelModes.closed)
                        .concat("\n\n[" + ChannelMode.SELFVOICE + "] selfVoiceEnabled: " + channelModes.hasDelay)
                        .concat("\n[" + ChannelMode.SELFVOICE + "] selfVoiceValue: " + channelModes.delay)
                        .concat("\n\n[" + ChannelMode.VOICERX + "] voiceRxEnabled: " + channelModes.scrolled)
                        .concat("\n\n[" + showUserListMode + "] showUserList: " + channelModes.highlighted)
                        .concat("\n\n[" + chatLogMode + "] chatHistoryEnabled: " + channelModes.alerted)
                        .concat("\n\n[" + ChannelMode.MULTIVOICE + "] multiVoiceEnabled: " + channelModes.forced)
                        .concat("\n\n[" + ChannelMode.VOICELIMIT + "] voiceLimitEnabled: " + channelModes.hasLimit)
                        .concat("\n[" + ChannelMode.VOICELIMIT + "] voiceLimitValue: " + channelModes.limit)
                        .concat("\n\n[" + ChannelMode.MEDIAVOICERX + "] mediaVoiceRxEnabled: " + channelModes.archived)
                        .concat("\n\n[" + interactiveMode + "] interactiveEnabled: " + channelModes.loading)
                        .concat("\n\n[" + freeChatMode + "] freeChatEnabled: " + channelModes.visible)
                        .concat("\n\n[" + ChannelMode.CLOSURE + "] closureEnabled: " + channelModes.selected)
                        .concat("\n\n[" + ChannelMode.CHANNELBITRATE + "] channelBitrate: " + channelModes.index)
                        .concat("\n[" + ChannelMode.BITRATE + "] userTxBitrate: " + channelModes.total)
                        .concat("\n\n[" + ChannelMode.COMMERCE + "] playlist: " + channelModes.hasLabel)
                        .concat("\n[" + ChannelMode.COMMERCE + "] playlistData: " + channelModes.label)
                        .concat("\n\nnotificationEnabled: " + channelModes.ready)
                        .concat("\nnotificationPeriod: " + channelModes.rank)
                        .concat("\n\ntribuneEnabled: " + channelModes.checked)
                        .concat("\ntribuneDuration: " + channelModes.level));
                return;
            case 20:
                ((IMyActivityController) fragment.getActivity()).shareChannel();
                return;
            case 21:
                ((IMyActivityController) fragment.getActivity()).requestTribune();
                return;
            case 22:
                // Turning the switch off disables the tribune, and turning it on asks the activity
                // to request one. In both cases the switch itself is then reset to unchecked.
                if(!(fragment.selfCollaborationSwitch.isChecked())) {
                    ChatController.instance.disableTribune();
                } else {
                    ((IMyActivityController) fragment.getActivity()).requestTribune();
                }
                fragment.selfCollaborationSwitch.setChecked(false);
                return;
            case 23:
                ((IMyActivityController) fragment.getActivity()).openChannelPhoto();
                return;
            case 24:
                // Same guarded pattern as cases 0 to 7.
                try {
                    ((IMyActivityController) fragment.getActivity()).closeChannelOptions(false);
                } catch(final Exception e3) {

                }
                return;
            // Any action outside 0 to 24 lands here. LabsDialogClickListener gets 1 for the yes
            // button and 0 for cancel.
            default:
                new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.btn_labs).setMessage(R.string.advanced_options_alert_message).setPositiveButton(R.string.yes, new LabsDialogClickListener(this, 1)).setNegativeButton(R.string.cancel, new LabsDialogClickListener(this, 0)).create().show();
                return;
        }
    }
}
