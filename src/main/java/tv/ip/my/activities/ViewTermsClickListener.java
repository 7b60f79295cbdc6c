/*
 * Closes the terms screen. Action 0 finishes without setting a result, so the caller sees
 * RESULT_CANCELED; other actions report RESULT_OK first.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class ViewTermsClickListener implements View.OnClickListener {
    public final MyViewTerms activity;
    public final int action;

    public ViewTermsClickListener(MyViewTerms activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                // The result is set before finish so that it is delivered to the caller.
                this.activity.setResult(Activity.RESULT_OK, new Intent());
                this.activity.finish();
                return;
        }
    }
}
