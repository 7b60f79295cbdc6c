package tv.ip.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import tv.ip.my.util.AppImageView;

/**
 * View binding of the Djinni (omnibot) settings layout, as the view-binding generator makes it:
 * one field per view with an id, in the order of the ids. The fragments that use it name some
 * views after their role, so those views are reachable under both names.
 */
public final class OmnibotSettingsBinding implements ViewBinding {
    public final RelativeLayout root;

    public final ImageButton backButton;
    public final AppCompatButton changeSpeakerButton;
    public final AppImageView speakerImage;
    public final AppCompatSpinner languageSpinner;
    public final SwitchCompat enableSwitch;
    public final AppCompatEditText contextField;
    public final AppCompatEditText serverField;
    public final AppCompatTextView speakerNameView;
    public final AppCompatTextView speakerNickView;
    public final LinearLayout contextLayout;
    public final LinearLayout languageLayout;
    public final LinearLayout serverLayout;
    public final LinearLayout speakerLayout;

    /** The switch: its click sets the bot up or shuts it down, by its new state. */
    public final SwitchCompat changeContextButton;
    /** The change-context button: its click sends the context text as the bot's name. */
    public final AppCompatButton confirmButton;
    public final SwitchCompat enabledSwitch;
    public final AppCompatEditText contextInput;
    public final AppCompatEditText botNameInput;
    public final AppCompatEditText setupInput;
    public final AppCompatEditText topicField;
    public final AppCompatTextView displayNameView;
    public final AppCompatTextView nickView;
    public final AppImageView profileCard;
    /** The three panels that show only while the bot is enabled. */
    public final LinearLayout moderationPanel;
    public final LinearLayout welcomePanel;
    public final LinearLayout messagePanel;
    /** The server panel, shown only to enabled accounts. */
    public final LinearLayout advancedPanel;

    public OmnibotSettingsBinding(ImageButton btnBack, AppCompatButton btnChangeContext,
                                  AppCompatButton btnChangeSpeaker, AppImageView imgSpeaker, RelativeLayout rootView,
                                  AppCompatSpinner spinnerChangeLanguage, SwitchCompat switchEnableDjinni,
                                  AppCompatEditText txtContext, AppCompatEditText txtServer,
                                  AppCompatTextView txtSpeakerName, AppCompatTextView txtSpeakerNick,
                                  LinearLayout viewContext, LinearLayout viewLanguage, LinearLayout viewServer,
                                  LinearLayout viewSpeaker) {
        this.root = rootView;
        this.backButton = btnBack;
        this.changeSpeakerButton = btnChangeSpeaker;
        this.speakerImage = imgSpeaker;
        this.languageSpinner = spinnerChangeLanguage;
        this.enableSwitch = switchEnableDjinni;
        this.contextField = txtContext;
        this.serverField = txtServer;
        this.speakerNameView = txtSpeakerName;
        this.speakerNickView = txtSpeakerNick;
        this.contextLayout = viewContext;
        this.languageLayout = viewLanguage;
        this.serverLayout = viewServer;
        this.speakerLayout = viewSpeaker;

        this.changeContextButton = switchEnableDjinni;
        this.confirmButton = btnChangeContext;
        this.enabledSwitch = switchEnableDjinni;
        this.contextInput = txtContext;
        this.botNameInput = txtContext;
        this.setupInput = txtServer;
        this.topicField = txtServer;
        this.displayNameView = txtSpeakerName;
        this.nickView = txtSpeakerNick;
        this.profileCard = imgSpeaker;
        this.moderationPanel = viewContext;
        this.welcomePanel = viewLanguage;
        this.messagePanel = viewSpeaker;
        this.advancedPanel = viewServer;
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }
}
