/*
 * Handles taps on the profile screen, with the action code set at construction choosing the
 * branch. Action 0 opens the birth date picker, and action 1 offers an image menu unless the
 * session is read-only. Actions 2 and 3 show or mask the password, and action 4 saves the profile.
 * Any other code toggles location only while its switch is off.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.DatePickerFragment;

public final class ProfileClickListener implements View.OnClickListener
{
    public final int action;
    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity_i, int action_i)
    {
        action=action_i;
        activity=activity_i;
    }

    @Override
    public void onClick(View view)
    {
        switch (action)
        {
            case 0:
            {
                try
                {
                    if (!activity.isActivityGone())
                    {
                        // The latest year offered is the current year minus 12. An existing back
                        // stack entry is popped first, the commit allows state loss, and any error
                        // is only logged.
                        int maxYear=Calendar.getInstance().get(Calendar.YEAR)-12;
                        if (activity.getSupportFragmentManager().getBackStackEntryCount()>0)
                            activity.getSupportFragmentManager().popBackStack();
                        FragmentManager fragmentManager=activity.getSupportFragmentManager();
                        FragmentTransaction transaction=fragmentManager.beginTransaction();
                        transaction.add(R.id.root,
                                DatePickerFragment.newInstance(maxYear,activity.birthDate,
                                        activity.getResources().getString(R.string.birth_date)));
                        transaction.addToBackStack("datee_picker_fragment");
                        transaction.commitAllowingStateLoss();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 1:
            {
                // Read-only sessions get an alert instead of the image menu.
                if (activity.controller.session.isReadOnly()) activity.showAlert("", activity.getResources()
                        .getString(R.string.edit_profile_disabled_message));
                else
                {
                    // Any earlier dialog is dismissed before the new one takes its place in
                    // currentDialog. A RuntimeException while showing the new dialog is only
                    // logged.
                    if (activity.currentDialog!=null) activity.currentDialog.dismiss();
                    try
                    {
                        // The items come in the order select image, camera, view current image, so
                        // the click listener receives positions 0, 1 and 2 for them.
                        activity.currentDialog=new AlertDialog.Builder(activity).setItems(new String[]
                                {activity.getString(R.string.select_image),
                                        activity.getString(R.string.camera),
                                        activity.getString(R.string.view_current_image)},
                                new DialogClickListener4(11,this)
                        ).show();
                    }
                    catch (RuntimeException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2:
            {
                // Changing the input type can change the field's font, so the name field's
                // typeface is applied again and the cursor is moved to the end of the text.
                activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                activity.viewPasswordButton.setVisibility(View.GONE);
                activity.hidePasswordButton.setVisibility(View.VISIBLE);
                activity.passwordEdit.setSelection(activity.passwordEdit.getText().length());
                activity.passwordEdit.setTypeface(activity.nameEdit.getTypeface());
                // isLocationPending is set true here and false in action 3, so it follows whether
                // the password is shown.
                activity.isLocationPending=true;
                break;
            }
            case 3:
            {
                // Restores the masked password type and swaps the two buttons back, keeping the
                // cursor at the end and the same typeface.
                activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                activity.viewPasswordButton.setVisibility(View.VISIBLE);
                activity.hidePasswordButton.setVisibility(View.GONE);
                activity.passwordEdit.setSelection(activity.passwordEdit.getText().length());
                activity.passwordEdit.setTypeface(activity.nameEdit.getTypeface());
                activity.isLocationPending=false;
                break;
            }
            case 4:
            {
                activity.saveProfile();
                break;
            }
            default:
            {
                // toggleLocation runs only while the location switch is unchecked.
                if (!activity.locationSwitch.isChecked()) ProfileActivity.toggleLocation(activity);
            }
        }
    }
}
