package tv.ip.my.wallet;

import android.view.View;

/**
 * Close button of the cannot-redeem dialog of SeasonDetailActivity.
 */
public final class RedeemDialogCloseListener implements View.OnClickListener {
    public final SeasonDetailActivity activity;

    public RedeemDialogCloseListener(SeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.canNotRedeemDialog != null) {
            activity.canNotRedeemDialog.dismiss();
        }
    }
}
