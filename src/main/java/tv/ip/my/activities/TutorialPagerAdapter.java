package tv.ip.my.activities;

/**
 * Pager adapter whose page count follows the tutorial's page list.
 */
public final class TutorialPagerAdapter extends androidx.viewpager2.adapter.d {
    public final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity tutorialActivity, androidx.fragment.app.n0 fragmentManager) {
        super(fragmentManager, tutorialActivity.getLifecycle());
        this.activity = tutorialActivity;
    }

    @Override
    public final int a() {
        return this.activity.tutorial.pages.size();
    }
}
