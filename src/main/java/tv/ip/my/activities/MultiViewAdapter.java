package tv.ip.my.activities;

import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.BanListFragment;
import tv.ip.my.chat.fragments.ChannelBanListFragment;
import tv.ip.my.chat.fragments.ChannelPeriodFragment;
import tv.ip.my.chat.fragments.ChoiceFragment;
import tv.ip.my.metaverse.MetaverseFragment;
import tv.ip.my.quiz.QuizResultFragment;

/**
 * The shared list adapter as the list fragments create it. The rows, counts and listeners are
 * those of SharedListAdapter; each constructor picks the kind of its host fragment.
 */
public final class MultiViewAdapter extends SharedListAdapter {
    /** The host fragment, the same object as host. */
    public final Object fragment;

    public MultiViewAdapter(BanListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public MultiViewAdapter(ChannelBanListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public MultiViewAdapter(AudienceListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public MultiViewAdapter(ChoiceFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public MultiViewAdapter(ChannelPeriodFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public MultiViewAdapter(MetaverseFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public MultiViewAdapter(QuizResultFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }
}
