/*
 * Routes clicks from HostActivity controls through one onClick, using the kind chosen at
 * construction to pick among fifteen kinds (0 to 13 and the default). The actions show or hide the
 * floating action menu and the controls, dismiss the invite, finished and start dialogs, and open
 * user invitation. One action builds an invite-followers dialog whose Send button hands the edited
 * text field to ChannelDialogListener. Two actions pass follow-up work to RoomActivityTask: one
 * after a 300 ms delay and one through runOnUiThread.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.ip.box.R;
import tv.ip.my.metaverse.Metaverse;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final HostActivity activity;

    public ActionClickListener(HostActivity hostActivity, int kind) {
        this.kind = kind;
        this.activity = hostActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        HostActivity hostActivity = this.activity;
        switch (kind) {
            case 0:
                hostActivity.getClass();
                // Kinds 0 and 1 behave the same. A refresh is scheduled only while a Metaverse
                // session is active, and otherwise the click does nothing.
                if (Metaverse.isSessionActive()) {
                    hostActivity.scheduleRefresh();
                    return;
                }
                return;
            case 1:
                hostActivity.getClass();
                if (Metaverse.isSessionActive()) {
                    hostActivity.scheduleRefresh();
                    return;
                }
                return;
            case 2:
                hostActivity.setControlsVisible(false);
                return;
            case 3:
                hostActivity.setControlsVisible(false);
                return;
            case 4:
                hostActivity.floatingActionMenu.setVisibility(View.VISIBLE);
                return;
            case 5:
                hostActivity.floatingActionMenu.setVisibility(View.GONE);
                return;
            case 6:
                hostActivity.openInviteUsers();
                return;
            case 7:
                hostActivity.floatingActionMenu.setVisibility(View.GONE);
                // The menu is hidden first and the task runs 300 ms later on the Handler of the
                // current thread's Looper. For a click, that is the main looper, so the task runs
                // on the UI thread.
                new Handler(Looper.myLooper()).postDelayed(new RoomActivityTask(hostActivity, 2), 300L);
                return;
            case 8:
                hostActivity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(hostActivity.getString(R.string.invite_followers));
                LinearLayout linearLayout = new LinearLayout(hostActivity);
                // 1 is LinearLayout.VERTICAL, so the label sits above the text field.
                linearLayout.setOrientation(1);
                EditText editText = new EditText(hostActivity);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field is as wide as the
                // dialog and as tall as its text.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                float density = hostActivity.getResources().getDisplayMetrics().density;
                // Margins are given in dp and converted to pixels. On a density 2.0 screen, 24 dp
                // gives 48 px at the sides and 6 dp gives 12 px above and below the field.
                int sideMargin = (int) (24.0f * density);
                int verticalMargin = (int) (6.0f * density);
                layoutParams.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
                editText.setLayoutParams(layoutParams);
                // The field starts with the channel topic, which the user can edit before sending.
                editText.setText(hostActivity.channelTopic);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                // The label has 16 dp above it and a negative 6 dp below it, which pulls the field
                // up against the label. At density 3.0 these are 48 px and -18 px.
                layoutParams2.setMargins(sideMargin, (int) (16.0f * density), sideMargin, (int) ((-6.0f) * density));
                TextView textView = new TextView(hostActivity);
                textView.setText(String.format("%s :", hostActivity.getString(R.string.message)));
                linearLayout.addView(textView, layoutParams2);
                linearLayout.addView(editText, layoutParams);
                new TextView(hostActivity);
                builder.setView(linearLayout);
                // ChannelDialogListener receives the EditText itself, so it can read whatever the
                // field holds when Send is pressed rather than the initial topic.
                builder.setPositiveButton(hostActivity.getString(R.string.send), new ChannelDialogListener(hostActivity, editText, 1));
                builder.setNegativeButton(hostActivity.getString(R.string.cancel), new DialogDismissOrCancelListener(5));
                builder.show();
                hostActivity.floatingActionMenu.setVisibility(View.GONE);
                return;
            case 9:
                hostActivity.closePrivateMessage();
                return;
            case 10:
                // Kinds 10 and 12 both dismiss inviteDialog, and kind 11 dismisses finishedDialog.
                hostActivity.inviteDialog.dismiss();
                return;
            case 11:
                hostActivity.finishedDialog.dismiss();
                return;
            case 12:
                hostActivity.inviteDialog.dismiss();
                return;
            case 13:
                hostActivity.startDialog.dismiss();
                return;
            default:
                hostActivity.startDialog.dismiss();
                // The start dialog is closed before the follow-up is run. From the UI thread,
                // runOnUiThread runs it at once.
                hostActivity.runOnUiThread(new RoomActivityTask(hostActivity, 8));
                return;
        }
    }
}
