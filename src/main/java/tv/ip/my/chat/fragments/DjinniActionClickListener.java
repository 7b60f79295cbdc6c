/*
 * Handles clicks on the Djinni setup screen, with one action code per button. Code 0 pops the
 * fragment back stack, 1 sets up or shuts down the bot depending on the enable switch, and 2 opens
 * the user chooser. The default branch stores a new bot name taken from the context input. Every
 * action reads shared state from the ChatController singleton, and code 1 and the default branch
 * report the outcome with a short toast chosen from success or failure string resources.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.databinding.OmnibotSettingsBinding;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.OmnibotConfig;

public final class DjinniActionClickListener implements View.OnClickListener {
    public final int action;
    public final DjinniSetupFragment fragment;

    public DjinniActionClickListener(DjinniSetupFragment djinniSetupFragment, int action) {
        this.action = action;
        this.fragment = djinniSetupFragment;
    }

    @Override
    public final void onClick(View view) {
        int messageRes;
        String setupText = "";
        int action = this.action;
        DjinniSetupFragment djinniSetupFragment = this.fragment;
        switch (action) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(djinniSetupFragment, "this$0");
                try {
                    // Any exception from popping is swallowed, so the click then does nothing.
                    djinniSetupFragment.requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(djinniSetupFragment, "this$0");
                OmnibotSettingsBinding omnibotSettingsBinding = djinniSetupFragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(omnibotSettingsBinding);
                // When the switch is on, the bot is set up. The setup text is read from the input
                // only for users whose role has realm edit rights; everyone else sends an empty
                // string.
                if (omnibotSettingsBinding.enableSwitch.isChecked()) {
                    if (ChatController.instance.settings.getUserRoleInfoOrDefault().hasRealmEditRights()) {
                        OmnibotSettingsBinding omnibotSettingsBinding2 = djinniSetupFragment.binding;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(omnibotSettingsBinding2);
                        setupText = String.valueOf(omnibotSettingsBinding2.setupInput.getText());
                    }
                    messageRes = ChatController.instance.omnibotConfig.requestSetup(setupText) ? R.string.setup_djinni_sucess : R.string.setup_djinni_failed;
                } else {
                    OmnibotConfig omnibotConfig = ChatController.instance.omnibotConfig;
                    omnibotConfig.getClass();
                    // The shared request counter is incremented before use. If the counter is 0,
                    // this request carries id "1", and each later request carries a higher number.
                    messageRes = ChatController.instance.serviceHub.connection.getComunicator().requestOmnibotShutdown(String.valueOf(++omnibotConfig.requestCounter), OmnibotConfig.getChannelTopic(), ChatController.instance.username) ? R.string.shutdown_djinni_sucess : R.string.shutdown_djinni_failed;
                }
                Toast.makeText(djinniSetupFragment.requireContext(), messageRes, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(djinniSetupFragment, "this$0");
                Context context = djinniSetupFragment.requireContext();
                new MyUserListActivity();
                Intent intent = new Intent(context, MyUserListActivity.class);
                // The extras open the user list as a chooser of type 6 and pass the bot's own
                // nick, from buildClientNick, as the list of users to remove.
                intent.putExtra("ACTION_CHOSE", true);
                intent.putExtra("EXTRA_TYPE", 6);
                ArrayList arrayList = new ArrayList();
                ChatController.instance.omnibotConfig.getClass();
                arrayList.add(OmnibotConfig.buildClientNick());
                intent.putExtra("USER_TO_REMOVE_LIST", arrayList);
                androidx.activity.result.ActivityResultLauncher launcher = djinniSetupFragment.permissionLauncher;
                // If the launcher was never registered, the chooser is not opened and the click is
                // ignored.
                if (launcher != null) {
                    launcher.launch(intent);
                    return;
                }
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(djinniSetupFragment, "this$0");
                OmnibotConfig omnibotConfig2 = ChatController.instance.omnibotConfig;
                OmnibotSettingsBinding omnibotSettingsBinding3 = djinniSetupFragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(omnibotSettingsBinding3);
                String valueOf = String.valueOf(omnibotSettingsBinding3.contextInput.getText());
                omnibotConfig2.getClass();
                // The context input text replaces botName. requestSetup is then called with empty
                // setup text, and its boolean result picks the toast.
                omnibotConfig2.botName = valueOf;
                OmnibotConfig omnibotConfig3 = ChatController.instance.omnibotConfig;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(omnibotConfig3, "getInstance().djinniController");
                Toast.makeText(djinniSetupFragment.requireContext(), omnibotConfig3.requestSetup("") ? R.string.change_djinni_context_success : R.string.change_djinni_context_failed, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
