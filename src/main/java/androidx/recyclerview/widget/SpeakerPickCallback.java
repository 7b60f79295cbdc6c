package androidx.recyclerview.widget;

import android.app.Activity;
import android.content.Intent;

import tv.ip.databinding.OmnibotSettingsBinding;
import tv.ip.my.chat.fragments.DjinniSetupFragment;

/**
 * Result callback of the speaker picker of the Djinni setup (owner is the fragment): the user chosen
 * in MyUserListActivity (extras "nick" and "name") shows as the speaker.
 */
public final class SpeakerPickCallback implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> {
    public final int kind;
    public final Object owner;

    public SpeakerPickCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(androidx.activity.result.ActivityResult result) {
        Intent data = result.getData();
        OmnibotSettingsBinding binding = ((DjinniSetupFragment) this.owner).binding;
        if (result.getResultCode() != Activity.RESULT_OK || data == null || binding == null) {
            return;
        }
        String nick = data.getStringExtra("nick");
        if (nick == null) {
            return;
        }
        String name = data.getStringExtra("name");
        if (name == null || name.isEmpty()) {
            name = nick;
        }
        binding.profileCard.setInitialsImage(nick, name);
        binding.displayNameView.setText(name);
        binding.nickView.setText(nick);
    }
}
