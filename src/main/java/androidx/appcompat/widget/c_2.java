package androidx.appcompat.widget;

import android.app.Dialog;
import android.view.View;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.activities.ViewAndAcceptTerms;

/**
 * Click listener that picks its action by the kind in a: k is the owner that built it, b the
 * value of the clicked row or the dialog it closes. Kinds without a case here (7, 9, 11 to 14,
 * 16 to 18) do nothing on a click.
 */
public final class c_2 implements View.OnClickListener {
    public final Object k;
    public final int a;
    public final Object b;

    public c_2(Object owner, int kind, Object value) {
        this.k = owner;
        this.a = kind;
        this.b = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.a) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                // The close button of a dialog that cannot be cancelled otherwise.
                ((Dialog) this.b).dismiss();
                return;
            case 10: {
                // Accepting the terms stores the revision on the server; the handler stores it
                // locally and closes the screen.
                ViewAndAcceptTerms activity = (ViewAndAcceptTerms) this.k;
                activity.showMasRequestDialog(30000);
                activity.controller.dataStore.setTermsRevision((String) this.b, new ResponseHandler(17, this));
                return;
            }
            default:
                return;
        }
    }
}
