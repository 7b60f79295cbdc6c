package com.google.android.material.datepicker;

import android.view.View;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.CardAdapter;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.model.ChannelCard;

/**
 * Click listener of a list row at position; the kind picks the action on the adapter or item in
 * owner. 1: a channel row opens its channel. Kind 2 does nothing on a click.
 */
public final class RowClickListener implements View.OnClickListener {
    public final int position;
    public final int kind;
    public final Object owner;

    public RowClickListener(int position, int kind, Object owner) {
        this.position = position;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 1) {
            ChannelListFragment fragment = (ChannelListFragment) ((CardAdapter) this.owner).target;
            ChannelCard channel = (ChannelCard) fragment.channels.get(this.position);
            // the channel's options from the list (ChannelListManager) go to the channel screen
            android.os.Bundle extras = new android.os.Bundle();
            extras.putBoolean("ENABLE_CSM", channel.loaded);
            extras.putBoolean("ENABLE_AVCONF", channel.hasSeen);
            extras.putBoolean("ENABLE_METAVERSE", channel.expiredFlag);
            extras.putBoolean("IS_TEMPLATE", channel.hasUnread);
            extras.putBoolean("ENABLE_MY_DJINNI", channel.muted);
            extras.putBoolean("MY_DJINNI_INITIAL", channel.pinned);
            extras.putString("MY_DJINNI_LANGUAGE", channel.image);
            extras.putString("MY_DJINNI_CONTEXT", channel.url);
            ((BaseActivity) fragment.getActivity()).openChannel(channel.channelId, extras);
        }
    }
}
