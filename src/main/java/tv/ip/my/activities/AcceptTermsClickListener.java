/*
 * Routes a click to one of three actions on the terms activity, chosen by the fixed actionId given
 * at construction: 0 opens the terms view, 1 launches the privacy-policy viewer, and every other
 * value accepts the terms.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.view.View;

import tv.ip.box.R;

public final class AcceptTermsClickListener implements View.OnClickListener {
    public final int actionId;
    public final MyAcceptTerms activity;

    public AcceptTermsClickListener(MyAcceptTerms myTerms, int actionId) {
        this.actionId = actionId;
        this.activity = myTerms;
    }

    @Override
    public void onClick(View view) {
        MyAcceptTerms myTerms;
        switch (this.actionId) {
            case 0:
                this.activity.openTermsView();
                return;
            case 1:
                myTerms = this.activity;
                myTerms.getClass();
                Intent intent = new Intent(myTerms, MyViewTerms.class);
                intent.putExtra("url", myTerms.privacyUrl);
                intent.putExtra("title", myTerms.getString(R.string.privacy_policy_view_title));
                // Starts the viewer for a result under request code 1, with the privacy URL and
                // the localized title passed as extras.
                myTerms.startActivityForResult(intent, 1);
                return;
            default:
                this.activity.onTermsAccepted();
                return;
        }
    }
}
