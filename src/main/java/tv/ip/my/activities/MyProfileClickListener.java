package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ProfileFragment;

/**
 * Dispatches the clicks of the profile screen (MyProfileActivity) by the action code given at
 * construction: 0 blocked, 1 avatar menu, 2 labs, 3 about, 4 register, 5 save, 6 public profile,
 * 7 location switch, 9 lives, 10 followers, 11 following, 12 chat settings, 13 privacy, 14 glass
 * user, 15 server selection.
 */
public final class MyProfileClickListener implements View.OnClickListener {
    public final MyProfileActivity activity;
    public final int action;

    public MyProfileClickListener(MyProfileActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        final MyProfileActivity activity = this.activity;
        switch (action) {
            case 0x0: {
                Intent intent = new Intent(activity, MyUserListActivity.class);
                intent.putExtra("EXTRA_TYPE", 2);
                activity.startActivity(intent);
                break;
            }
            case 0x1: {
                // Items come in the fixed order select, camera, view current; DialogClickListener4
                // with code 9 receives the tapped index.
                if (activity.currentDialog != null) activity.currentDialog.dismiss();
                try {
                    activity.currentDialog = new AlertDialog.Builder(activity).setItems(new String[]{
                            activity.getString(R.string.select_image),
                            activity.getString(R.string.camera),
                            activity.getString(R.string.view_current_image)},
                            new DialogClickListener4(9, this)).show();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 0x2:
                activity.startActivity(new Intent(activity, LabsActivity.class));
                break;
            case 0x3:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case 0x4:
            case 0x5:
                activity.saveProfile();
                break;
            case 0x6: {
                FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
                tx.add(R.id.root, ProfileFragment.newInstance(activity.controller.getOwnNick(), false));
                tx.addToBackStack("profile_fragment");
                tx.commitAllowingStateLoss();
                break;
            }
            case 0x7:
                MyProfileActivity.toggleLocation(activity);
                break;
            case 0x9: {
                if (activity.currentDialog != null) activity.currentDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.extra_life_title));
                builder.setMessage(String.format(activity.getString(R.string.extra_life_message), activity.controller.getOwnNick()));
                builder.setNegativeButton(R.string.close, new InviteDialogClickListener(this, 0));
                builder.setPositiveButton(R.string.share, new InviteDialogClickListener(this, 1));
                try {
                    activity.currentDialog = builder.show();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 0xA:
            case 0xB: {
                // followers are list type 0, following list type 1
                Intent intent = new Intent(activity, MyUserListActivity.class);
                intent.putExtra("EXTRA_TYPE", action == 0xA ? 0 : 1);
                activity.startActivity(intent);
                break;
            }
            case 0xC:
                activity.startActivity(new Intent(activity, ChatSettingsActivity.class));
                break;
            case 0xD:
                activity.startActivity(new Intent(activity, MyPrivacySettingsActivity.class));
                break;
            case 0xE: {
                // The screen class is looked up by name at runtime; if it can't be loaded, only the
                // stack trace is printed.
                try {
                    activity.startActivity(new Intent(activity, Class.forName("tv.ip.my.activities.CreateGlassSessionActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                activity.controller.showServerDialog(activity);
                break;
        }
    }
}
