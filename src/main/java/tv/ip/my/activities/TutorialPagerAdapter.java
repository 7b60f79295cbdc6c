/*
 * Feeds the tutorial pager one fragment per page of the activity's tutorial, using the activity's
 * lifecycle so that fragment state follows the screen.
 */
package tv.ip.my.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import tv.ip.my.chat.fragments.TutorialFragment;
import tv.ip.my.model.TutorialPage;

public final class TutorialPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity tutorialActivity, androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager, tutorialActivity.getLifecycle());
        this.activity = tutorialActivity;
    }

    @Override
    public final int getItemCount() {
        // The count is read from the page list on every call, so the tutorial must be loaded
        // before the pager asks for it.
        return this.activity.tutorial.pages.size();
    }

    /**
     * Each page is a TutorialFragment with the page's text and drawable name as its "text" and
     * "image" arguments.
     */
    @Override
    public final Fragment createFragment(int position) {
        // The position comes from the pager and stays below getItemCount.
        TutorialPage page = (TutorialPage) this.activity.tutorial.pages.get(position);
        Bundle arguments = new Bundle();
        arguments.putString("text", page.text);
        arguments.putString("image", page.drawable);
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
