package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import tv.ip.my.activities.TutorialActivity;

/**
 * Page callback of the tutorial pager (kind 2): the indicator of the shown page is the enabled
 * one.
 */
public final class b_2 extends ViewPager2.OnPageChangeCallback {
    public final int a;
    public final Object b;

    public b_2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        TutorialActivity activity = (TutorialActivity) this.b;
        for (int i = 0; i < activity.pageIndicatorContainer.getChildCount(); i++) {
            activity.pageIndicatorContainer.getChildAt(i).setEnabled(i == position);
        }
    }
}
