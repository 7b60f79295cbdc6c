package androidx.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

import tv.ip.analytics.AnalyticsManager;
import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.BoxMultiRealmRegistrationActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.ChannelDialogListener;
import tv.ip.my.activities.ChatRoomActivity;
import tv.ip.my.activities.ClearCacheDialogListener;
import tv.ip.my.activities.GetExtraLifeActivity;
import tv.ip.my.activities.JsonResponseCallback;
import tv.ip.my.activities.MatchesActivity;
import tv.ip.my.activities.MatchesResponseHandler;
import tv.ip.my.activities.MultiRealmRegistrationRunnable;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.metaverse.MetaverseFragment;
import tv.ip.my.model.ChatListener;

/**
 * Runnable that picks one action by the code in a and runs it on the object in b. Each case casts
 * b to its own type, so a mismatched pair fails with ClassCastException.
 */
public final class e implements Runnable {
    public final int a;
    public final Object b;

    /**
     * The type code must match the class of target. Codes with no case, such as 8, 17 or any above
     * 28, run the default branch.
     */
    public e(int type, Object target) {
        a = type;
        this.b = target;
    }

    @Override
    public final void run() {
        int position = this.a;
        int i = 0;
        switch (position) {
            case 4:
                ((Toolbar) this.b).hideOverflowMenu();
                return;
            case 15:
                View inputView = (View) this.b;
                ((InputMethodManager) inputView.getContext().getSystemService("input_method")).showSoftInput(inputView, 1);
                return;
            case 18:
                AnalyticsManager analyticsManager = (AnalyticsManager) this.b;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter("nextGetConfigRunnable run: nextGetConfigForced: " + analyticsManager.getConfigPending, "message");
                analyticsManager.fetchConfig(analyticsManager.getConfigPending);
                return;
            case 19:
                try {
                    // If the package has no launch intent, the NPE is caught below and the process
                    // is not exited.
                    Intent restartIntent = Intent.makeRestartActivityTask(((ClearCacheDialogListener) this.b).parent.activity.getPackageManager().getLaunchIntentForPackage(((ClearCacheDialogListener) this.b).parent.activity.getPackageName()).getComponent());
                    ((ClearCacheDialogListener) this.b).parent.activity.startActivity(restartIntent);
                    // Exits right after starting the new task; nothing after this runs.
                    Runtime.getRuntime().exit(0);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            case 20:
                try {
                    // A missing fragment or a null from n0() ends in an exception that is silently
                    // ignored.
                    androidx.fragment.app.Fragment fragment = ((JsonResponseCallback) this.b).activity.getSupportFragmentManager().findFragmentByTag("MetaverseSetupFragment");
                    MetaverseFragment metaverseFragment = (MetaverseFragment) fragment;
                    if (metaverseFragment.getActivity() != null) {
                        metaverseFragment.getActivity().getSupportFragmentManager().popBackStack();
                    }
                    FragmentManager supportFragmentManager = ((JsonResponseCallback) this.b).activity.getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 21:
                CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.b;
                // Visibility 8 is GONE and 0 is VISIBLE. The button and overlay are shown only if
                // the button was gone.
                if (((BaseVideoActivity) callbackDispatcher.target).closedCaptionButton.getVisibility() == 8) {
                    ((BaseVideoActivity) callbackDispatcher.target).closedCaptionButton.setVisibility(0);
                    ((BaseVideoActivity) callbackDispatcher.target).showControlsOverlay(3000L);
                    return;
                }
                return;
            case 22:
                try {
                    // Duration 1 is LENGTH_LONG; any failure showing the toast is ignored.
                    Toast.makeText(((ChannelDialogListener) ((ResponseHandler) this.b).target).host, R.string.only_channel_admin_error_message, 1).show();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 23:
                ResponseHandler responseHandler = (ResponseHandler) this.b;
                BoxMultiRealmRegistrationActivity.showErrorText(((MultiRealmRegistrationRunnable) responseHandler.target).activity, R.color.nick_hint_error, R.string.nick_hint_unavailable);
                ((MultiRealmRegistrationRunnable) responseHandler.target).activity.pgbNick.setVisibility(8);
                return;
            case 24:
                ChannelActivity channelActivity = (ChannelActivity) this.b;
                ChatListener chatListener = channelActivity.chatFragment;
                if (chatListener != null) {
                    ((ChatFragment2) chatListener).resetMessages();
                }
                ChatController chatController = channelActivity.controller;
                // Messages reload from 0 after the list is reset.
                chatController.loadMessages(0L, chatController.username, "ppcs/channel");
                return;
            case 25:
                ChatRoomActivity chatRoomActivity = (ChatRoomActivity) this.b;
                ChatListener roomChatListener = chatRoomActivity.chatListener;
                if (roomChatListener != null) {
                    ((ChatFragment2) roomChatListener).setLoading(true);
                    chatRoomActivity.chatListener.setExpanded(true);
                    if (chatRoomActivity.room.isDefault) {
                        chatRoomActivity.chatListener.setSearching(true);
                    } else {
                        chatRoomActivity.chatListener.setSearching(false);
                    }
                    ((ChatFragment2) chatRoomActivity.chatListener).resetMessages();
                }
                // Reloads from 0 even when chatListener is null.
                chatRoomActivity.controller.loadMessages(0L, chatRoomActivity.room.getDisplayName(), "room");
                return;
            case 26:
                ResponseHandler responseHandler2 = (ResponseHandler) this.b;
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).errorView.setText(((GetExtraLifeActivity) ((e) responseHandler2.target).b).getString(R.string.invitation_hint_available));
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).errorView.setTextColor(androidx.core.content.ContextCompat.getColor(((GetExtraLifeActivity) ((e) responseHandler2.target).b), R.color.nick_hint_success));
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).errorView.setVisibility(0);
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).progressBar.setVisibility(8);
                return;
            case 27:
                GetExtraLifeActivity getExtraLifeActivity = (GetExtraLifeActivity) this.b;
                // Passes this e as the handler's target, so case 26 reaches the activity through
                // b.
                getExtraLifeActivity.controller.apiClient.verifyNick(getExtraLifeActivity.invitationCodeInput.getText().toString(), new ResponseHandler(4, this));
                return;
            case 28:
                MatchesResponseHandler matchesResponseHandler = (MatchesResponseHandler) this.b;
                // Skipped while the activity is closing, so views are not touched during teardown.
                if (!matchesResponseHandler.activity.isActivityGone()) {
                    matchesResponseHandler.activity.tryAgainView.setVisibility(0);
                    matchesResponseHandler.activity.loaderView.setVisibility(8);
                    MatchesActivity matchesActivity = matchesResponseHandler.activity;
                    Toast.makeText(matchesActivity, "Verifique sua conexão com a internet e tente novamente", 0).show();
                    return;
                }
                return;
            default:
                MatchesResponseHandler matchesResponseHandler2 = (MatchesResponseHandler) this.b;
                // Same guard as above; shows the match view instead of the retry view.
                if (!matchesResponseHandler2.activity.isActivityGone()) {
                    matchesResponseHandler2.activity.loaderView.setVisibility(8);
                    matchesResponseHandler2.activity.matchView.setVisibility(0);
                    MatchesActivity matchesActivity2 = matchesResponseHandler2.activity;
                    Toast.makeText(matchesActivity2, "Verifique sua conexão com a internet e tente novamente", 0).show();
                    return;
                }
                return;
        }
    }
}
