package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.ProfileActivity;

/**
 * Selection listener of a spinner; the kind in a picks the screen in b. 2, 3: the gender spinner
 * of registration and profile, whose last entry (3, "custom") shows the free text field. Kind 5
 * does nothing on a selection.
 */
public final class d2 implements AdapterView.OnItemSelectedListener {
    public final int a;
    public final Object b;

    public d2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        EditText genderInput;
        switch (this.a) {
            case 2:
                genderInput = ((MyRegistrationActivity) this.b).genderInput;
                break;
            case 3:
                genderInput = ((ProfileActivity) this.b).genderEdit;
                break;
            default:
                return;
        }
        if (genderInput != null) {
            genderInput.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
