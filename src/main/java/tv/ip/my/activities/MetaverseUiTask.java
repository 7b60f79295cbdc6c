/*
 * Performs one of several UI jobs on a video activity, picked by actionId: 0 opens the metaverse
 * room fragment for the current channel, 1 rebuilds the closed-caption text from timed
 * attachments, 3 asks for mode permissions, 4 shows the invite-share dialog, 5 shows the finished
 * dialog, and any other value, including 2, shows the start dialog. Each dialog case first
 * dismisses the previous dialog held in the activity field of its kind and swallows exceptions
 * from dismiss and show. Cases 4, 5 and the default check isActivityGone before touching the
 * window.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseRoomFragment;
import tv.ip.my.metaverse.MetaverseRoom;
import tv.ip.my.model.Attachment;

public final class MetaverseUiTask implements Runnable {
    public final int actionId;
    public final BaseVideoActivity activity;

    public MetaverseUiTask(BaseVideoActivity baseVideoActivity, int i) {
        this.actionId = i;
        this.activity = baseVideoActivity;
    }

    @Override
    public void run() {
        MetaverseRoom metaverseRoom = null;
        final BaseVideoActivity baseVideoActivity;
        switch (actionId) {
            case 0:
                baseVideoActivity = this.activity;
                String roomName = baseVideoActivity.controller.username;
                // A room is looked up only when the channel name is non-empty, metaverse is
                // enabled and the room map is not empty; a name with no entry still yields null.
                if (roomName == null || roomName.isEmpty() || !Metaverse.enabled || Metaverse.channelRooms.isEmpty()) {
                    metaverseRoom = null;
                } else {
                    metaverseRoom = Metaverse.channelRooms.get(roomName);
                }

                // The tag check keeps a second room fragment from being added while one is already
                // attached.
                if (metaverseRoom != null && baseVideoActivity.getSupportFragmentManager().findFragmentByTag("METAVERSE_TAG") == null) {
                    androidx.fragment.app.FragmentManager fragmentManager = baseVideoActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.root, MetaverseRoomFragment.newInstance(metaverseRoom), "METAVERSE_TAG");
                    ft.addToBackStack("METAVERSE_TAG");
                    // commitAllowingStateLoss lets the add go through even after the activity's
                    // state is saved, at the cost of the transaction being lost on restore.
                    ft.commitAllowingStateLoss();
                }
                break;
            case 1:
                baseVideoActivity = this.activity;
                // Locking the attachments list keeps the expiry sweep and the rebuild working on
                // one consistent list.
                synchronized (baseVideoActivity.attachments) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
                    ArrayList<Attachment> removed = new ArrayList<>();
                    for (Attachment attach : (List<Attachment>) baseVideoActivity.attachments) {
                        attach.getClass();
                        // Here size is compared as an expiry timestamp in milliseconds; expired
                        // entries are collected and removed after the loop, so the list is never
                        // modified while it is being iterated.
                        if (System.currentTimeMillis() > attach.size) {
                            removed.add(attach);
                        }
                    }
                    baseVideoActivity.attachments.removeAll(removed);
                    for (int i = 0; i < baseVideoActivity.attachments.size(); i++) {
                        Attachment att = (Attachment) baseVideoActivity.attachments.get(i);
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // with several visible users, each new sender's name is shown in bold
                        if (baseVideoActivity.visibleUsers.size() > 1
                                && (i <= 0 || ((Attachment) baseVideoActivity.attachments.get(i - 1)).startTime != att.startTime)) {
                            // Worked example: with two visible users and entries whose startTime
                            // values are a, a, b, titles A, A, B and urls x, y, z, the text
                            // becomes "A: x\ny\n\nB: z", so each new sender block after the first
                            // is preceded by an empty line.
                            if (i > 0) {
                                builder.append('\n');
                            }
                            builder.append(att.title);
                            builder.append(": ");

                            // The bold span covers only the leading newline and name prefix; 0x21
                            // is SPAN_EXCLUSIVE_EXCLUSIVE, so the url appended afterward is not
                            // bold.
                            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0x21);
                        }
                        builder.append(att.url);
                        // Every entry but the last ends with a newline.
                        if (i < baseVideoActivity.attachments.size() - 1) {
                            builder.append('\n');
                        }
                        spannableStringBuilder.append(builder);
                    }
                    spannableStringBuilder.toString();
                    baseVideoActivity.closedCaptionText.setText(spannableStringBuilder);
                    if (spannableStringBuilder.toString().isEmpty()) {
                        // No live captions hides the view.
                        baseVideoActivity.closedCaptionText.setVisibility(View.GONE);
                    } else {
                        // Each non-empty update restarts the 3000 ms timer on
                        // closedCaptionRunnable by removing any pending post first, so only the
                        // latest update's timer remains.
                        baseVideoActivity.mainHandler.removeCallbacks(baseVideoActivity.closedCaptionRunnable);
                        baseVideoActivity.mainHandler.postDelayed(baseVideoActivity.closedCaptionRunnable, 3000);
                        baseVideoActivity.closedCaptionText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                this.activity.requestModePermissions();
                break;
            case 4:
                baseVideoActivity = this.activity;
                // The dialog appears only when an invite exists and the launching intent carries
                // SHOW_INVITE_SHARE set to true.
                if (!baseVideoActivity.isActivityGone() && InviteNotifier.lastInvite != null) {
                    BaseBundle extras = baseVideoActivity.getIntent().getExtras();
                    if (extras != null && extras.getBoolean("SHOW_INVITE_SHARE", false)) {
                        final Invite invite = InviteNotifier.lastInvite;
                        // The invite must be hosted by this user's own nick and target the current
                        // channel, both compared case-insensitively; otherwise nothing is shown.
                        if (invite.host != null && invite.channel != null && invite.host.equalsIgnoreCase(baseVideoActivity.controller.getOwnNick()) && invite.channel.equalsIgnoreCase(baseVideoActivity.controller.username)) {
                            // Dismissing the old dialog first leaves at most one invite dialog
                            // referenced by inviteDialog; a failed dismiss is ignored.
                            if (baseVideoActivity.inviteDialog != null) {
                                try {
                                    baseVideoActivity.inviteDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(baseVideoActivity, R.style.DialogTransparent);
                            View dialogView = baseVideoActivity.getLayoutInflater().inflate(R.layout.dialog_share_invite, null);
                            TextView txtLink = (TextView) dialogView.findViewById(R.id.txt_link);
                            Button btnClose = (Button) dialogView.findViewById(R.id.btn_close);
                            Button btnShare = (Button) dialogView.findViewById(R.id.btn_share);
                            ImageButton btnCopy = (ImageButton) dialogView.findViewById(R.id.btn_copy);
                            txtLink.setText(invite.link);
                            builder2.setView(dialogView);
                            // The close, share and copy buttons get listeners keyed 10, 0 and 1;
                            // share and copy both receive the invite.
                            btnClose.setOnClickListener(new ActionClickListener(baseVideoActivity, 10));
                            btnShare.setOnClickListener(new InviteClickListener(baseVideoActivity, invite, 0));
                            btnCopy.setOnClickListener(new InviteClickListener(baseVideoActivity, invite, 1));
                            try {
                                // The gone check is repeated because the dialog was built after
                                // the first check.
                                if (!baseVideoActivity.isActivityGone()) {
                                    baseVideoActivity.inviteDialog = builder2.create();
                                    baseVideoActivity.inviteDialog.show();
                                }
                            } catch (Exception ee) {
                            }
                        }
                    }
                }
                break;
            case 5:
                baseVideoActivity = this.activity;
                if (!baseVideoActivity.isActivityGone()) {
                    if (baseVideoActivity.finishedDialog != null) {
                        try {
                            baseVideoActivity.finishedDialog.dismiss();
                        } catch (Exception e2) {
                        }
                    }
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(baseVideoActivity, R.style.DialogTransparent);
                    View dialogView2 = baseVideoActivity.getLayoutInflater().inflate(R.layout.dialog_metaverse_finished, null);
                    Button btnClose2 = (Button) dialogView2.findViewById(R.id.btn_close);
                    builder3.setView(dialogView2);
                    // The dialog cannot be closed by back or an outside tap; the close button is
                    // the way out offered inside it.
                    builder3.setCancelable(false);
                    try {
                        // builder.show() creates and shows in one step; the close listener is
                        // attached only if show succeeds.
                        baseVideoActivity.finishedDialog = builder3.show();
                        btnClose2.setOnClickListener(new ActionClickListener(baseVideoActivity, 11));
                    } catch (Exception e3) {
                    }
                }
                break;
            // Any actionId not matched above, including 2, shows the start dialog with close (13)
            // and open-metaverse (14) buttons.
            default:
                baseVideoActivity = this.activity;
                if (!baseVideoActivity.isActivityGone()) {
                    if (baseVideoActivity.startDialog != null) {
                        try {
                            baseVideoActivity.startDialog.dismiss();
                        } catch (Exception e4) {
                        }
                    }
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(baseVideoActivity, R.style.DialogTransparent);
                    View dialogView3 = baseVideoActivity.getLayoutInflater().inflate(R.layout.dialog_metaverse_start, null);
                    Button btnClose3 = (Button) dialogView3.findViewById(R.id.btn_close);
                    Button btnOpen = (Button) dialogView3.findViewById(R.id.btn_open_metaverse);
                    builder4.setView(dialogView3);
                    btnClose3.setOnClickListener(new ActionClickListener(baseVideoActivity, 13));
                    btnOpen.setOnClickListener(new ActionClickListener(baseVideoActivity, 14));
                    try {
                        if (!baseVideoActivity.isActivityGone()) {
                            baseVideoActivity.startDialog = builder4.create();
                            baseVideoActivity.startDialog.show();
                        }
                    } catch (Exception e5) {
                    }
                }
                break;
        }
    }
}
