/*
 * Runs one small UI or housekeeping action as a Runnable: the constructor stores an integer kind
 * and a target object, and run() switches on kind, casts target to the type that case expects and
 * acts on it. The actions include hiding a toolbar overflow menu, showing the soft keyboard,
 * restarting the app, removing a fragment, reloading chat messages and updating error or loading
 * views. Several cases reach their real receiver through a chain of holder objects, such as a
 * handler's target and then that object's activity. Case 27 builds a ResponseHandler that wraps
 * this runnable, and case 26 expects a handler whose target is a UiRunnable holding a
 * GetExtraLifeActivity. Any kind without its own case falls to the default branch, which expects a
 * MatchesResponseHandler.
 */
package androidx.activity;

import android.content.Context;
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
import tv.ip.my.activities.MatchesResponseHandler;
import tv.ip.my.activities.MultiRealmRegistrationRunnable;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.metaverse.MetaverseFragment;
import tv.ip.my.model.ChatListener;

/**
 * Runnable that picks one action by the code in kind and runs it on the object in target. Each case
 * casts target to its own type, so a mismatched pair fails with ClassCastException.
 */
public final class UiRunnable implements Runnable {
    /**
     * Selects the branch in run(); values 4, 15 and 18 through 28 have their own cases, and every
     * other value, including 0 and negatives, takes the default branch.
     */
    public final int kind;
    /**
     * Receiver of the action; the runtime type it needs depends on kind, and it is cast without
     * any check.
     */
    public final Object target;

