/*
 * Reacts to spinner selections in ChannelOptionsFragment, with mode picking the setting. Mode 0
 * maps the position to an audioState and requests that RX quality. Mode 1 refreshes secret keys
 * once isRefreshing is set. Any other mode selects a voice mask preset.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.compose.ui.node.IntEnum;

import tv.ip.my.controller.ChatController;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * 0 for audio state, 1 for secret keys, other values for the voice mask.
     */
    public final int mode;
    public final ChannelOptionsFragment owner;

    public SpinnerItemSelectedListener(ChannelOptionsFragment channelOptionsFragment, int mode) {
        this.mode = mode;
        this.owner = channelOptionsFragment;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int mode = this.mode;
        ChannelOptionsFragment channelOptionsFragment = this.owner;
        switch (mode) {
            case 0:
                // Positions 0 and 1 become audioState 1 and 2. Any other position, or one equal to
                // IntEnum.ordinal of the current state, sends no request.
                if (IntEnum.ordinal(ChatController.instance.audioState) != position) {
                    if (position == 0) {
                        ChatController.instance.audioState = 1;
                    } else if (position == 1) {
                        ChatController.instance.audioState = 2;
                    } else {
                        return;
                    }
                    ChatController chatController = ChatController.instance;
                    // The request carries the ordinal of the state just set, read back through
                    // IntEnum.
                    chatController.serviceHub.client.getComunicator().requestRxQuality(IntEnum.ordinal(chatController.audioState));
                    return;
                }
                return;
            case 1:
                // While isRefreshing is false, a selection only sets it true, so the first call
                // after the flag is cleared changes nothing else.
                if (channelOptionsFragment.isRefreshing) {
                    // Needs an active stream or a logged-in user; otherwise this selection
                    // refreshes nothing.
                    if (!ChatController.instance.isStreamActive() && !ChatController.instance.isLoggedInUser()) return;
                    // Position 0 refreshes with false. Position 1 refreshes with true and saves
                    // the device id under last_password. Other positions only keep the flag set.
                    if (position == 0) {
                        ChatController.instance.refreshSecretKeys(false);
                    } else if (position == 1) {
                        ChatController.instance.refreshSecretKeys(true);
                        SharedPreferences.Editor editorEdit = channelOptionsFragment.getActivity().getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                        editorEdit.putString("last_password", ChatController.instance.getDeviceId());
                        // apply writes the preference in the background without returning a
                        // result.
                        editorEdit.apply();
                    }
                }
                channelOptionsFragment.isRefreshing = true;
                return;
            default:
                ChatController chatController2 = ChatController.instance;
                // The selected position is kept in voiceMaskIndex and also sent as the voice mask
                // preset index.
                chatController2.voiceMaskIndex = position;
                chatController2.serviceHub.client.getTransmissor().setMaskVoicePreset(position);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.mode) {
            // Clearing the selection also sets the flag, so the next selection acts.
            case 1:
                this.owner.isRefreshing = true;
                return;
            default:
                return;
        }
    }
}
