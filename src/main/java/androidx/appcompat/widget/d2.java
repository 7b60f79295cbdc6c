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
 * Selection listener of a spinner; the kind in a picks the screen in b. 2, 3: the gender spinner
 * of registration and profile, whose last entry (3, "custom") shows the free text field. 5: the
 * language of the Djinni setup.
 */
public final class d2 implements AdapterView.OnItemSelectedListener {
    public final int a;
    public final Object b;

    public d2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        EditText genderInput;
        switch (this.a) {
            case 5: {
                // The Djinni language: a choice of the user (not the one set while the screen
                // fills in, under pendingFlag) becomes the language of the bot.
                if (((DjinniSetupFragment) this.b).pendingFlag || position < 0 || position >= OmnibotConfig.LANGUAGES.size()) {
                    return;
                }
                ChatController.instance.omnibotConfig.language = ((DjinniLanguage) OmnibotConfig.LANGUAGES.get(position)).code;
                return;
            }
            case 2:
                genderInput = ((MyRegistrationActivity) this.b).genderInput;
                break;
            case 3:
                genderInput = ((ProfileActivity) this.b).genderEdit;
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
