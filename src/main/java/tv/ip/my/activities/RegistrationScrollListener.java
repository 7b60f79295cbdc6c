/*
 * On every scroll change in the observed view tree, asks the registration activity to update the
 * scroll hint for its third-party scroll view and switch text.
 */
package tv.ip.my.activities;

import android.view.ViewTreeObserver;

public final class RegistrationScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MyRegistrationActivity activity;

    public RegistrationScrollListener(MyRegistrationActivity activityVar) {
        this.activity = activityVar;
    }

    @Override
    public void onScrollChanged() {
        MyRegistrationActivity youtubeActivity = this.activity;
        MyRegistrationActivity.updateScrollHint(youtubeActivity, youtubeActivity.thirdPartScrollView, youtubeActivity.thirdPartSwitchText);
    }
}
