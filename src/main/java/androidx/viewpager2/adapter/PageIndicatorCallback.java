package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import tv.ip.my.activities.TutorialActivity;

/**
 * Page callback of the tutorial pager (kind 2): the indicator of the shown page is the enabled
 * one.
 */
public final class PageIndicatorCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public PageIndicatorCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        TutorialActivity activity = (TutorialActivity) this.owner;
        for (int i = 0; i < activity.pageIndicatorContainer.getChildCount(); i++) {
            activity.pageIndicatorContainer.getChildAt(i).setEnabled(i == position);
        }
    }
}
