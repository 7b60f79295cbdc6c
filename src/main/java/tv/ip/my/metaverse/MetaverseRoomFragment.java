package tv.ip.my.metaverse;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.activities.DialogActionListener2;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.activities.TickTimer;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

/**
 * Web page of a metaverse room. Opened with a url (an active session) it shows that page. Opened
 * for a fixed metaverse room (newInstance) it first asks the user to confirm within a countdown
 * (TickTimer updates the dialog text every second and closes the page when it runs out); on
 * confirmation it asks the server for the room's url (ResponseHandler kind 28), which loads the page
 * or shows the failure dialog (openRoom).
 */
public class MetaverseRoomFragment extends WebViewFragment {

    public static final int UNUSED_COUNT = 0;
    /** The time given to confirm the entry into a fixed room. */
    public static final long VERIFICATION_MILLIS = 30000L;

    public AlertDialog dialog;
    public CountDownTimer timer;
    public String roomId = "";

    public static MetaverseRoomFragment newInstance(MetaverseRoom room) {
        MetaverseRoomFragment fragment = new MetaverseRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", "");
        bundle.putBoolean("shared", false);
        bundle.putBoolean("toolbar", false);
        bundle.putBoolean("forceOpenInWebViewIfWhiteListed", true);
        bundle.putBoolean("ignoreWhitelistForFirstUrl", true);
        bundle.putInt("tabType", 0);
        bundle.putString("room_id", room.id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The room url with the https scheme when it came without one. */
    public static String buildUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return "https://" + url;
        }
        return url;
    }

    /** Shows why the room could not be opened; closing the dialog closes the page. */
    public static void openRoom(MetaverseRoomFragment fragment, String message) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        fragment.dialog = new AlertDialog.Builder(fragment.getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        fragment.dialog.setOnDismissListener(new MetaverseDismissListener(fragment, 1));
        fragment.dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        this.roomId = args != null ? args.getString("room_id", "") : "";
        if (!this.roomId.isEmpty() && savedInstanceState == null) {
            showVerification();
        }
    }

    public final void showVerification() {
        this.dialog = new AlertDialog.Builder(getActivity())
                .setMessage(String.format(Locale.ENGLISH, "%s (%ds)", getString(R.string.user_verification_dialog_msg), VERIFICATION_MILLIS / 1000L))
                .setPositiveButton(R.string.ok, (d, which) -> join())
                .setNegativeButton(R.string.cancel, new DialogActionListener2(5, this))
                .setCancelable(false)
                .create();
        this.dialog.setOnDismissListener(new MetaverseDismissListener(this, 0));
        this.dialog.show();
        this.timer = new TickTimer(this, VERIFICATION_MILLIS, 4).start();
    }

    /** Asks the server for the url of the fixed room; ResponseHandler kind 28 handles the answer. */
    public final void join() {
        ChatController.instance.dataStore.get("/room/metaverse/" + this.roomId + "/join",
                NotificationType.NOTIFICATION_JOIN_FIXED_METAVERSE, new ResponseHandler(28, this));
    }

    /** Closes the page. */
    public void onDismissed() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
