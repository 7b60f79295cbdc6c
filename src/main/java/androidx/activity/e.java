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

import androidx.appcompat.app.b1;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.w1;
import androidx.core.view.g0;
import androidx.core.view.x0;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.n0;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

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

    // Collects the invalidated tables and notifies the registered observers.
    private void b() {
        // The read lock is held only while the invalidated ids are collected. It is released in
        // finally, before any observer is called.
        Lock readLock = ((androidx.room.q) this.b).a.i.readLock();
        com.google.android.material.sidesheet.a_2.h("readWriteLock.readLock()", readLock);
        readLock.lock();
        Set invalidatedTableIds;
        try {
            if (((androidx.room.q) this.b).b()) {
                // Only the caller that flips f from true to false goes on. A concurrent run sees
                // false and returns without reading.
                if (((androidx.room.q) this.b).f.compareAndSet(true, false)) {
                    // When V() reports true nothing is read, and observers get no call because the
                    // set is empty.
                    if (!((androidx.room.q) this.b).a.g().P().V()) {
                        androidx.sqlite.db.a_2 writableDatabase = ((androidx.room.q) this.b).a.g().P();
                        // G() and f() bracket the read; x() runs only if a() returned without
                        // throwing.
                        writableDatabase.G();
                        try {
                            invalidatedTableIds = a();
                            writableDatabase.x();
                        } finally {
                            writableDatabase.f();
                        }
                    } else {
                        invalidatedTableIds = kotlin.collections.s.a;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (IllegalStateException | SQLiteException ex) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex);
            invalidatedTableIds = kotlin.collections.s.a;
        } finally {
            readLock.unlock();
            ((androidx.room.q) this.b).getClass();
        }
        // An empty set returns here, so observers are called only with at least one id.
        if (!invalidatedTableIds.isEmpty()) {

            // Observers are iterated under j's monitor; each one receives the same set.
            synchronized (((androidx.room.q) this.b).j) {
                Iterator it = ((androidx.room.q) this.b).j.iterator();
                do {
                    androidx.arch.core.internal.e entryIterator = (androidx.arch.core.internal.e) it;
                    if (entryIterator.hasNext()) {
                        ((androidx.room.p) ((Map.Entry) entryIterator.next()).getValue()).a(invalidatedTableIds);
                    } else {
                        return;
                    }
                } while (true);
            }
        }
    }

    // Force-releases a wake lock that is still held when its timeout expires.
    private final void c() {
        Object lock;
        com.google.android.gms.stats.a_2 wakeLock = (com.google.android.gms.stats.a_2) this.b;
        lock = wakeLock.a_3;
        synchronized (lock) {
            // Nothing happens if the lock was already released before the timeout fired.
            if (wakeLock.b()) {
                Log.e("WakeLock", String.valueOf(wakeLock.j).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                wakeLock.d();
                // d() may leave the lock held; in that case c is set to 1 before e() is called.
                if (wakeLock.b()) {
                    wakeLock.c = 1;
                    wakeLock.e();
                }
            }
        }
    }

    // Reads the ids of the invalidated tables from the modification log.
    public final kotlin.collections.builders.i a() {
        androidx.room.q tracker = (androidx.room.q) this.b;
        kotlin.collections.builders.i invalidatedIds = new kotlin.collections.builders.i();
        // Column 0 of every row with invalidated = 1 is taken as a table id.
        Cursor query = tracker.a.l(new androidx.emoji2.text.s("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null);
        try {
            while (query.moveToNext()) {
                invalidatedIds.add(Integer.valueOf(query.getInt(0)));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // The cursor is closed on both paths, and the original throwable is handed along
                // when there is one.
                com.google.android.material.sidesheet.a_2.k(query, th);
            }
        }
        com.google.android.material.sidesheet.a_2.k(query, null);
        com.google.android.material.sidesheet.a_2.c(invalidatedIds);
        // B() runs only when some id was found, and h must be set by then, otherwise
        // IllegalStateException.
        if (!invalidatedIds.a.isEmpty()) {
            if (((androidx.room.q) this.b).h == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            androidx.sqlite.db.f statement = ((androidx.room.q) this.b).h;
            if (statement == null) {
                throw new IllegalArgumentException("Required value was null.".toString());
            }
            statement.B();
        }
        return invalidatedIds;
    }

    @Override
    public final void run() {
        int position = this.a;
        int i = 0;
        switch (position) {
            case 0:
                try {
                    k.H0((k) this.b);
                    return;
                } catch (IllegalStateException ex) {
                    // Only this exact message is swallowed; any other IllegalStateException is
                    // rethrown.
                    if (TextUtils.equals(ex.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw ex;
                }
            case 1:
                b1 actionBar = (b1) this.b;
                Window.Callback callback = actionBar.b;
                Menu menu = actionBar.r();
                androidx.appcompat.view.menu.o menuBuilder = menu instanceof androidx.appcompat.view.menu.o ? (androidx.appcompat.view.menu.o) menu : null;
                if (menuBuilder != null) {
                    // w() here and v() in finally always pair up, even if a callback throws.
                    menuBuilder.w();
                }
                try {
                    menu.clear();
                    // If either callback declines, the menu is cleared so a partly built menu is
                    // never shown.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.v();
                    }
                }
            case 2:
                androidx.appcompat.graphics.drawable.h drawable = (androidx.appcompat.graphics.drawable.h) this.b;
                drawable.a(true);
                drawable.invalidateSelf();
                return;
            case 3:
                w1 widget = (w1) this.b;
                widget.t = null;
                widget.drawableStateChanged();
                return;
            case 4:
                ((Toolbar) this.b).w();
                return;
            case 5:
                androidx.core.widget.g autoScrollHelper = (androidx.core.widget.g) this.b;
                if (autoScrollHelper.w) {
                    // On the first run after start, the timing is reset; g_2 = -1 means no stop
                    // time is set.
                    if (autoScrollHelper.u) {
                        autoScrollHelper.u = false;
                        androidx.core.widget.a_2 scroller = autoScrollHelper.a;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.e = currentAnimationTimeMillis;
                        scroller.g_2 = -1L;
                        scroller.f = currentAnimationTimeMillis;
                        scroller.h = 0.5f;
                    }
                    androidx.core.widget.a_2 clampedScroller = autoScrollHelper.a;
                    // Scrolling continues while the stop time plus i has not passed and f() still
                    // returns true.
                    if ((clampedScroller.g_2 <= 0 || AnimationUtils.currentAnimationTimeMillis() <= clampedScroller.g_2 + clampedScroller.i) && autoScrollHelper.f()) {
                        if (autoScrollHelper.v) {
                            autoScrollHelper.v = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is ACTION_CANCEL. It is sent once, and only when v is set,
                            // so the target drops its own touch handling.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            autoScrollHelper.k.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // An f of 0 means the start timing above never ran.
                        if (clampedScroller.f == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                        float value = clampedScroller.a(currentAnimationTimeMillis2);
                        long elapsed = currentAnimationTimeMillis2 - clampedScroller.f;
                        clampedScroller.f = currentAnimationTimeMillis2;
                        // Delta is elapsed × (4v − 4v²) × d. With v = 0.5, 16 ms and d = 2, that
                        // gives 16 × 1 × 2 = 32 px; the cast truncates toward zero.
                        int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * clampedScroller.d);
                        androidx.core.widget.h.b(autoScrollHelper.y, delta);
                        View scrollTarget = autoScrollHelper.k;
                        WeakHashMap weakHashMap = x0.a;
                        // Reposts itself for the next frame; the chain ends only when the branch
                        // below clears w.
                        g0.m(scrollTarget, this);
                        return;
                    }
                    // Clearing w lets a later start post this runnable again.
                    autoScrollHelper.w = false;
                    return;
                }
                return;
            case 6:
                ((androidx.customview.widget.e) this.b).p(0);
                return;
            case 7:
                androidx.drawerlayout.widget.f dragCallback = (androidx.drawerlayout.widget.f) this.b;
                int edgeSize = dragCallback.b.o;
                // Gravity 3 is LEFT and 5 is RIGHT.
                boolean leftEdge = dragCallback.a == 3;
                DrawerLayout drawerLayout = dragCallback.d;
                View drawer;
                int left;
                if (leftEdge) {
                    drawer = drawerLayout.e(3);
                    // Left drawer peeks edgeSize px. With width 300 and edgeSize 20, left = −280.
                    left = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.e(5);
                    left = drawerLayout.getWidth() - edgeSize;
                }
                // Moves the drawer only if it is further hidden than the peek position and
                // h(drawer) returns 0.
                if (drawer != null && (leftEdge && drawer.getLeft() < left || !leftEdge && drawer.getLeft() > left)
                        && drawerLayout.h(drawer) == 0) {
                    androidx.drawerlayout.widget.d layoutParams = (androidx.drawerlayout.widget.d) drawer.getLayoutParams();
                    dragCallback.b.s(drawer, left, drawer.getTop());
                    layoutParams.c = true;
                    drawerLayout.invalidate();
                    int otherGravity = dragCallback.a == 3 ? 5 : 3;
                    DrawerLayout callbackDrawerLayout = dragCallback.d;
                    View otherDrawer = callbackDrawerLayout.e(otherGravity);
                    if (otherDrawer != null) {
                        // The drawer on the opposite side is passed to b() with true.
                        callbackDrawerLayout.b(otherDrawer, true);
                    }
                    // z makes the cancel to all children go out only once.
                    if (!drawerLayout.z) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        while (i < childCount) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(cancelEvent);
                            i++;
                        }
                        cancelEvent.recycle();
                        drawerLayout.z = true;
                    }
                    return;
                }
                return;
            case 9:
                b();
                return;
            case 10:
                androidx.viewpager2.adapter.d adapter = (androidx.viewpager2.adapter.d) this.b;
                adapter.i = false;
                adapter.n();
                return;
            case 11:
                // The warning is logged only when b() returns true.
                if (((com.google.android.gms.tasks.j) this.b).b(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 12:
                c();
                return;
            case 13:
                // l is read and called under k's monitor.
                synchronized (((com.google.android.gms.tasks.n) this.b).k) {
                    com.google.android.gms.tasks.c_2 listener = (com.google.android.gms.tasks.c_2) ((com.google.android.gms.tasks.n) this.b).l;
                    if (listener != null) {
                        listener.b();
                    }
                }
                return;
            case 14:
                com.google.android.gms.common.api.internal.j settleTracker = (com.google.android.gms.common.api.internal.j) this.b;
                // c is cleared first so the pending check can be scheduled again.
                settleTracker.c = false;
                androidx.customview.widget.e dragHelper = ((BottomSheetBehavior) settleTracker.b).M;
                // While the drag helper is still settling, the check is scheduled again with the
                // same d.
                if (dragHelper != null && dragHelper.g()) {
                    settleTracker.a(settleTracker.d);
                    return;
                }
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) settleTracker.b;
                // B(d) is applied only when L is 2 at this point.
                if (bottomSheetBehavior.L == 2) {
                    bottomSheetBehavior.B(settleTracker.d);
                    return;
                }
                return;
            case 15:
                View inputView = (View) this.b;
                ((InputMethodManager) inputView.getContext().getSystemService("input_method")).showSoftInput(inputView, 1);
                return;
            case 16:
                ((ThreadLocal) ((com.google.firebase.messaging.t) this.b).l).set(Boolean.TRUE);
                return;
            case 18:
                AnalyticsManager analyticsManager = (AnalyticsManager) this.b;
                com.google.android.material.sidesheet.a_2.i("message", "nextGetConfigRunnable run: nextGetConfigForced: " + analyticsManager.getConfigPending);
                analyticsManager.fetchConfig(analyticsManager.getConfigPending);
                return;
            case 19:
                try {
                    // If the package has no launch intent, the NPE is caught below and the process
                    // is not exited.
                    Intent restartIntent = Intent.makeRestartActivityTask(((ClearCacheDialogListener) this.b).parent.context.getPackageManager().getLaunchIntentForPackage(((ClearCacheDialogListener) this.b).parent.context.getPackageName()).getComponent());
                    ((ClearCacheDialogListener) this.b).parent.context.startActivity(restartIntent);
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
                    androidx.fragment.app.s fragment = ((JsonResponseCallback) this.b).activity.getSupportFragmentManager().C("MetaverseSetupFragment");
                    MetaverseFragment metaverseFragment = (MetaverseFragment) fragment;
                    if (metaverseFragment.n0() != null) {
                        metaverseFragment.n0().getSupportFragmentManager().P();
                    }
                    n0 supportFragmentManager = ((JsonResponseCallback) this.b).activity.getSupportFragmentManager();
                    androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
                    transaction.l(fragment);
                    transaction.e(true);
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
                BoxMultiRealmRegistrationActivity.setNickHint(((MultiRealmRegistrationRunnable) responseHandler.target).activity, R.color.nick_hint_error, R.string.nick_hint_unavailable);
                ((MultiRealmRegistrationRunnable) responseHandler.target).activity.nickProgress.setVisibility(8);
                return;
            case 24:
                ChannelActivity channelActivity = (ChannelActivity) this.b;
                ChatListener chatListener = channelActivity.chatListener;
                if (chatListener != null) {
                    ((ChatFragment2) chatListener).resetMessages();
                }
                ChatController chatController = channelActivity.controller;
                // Messages reload from 0 after the list is reset.
                chatController.loadMessages(0L, chatController.username, "ppcs/channel");
                return;
            case 25:
                ChatRoomActivity chatRoomActivity = (ChatRoomActivity) this.b;
                ChatListener roomChatListener = chatRoomActivity.model;
                if (roomChatListener != null) {
                    ((ChatFragment2) roomChatListener).setLoading(true);
                    chatRoomActivity.model.setExpanded(true);
                    if (chatRoomActivity.room.searching) {
                        chatRoomActivity.model.setSearching(true);
                    } else {
                        chatRoomActivity.model.setSearching(false);
                    }
                    ((ChatFragment2) chatRoomActivity.model).resetMessages();
                }
                // Reloads from 0 even when model is null.
                chatRoomActivity.controller.loadMessages(0L, chatRoomActivity.room.getName(), "room");
                return;
            case 26:
                ResponseHandler responseHandler2 = (ResponseHandler) this.b;
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).errorView.setText(((GetExtraLifeActivity) ((e) responseHandler2.target).b).getString(R.string.invitation_hint_available));
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).errorView.setTextColor(androidx.core.content.f.b(((GetExtraLifeActivity) ((e) responseHandler2.target).b), R.color.nick_hint_success));
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).errorView.setVisibility(0);
                ((GetExtraLifeActivity) ((e) responseHandler2.target).b).progressBar.setVisibility(8);
                return;
            case 27:
                GetExtraLifeActivity getExtraLifeActivity = (GetExtraLifeActivity) this.b;
                // Passes this e as the handler's target, so case 26 reaches the activity through
                // b.
                getExtraLifeActivity.controller.apiClient.checkInvitationCode(getExtraLifeActivity.invitationCodeInput.getText().toString(), new ResponseHandler(4, this));
                return;
            case 28:
                MatchesResponseHandler matchesResponseHandler = (MatchesResponseHandler) this.b;
                // Skipped while the activity is closing, so views are not touched during teardown.
                if (!matchesResponseHandler.activity.isClosing()) {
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
                if (!matchesResponseHandler2.activity.isClosing()) {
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
