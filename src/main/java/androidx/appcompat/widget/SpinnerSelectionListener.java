package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import tv.ip.my.chat.fragments.DjinniSetupFragment;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.DjinniLanguage;
import tv.ip.my.controller.OmnibotConfig;

import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.ProfileActivity;

/**
 * Selection listener of a spinner; the kind picks the screen in owner. 2, 3: the gender spinner
 * of registration and profile, whose last entry (3, "custom") shows the free text field. 5: the
 * language of the Djinni setup.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object owner;

    public SpinnerSelectionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        EditText genderInput;
        switch (this.kind) {
            case 5: {
                // The Djinni language: a choice of the user (not the one set while the screen
                // fills in, under pendingFlag) becomes the language of the bot.
                if (((DjinniSetupFragment) this.owner).pendingFlag || position < 0 || position >= OmnibotConfig.LANGUAGES.size()) {
                    return;
                }
                ChatController.instance.omnibotConfig.language = ((DjinniLanguage) OmnibotConfig.LANGUAGES.get(position)).code;
                return;
            }
            case 2:
                genderInput = ((MyRegistrationActivity) this.owner).genderInput;
                break;
            case 3:
                genderInput = ((ProfileActivity) this.owner).genderEdit;
                break;
            default:
                return;
        }
        if (genderInput != null) {
            genderInput.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
