/*
 * Tears down the progress dialog of the extra-life screen when run, and with action 0 also closes
 * that screen. Both branches cast the holder's target to GetExtraLifeActivity, so it must be one.
 */
package tv.ip.my.activities;

import tv.ip.my.controller.ConnectionProgress;

public final class GetExtraLifeCleanupRunnable implements Runnable {
    public final int action;
    public final ResponseHandler holder;

    public GetExtraLifeCleanupRunnable(ResponseHandler responseHandler, int action) {
        this.action = action;
        this.holder = responseHandler;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                GetExtraLifeActivity getExtraLifeActivity = (GetExtraLifeActivity) this.holder.target;
                ConnectionProgress connectionProgress = getExtraLifeActivity.progressDialog;
                if (connectionProgress != null) {
                    connectionProgress.cancelProgress();
                    // Clearing the field lets a later cleanup see no dialog and skip a second
                    // cancel.
                    getExtraLifeActivity.progressDialog = null;
                }
                ((GetExtraLifeActivity) this.holder.target).finish();
                break;
            default:
                GetExtraLifeActivity getExtraLifeActivity2 = (GetExtraLifeActivity) this.holder.target;
                ConnectionProgress connectionProgress2 = getExtraLifeActivity2.progressDialog;
                if (connectionProgress2 != null) {
                    connectionProgress2.cancelProgress();
                    getExtraLifeActivity2.progressDialog = null;
                }
                break;
        }
    }
}
