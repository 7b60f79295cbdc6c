/*
 * When run, scrolls the owning ChannelListFragment's category list to the stored argument. Both
 * switch branches do the same thing, so the code value does not change behaviour. Note the
 * constructor's parameter order: owner, argument, code.
 */
package tv.ip.my.chat.fragments;

public final class DelayedCallRunnable implements Runnable {
    public final int code;
    public final ChannelListFragment owner;
    public final int argument;

    public DelayedCallRunnable(ChannelListFragment owner, int argument, int code) {
        this.code = code;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int code = this.code;
        int argument = this.argument;

        switch (code) {
            case 0: {
                int ratio = ChannelListFragment.INITIAL_INDEX;
                owner.scrollCategoryTo(argument);
                return;
            }
            default: {
                int ratio = ChannelListFragment.INITIAL_INDEX;
                owner.scrollCategoryTo(argument);
                return;
            }
        }
    }
}
