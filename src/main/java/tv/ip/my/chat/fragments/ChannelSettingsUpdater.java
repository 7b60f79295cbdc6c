/*
 * Fills the bot settings screen of a DjinniSetupFragment from the global ChatController, or clears
 * the fragment's pendingFlag, depending on mode. Mode 0 reads the "omnibot" channel mode into a
 * SpeakerInfo and turns the switch and panels on or off. It fills the profile card, names,
 * language spinner and bot name, and shows the advanced panel only to accounts with realm edit
 * rights. It also posts a mode-1 copy of itself on the spinner, which clears pendingFlag 500 ms
 * later. So pendingFlag stays true from the programmatic spinner selection until that delayed run.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import tv.ip.databinding.OmnibotSettingsBinding;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.DjinniLanguage;
import tv.ip.my.controller.OmnibotConfig;
import tv.ip.my.model.SpeakerInfo;

public final class ChannelSettingsUpdater implements Runnable {

    /**
     * Mode 0 runs the full refresh. Any other value only clears pendingFlag.
     */
    public final int mode;
    public final DjinniSetupFragment fragment;

    public ChannelSettingsUpdater(DjinniSetupFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final DjinniSetupFragment fragment = this.fragment;
                SpeakerInfo djinniSpeaker = new SpeakerInfo(ChatController.instance.channelModes.getValue("omnibot"));
                final ChatController chatController = ChatController.instance;
                // The bot counts as enabled only when its nick is non-blank and hasEntry reports
                // it with the false argument.
                final boolean hasEntry = chatController.hasEntry(djinniSpeaker.botNick, false);
                // When the bot is off, the switch is unchecked, the moderation, welcome and
                // message panels are hidden, and the topic is editable. When it is on, all of this
                // is reversed and the topic field is locked.
                if (StringsKt.isBlank(djinniSpeaker.botNick) || !hasEntry) {
                    OmnibotSettingsBinding omnibotSettingsBinding9 = fragment.binding;
                    omnibotSettingsBinding9.enabledSwitch.setChecked(false);
                    OmnibotSettingsBinding omnibotSettingsBinding10 = fragment.binding;
                    omnibotSettingsBinding10.moderationPanel.setVisibility(View.GONE);
                    OmnibotSettingsBinding omnibotSettingsBinding11 = fragment.binding;
                    omnibotSettingsBinding11.welcomePanel.setVisibility(View.GONE);
                    OmnibotSettingsBinding omnibotSettingsBinding12 = fragment.binding;
                    omnibotSettingsBinding12.messagePanel.setVisibility(View.GONE);
                    OmnibotSettingsBinding omnibotSettingsBinding13 = fragment.binding;
                    omnibotSettingsBinding13.topicField.setEnabled(true);
                } else {
                    OmnibotSettingsBinding omnibotSettingsBinding14 = fragment.binding;
                    omnibotSettingsBinding14.enabledSwitch.setChecked(true);
                    OmnibotSettingsBinding omnibotSettingsBinding15 = fragment.binding;
                    omnibotSettingsBinding15.moderationPanel.setVisibility(View.VISIBLE);
                    OmnibotSettingsBinding omnibotSettingsBinding16 = fragment.binding;
                    omnibotSettingsBinding16.welcomePanel.setVisibility(View.VISIBLE);
                    OmnibotSettingsBinding omnibotSettingsBinding17 = fragment.binding;
                    omnibotSettingsBinding17.messagePanel.setVisibility(View.VISIBLE);
                    OmnibotSettingsBinding omnibotSettingsBinding18 = fragment.binding;
                    omnibotSettingsBinding18.topicField.setEnabled(false);
                }
                final ChatController chatController2 = ChatController.instance;
                // getClass() throws NullPointerException if omnibotConfig is null, even though the
                // methods called next are static.
                chatController2.omnibotConfig.getClass();
                final String omnibotXNickOrDefault = OmnibotConfig.getNickOrDefault();
                final ChatController chatController3 = ChatController.instance;
                chatController3.omnibotConfig.getClass();
                final String omnibotXDisplayName = OmnibotConfig.resolveDisplayName();
                OmnibotSettingsBinding omnibotSettingsBinding19 = fragment.binding;
                omnibotSettingsBinding19.profileCard.setInitialsImage(omnibotXNickOrDefault, omnibotXDisplayName);
                OmnibotSettingsBinding omnibotSettingsBinding20 = fragment.binding;
                omnibotSettingsBinding20.displayNameView.setText(omnibotXDisplayName);
                OmnibotSettingsBinding omnibotSettingsBinding21 = fragment.binding;
                omnibotSettingsBinding21.nickView.setText(omnibotXNickOrDefault);
                final ChatController chatController4 = ChatController.instance;
                final String resolveLanguage = chatController4.omnibotConfig.resolveLanguage();
                // Set before setSelection, and cleared only by the delayed mode-1 run posted
                // below.
                fragment.pendingFlag = true;
                OmnibotSettingsBinding omnibotSettingsBinding22 = fragment.binding;
                List languages = OmnibotConfig.LANGUAGES;
                Iterator it = languages.iterator();
                Object language;
                // Linear search for the first language whose code equals the resolved one.
                // Objects.equals lets a null code or null resolved value compare without throwing.
                // With codes [A, B] and resolved B, the loop stops at the second entry and indexOf
                // gives 1.
                do {
                    if (!it.hasNext()) {
                        language = null;
                        break;
                    }
                    language = it.next();
                } while (!Objects.equals(((DjinniLanguage) language).code, resolveLanguage));
                // With no match, language is null, so indexOf gives -1 and that value goes to
                // setSelection.
                final int index = languages.indexOf(language);
                omnibotSettingsBinding22.languageSpinner.setSelection(index);
                OmnibotSettingsBinding omnibotSettingsBinding23 = fragment.binding;
                // Runs this same class in mode 1 on the spinner's message queue after 500 ms. It
                // only resets pendingFlag.
                omnibotSettingsBinding23.languageSpinner.postDelayed(new ChannelSettingsUpdater(fragment, 1), 500L);
                OmnibotSettingsBinding omnibotSettingsBinding24 = fragment.binding;
                final ChatController chatController5 = ChatController.instance;
                final OmnibotConfig omnibotConfig5 = chatController5.omnibotConfig;
                // A blank bot name is shown as an empty field rather than as its whitespace.
                omnibotSettingsBinding24.botNameInput.setText(!StringsKt.isBlank(omnibotConfig5.botName) ? omnibotConfig5.botName : "");
                final ChatController chatController6 = ChatController.instance;
                // The advanced panel and the channel topic text are set only for accounts with
                // realm edit rights. Otherwise the panel is hidden and topicField's text is left
                // as it was.
                if (chatController6.settings.getAccount().hasRealmEditRights()) {
                    OmnibotSettingsBinding omnibotSettingsBinding25 = fragment.binding;
                    omnibotSettingsBinding25.advancedPanel.setVisibility(View.VISIBLE);
                    OmnibotSettingsBinding omnibotSettingsBinding26 = fragment.binding;
                    final ChatController chatController7 = ChatController.instance;
                    chatController7.omnibotConfig.getClass();
                    final String channelTopic = OmnibotConfig.getChannelTopic();
                    omnibotSettingsBinding26.topicField.setText(channelTopic);
                } else {
                    OmnibotSettingsBinding omnibotSettingsBinding27 = fragment.binding;
                    omnibotSettingsBinding27.advancedPanel.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                final DjinniSetupFragment fragment2 = this.fragment;
                // Mode-1 path, reached through the delayed post from mode 0.
                fragment2.pendingFlag = false;
                break;
            }
        }
    }
}
