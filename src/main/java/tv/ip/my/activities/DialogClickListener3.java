package tv.ip.my.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseActivity activity;

    public DialogClickListener3(BaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity activity;

        switch (action) {
            case 0: {
                dialogInterface.cancel();
                return;
            }

            case 1: {
                dialogInterface.dismiss();
                return;
            }

            case 2: {
                dialogInterface.dismiss();
                return;
            }

            // Actions 3 and default open a VIEW intent. With no handler, 3 leaves the dialog open,
            // while the default branch dismisses it.
            case 3: {
                Intent intent = new Intent("android.intent.action.VIEW");
                activity = this.activity;
                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));

                try {
                    activity.startActivity(intent);
                }
                catch (ActivityNotFoundException ignored) {}

                return;
            }

            case 4: {
                dialogInterface.dismiss();
                return;
            }

            default: {
                Intent intent = new Intent("android.intent.action.VIEW");
                activity = this.activity;
                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));

                try {
                    activity.startActivity(intent);
                }
                catch (ActivityNotFoundException ignored) {
                    dialogInterface.dismiss();
                }
            }
        }
    }
}
