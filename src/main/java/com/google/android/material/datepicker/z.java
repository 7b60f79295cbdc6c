package com.google.android.material.datepicker;

import android.view.View;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.CardAdapter;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.model.ChannelCard;

/**
 * Click listener of a list row at position a; the kind in b picks the action on the adapter or
 * item in c. 1: a channel row opens its channel. Kind 2 does nothing on a click.
 */
public final class z implements View.OnClickListener {
    public final int a;
    public final int b;
    public final Object c;

    public z(int position, int kind, Object owner) {
        this.a = position;
        this.b = kind;
        this.c = owner;
    }

    @Override
    public final void onClick(View view) {
        if (this.b == 1) {
            ChannelListFragment fragment = (ChannelListFragment) ((CardAdapter) this.c).target;
            ChannelCard channel = (ChannelCard) fragment.channels.get(this.a);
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
