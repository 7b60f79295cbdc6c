/*
 * Scrolls the profile form so that a field gaining focus sits just above the bottom of the scroll
 * view. The margin is 24 units for action 0 and 48 for other actions, each multiplied by the scale
 * passed in.
 */
package tv.ip.my.activities;

import android.view.View;

public final class MyProfileFocusListener implements View.OnFocusChangeListener {
    public final MyProfileActivity activity;
    public final int action;
    public final float scale;

    public MyProfileFocusListener(MyProfileActivity activity, float scale, int action) {
        this.action = action;
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0:
                if (hasFocus) {
                    try {
                        MyProfileActivity myProfileActivity = this.activity;
                        float f = this.scale;
                        // The target y is the field's bottom minus the visible height plus the
                        // margin; with bottom 900, height 600 and scale 2, it is 300 + 48 = 348.
                        myProfileActivity.scrollView.scrollTo(0, (view.getBottom() - myProfileActivity.scrollView.getHeight()) + ((int) (24.0f * f)));
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                }
                return;
            default:
                if (hasFocus) {
                    try {
                        MyProfileActivity myProfileActivity2 = this.activity;
                        float f2 = this.scale;
                        myProfileActivity2.scrollView.scrollTo(0, (view.getBottom() - myProfileActivity2.scrollView.getHeight()) + ((int) (48.0f * f2)));
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
                return;
        }
    }
}