    /**
     * Stores the pair as given with no validation, so a target of the wrong type only fails when
     * run() executes.
     */
    public UiRunnable(int type, Object target) {
        kind = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every case ends in its own return, so no case falls through into the next.
        switch (this.kind) {
            case 4:
                ((Toolbar) this.target).hideOverflowMenu();
                return;
            case 15:
                // The view's own context is used to look up the input method service, and
                // SHOW_IMPLICIT makes this an implicit request to show the keyboard.
                View inputView = (View) this.target;
                ((InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                return;
            case 18:
                AnalyticsManager analyticsManager = (AnalyticsManager) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter("nextGetConfigRunnable run: nextGetConfigForced: " + analyticsManager.getConfigPending, "message");
                // Fetches the configuration again, passing the pending flag stored on the manager.
                analyticsManager.fetchConfig(analyticsManager.getConfigPending);
                return;
            case 19:
                try {
                    // Builds a restart intent from the package's launch component, which clears
                    // the task and starts that activity fresh; a null launch intent throws here
                    // and is caught below, so the process then stays alive.
                    Intent restartIntent = Intent.makeRestartActivityTask(((ClearCacheDialogListener) this.target).parent.activity.getPackageManager().getLaunchIntentForPackage(((ClearCacheDialogListener) this.target).parent.activity.getPackageName()).getComponent());
                    ((ClearCacheDialogListener) this.target).parent.activity.startActivity(restartIntent);
                    // Ends the current process with status 0 right after the restart is requested;
                    // if startActivity throws, this line is skipped.
                    Runtime.getRuntime().exit(0);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            case 20:
                try {
                    // A missing fragment or a null from getActivity() ends in an exception that is silently
                    // ignored.
                    androidx.fragment.app.Fragment fragment = ((JsonResponseCallback) this.target).activity.getSupportFragmentManager().findFragmentByTag("MetaverseSetupFragment");
                    MetaverseFragment metaverseFragment = (MetaverseFragment) fragment;
                    // Pops the back stack only while the fragment still has an activity.
                    if (metaverseFragment.getActivity() != null) {
                        metaverseFragment.getActivity().getSupportFragmentManager().popBackStack();
                    }
                    FragmentManager supportFragmentManager = ((JsonResponseCallback) this.target).activity.getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    // The fragment is also removed directly, in a separate transaction on the
                    // callback's own activity.
                    transaction.remove(fragment);
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state, at the cost of the change possibly not being restored.
                    transaction.commitAllowingStateLoss();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 21:
                // The dispatcher's own target must be a BaseVideoActivity, and the caption button
                // is reached through it on each use.
                CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.target;
                // The button and overlay are shown only if the button was gone.
                if (((BaseVideoActivity) callbackDispatcher.target).closedCaptionButton.getVisibility() == View.GONE) {
                    ((BaseVideoActivity) callbackDispatcher.target).closedCaptionButton.setVisibility(View.VISIBLE);
                    ((BaseVideoActivity) callbackDispatcher.target).showControlsOverlay(3000L);
                    return;
                }
                return;
            case 22:
                try {
                    // Any failure showing the toast is ignored.
                    Toast.makeText(((ChannelDialogListener) ((ResponseHandler) this.target).target).host, R.string.only_channel_admin_error_message, Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 23:
                ResponseHandler responseHandler = (ResponseHandler) this.target;
                // Shows the nickname-unavailable message in the error colour, then hides the nick
                // progress bar now that the check has answered.
                BoxMultiRealmRegistrationActivity.showErrorText(((MultiRealmRegistrationRunnable) responseHandler.target).activity, R.color.nick_hint_error, R.string.nick_hint_unavailable);
                ((MultiRealmRegistrationRunnable) responseHandler.target).activity.pgbNick.setVisibility(View.GONE);
                return;
            case 24:
                ChannelActivity channelActivity = (ChannelActivity) this.target;
                // The fragment is cleared before the reload, but only when one is set; the reload
                // itself always runs.
                ChatListener chatListener = channelActivity.chatFragment;
                if (chatListener != null) {
                    ((ChatFragment2) chatListener).resetMessages();
                }
                ChatController chatController = channelActivity.controller;
                // Passes the controller's own username as the name argument, together with 0L and
                // a fixed path string.
                chatController.loadMessages(0L, chatController.username, "ppcs/channel");
                return;
            case 25:
                ChatRoomActivity chatRoomActivity = (ChatRoomActivity) this.target;
                ChatListener roomChatListener = chatRoomActivity.chatListener;
                if (roomChatListener != null) {
                    ((ChatFragment2) roomChatListener).setLoading(true);
                    chatRoomActivity.chatListener.setExpanded(true);
                    // Default rooms put the listener into searching mode; every other room turns
                    // it off.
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
                // This handler's target must be a UiRunnable whose target is the
                // GetExtraLifeActivity; any other shape fails with ClassCastException at the first
                // cast.
                ResponseHandler responseHandler2 = (ResponseHandler) this.target;
                ((GetExtraLifeActivity) ((UiRunnable) responseHandler2.target).target).errorView.setText(((GetExtraLifeActivity) ((UiRunnable) responseHandler2.target).target).getString(R.string.invitation_hint_available));
                ((GetExtraLifeActivity) ((UiRunnable) responseHandler2.target).target).errorView.setTextColor(androidx.core.content.ContextCompat.getColor(((GetExtraLifeActivity) ((UiRunnable) responseHandler2.target).target), R.color.nick_hint_success));
                ((GetExtraLifeActivity) ((UiRunnable) responseHandler2.target).target).errorView.setVisibility(View.VISIBLE);
                ((GetExtraLifeActivity) ((UiRunnable) responseHandler2.target).target).progressBar.setVisibility(View.GONE);
                // The order sets the success text and colour, shows the text view, then hides the
                // progress bar.
                return;
            case 27:
                // The typed invitation code is sent to verifyNick exactly as entered, with no
                // trimming or empty check, along with a handler of kind 4.
                GetExtraLifeActivity getExtraLifeActivity = (GetExtraLifeActivity) this.target;
                // Passes this runnable as the handler's target, so case 26 reaches the activity
                // through its target.
                getExtraLifeActivity.controller.apiClient.verifyNick(getExtraLifeActivity.invitationCodeInput.getText().toString(), new ResponseHandler(4, this));
                return;
            case 28:
                MatchesResponseHandler matchesResponseHandler = (MatchesResponseHandler) this.target;
                // Views are updated only while the activity is still present; once
                // isActivityGone() is true, the failure is dropped without any message.
                if (!matchesResponseHandler.activity.isActivityGone()) {
                    // Shows the retry view and hides the loader, then asks the user in a short
                    // toast to check the connection.
                    matchesResponseHandler.activity.tryAgainView.setVisibility(View.VISIBLE);
                    matchesResponseHandler.activity.loaderView.setVisibility(View.GONE);
                    Toast.makeText(matchesResponseHandler.activity, "Verifique sua conexão com a internet e tente novamente", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                // Uses the same guard and toast as case 28 but reveals matchView instead of
                // tryAgainView; every kind not listed above also lands here and must carry a
                // MatchesResponseHandler.
                MatchesResponseHandler matchesResponseHandler2 = (MatchesResponseHandler) this.target;
                if (!matchesResponseHandler2.activity.isActivityGone()) {
                    matchesResponseHandler2.activity.loaderView.setVisibility(View.GONE);
                    matchesResponseHandler2.activity.matchView.setVisibility(View.VISIBLE);
                    Toast.makeText(matchesResponseHandler2.activity, "Verifique sua conexão com a internet e tente novamente", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
        }
    }
}
