/*
 * WebView that acts as an AndroidX nested-scrolling child, so a scrolling parent can move along
 * with its content. It also toggles the pull-to-refresh container of the WebViewFragment set as
 * its listener. onTouchEvent turns each move into a pre-scroll offer to the parent, a local scroll
 * and a report of the leftover, shifting event coordinates by however far the parent moved the
 * view. Nested scrolling starts disabled, and setLoading enables it only while no page loads,
 * unless nestedScrollLocked is set.
 */
package tv.ip.my.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.WebViewFragment;

public class AppWebView extends WebView implements androidx.core.view.NestedScrollingChild {

	public static HashSet desktopModeHosts = null;

	public final androidx.core.view.NestedScrollingChildHelper scrollingHelper;
	/**
	 * Output arrays reused across calls: offsetInWindow receives how far the view moved in its
	 * window, and consumedDelta how much the parent used. Index 1 is the vertical axis.
	 */
	public final int[] offsetInWindow;
    public final int[] consumedDelta;
	/**
	 * Finger y at the previous event, adjusted for parent movement.
	 */
	public int lastTouchY;
	/**
	 * Sum of the view shifts caused by the parent in the current gesture. It resets on ACTION_DOWN
	 * and is added to each event's y so the WebView sees steady coordinates.
	 */
	public int totalScrollOffset;
	public Marker listener = null;
	/**
	 * True while the swipe container still needs disabling at the next ACTION_DOWN; it is set
	 * again once the page is overscrolled at its top.
	 */
	public boolean overscrollArmed = true;
	public boolean pageError = false;
	public boolean loading = false;
	public boolean nestedScrollLocked = false;
	public int loadProgress = 0;

	public AppWebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.scrollingHelper = new androidx.core.view.NestedScrollingChildHelper(this);
		this.offsetInWindow = new int[2];
        this.consumedDelta = new int[2];
		// This must follow the helper's creation, because the override below delegates to it.
		this.setNestedScrollingEnabled(false);
		AppWebView.desktopModeHosts = new HashSet(
			Arrays.asList(
				context.getResources().getStringArray(R.array.webview_force_desktop_mode_hosts)
			)
		);
	}

	//
	// Scroll services
	//

	@Override
	public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		// Type 0 is touch scrolling, and every helper call here uses it.
		return this.scrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
	}

	@Override
	public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return this.scrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0);
	}

	@Override
	public final boolean hasNestedScrollingParent() {
		return this.scrollingHelper.hasNestedScrollingParent(0);
	}

	@Override
	public final boolean isNestedScrollingEnabled() {
		return this.scrollingHelper.isNestedScrollingEnabled();
	}

	@Override
	public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Hitting the page top with no parent shift in this gesture re-enables pull-to-refresh,
		// unless the fragment has a toolbar or refresh disabled. It also briefly shows the overlay
		// in full screen. This runs once per gesture, after ACTION_DOWN has cleared
		// overscrollArmed.
		if (clampedY && (scrollY == 0) && (this.totalScrollOffset == 0)) {
			Marker listener = this.listener;
			if ((listener != null) && (!this.overscrollArmed)) {
				// The listener must be a WebViewFragment, or this cast throws.
				WebViewFragment flong = (WebViewFragment) listener;
				if (flong.inFullScreen)
					flong.showOverlayTemporarily();
				if (flong.toolbarEnabled || flong.disableRefresh)
					flong.swipeContainer.setEnabled(false);
				else
					flong.swipeContainer.setEnabled(true);
				this.overscrollArmed = true;
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean scrolling = false;
		MotionEvent localMotionEvent = MotionEvent.obtain(event);
		int action = event.getActionMasked();
		// Action 0 is ACTION_DOWN: pull-to-refresh is turned off for the gesture and the offset
		// restarts at zero.
		if (action == 0) {
			Marker listener = this.listener;
			if (listener != null)
				if (this.overscrollArmed) {
					WebViewFragment flo = (WebViewFragment) listener;
					flo.swipeContainer.setEnabled(false);
					this.overscrollArmed = false;
				}
			this.totalScrollOffset = 0;
		}

		int y = (int) event.getY();
		// Both the original and the copy get the offset; non-move actions pass the original to
		// WebView.
		event.offsetLocation(0.0F, this.totalScrollOffset);
		localMotionEvent.offsetLocation(0.0F, this.totalScrollOffset);

		switch (action) {
			// CANCEL, POINTER_DOWN, POINTER_UP and UP all end the nested scroll, so a second
			// finger stops it.
			case 3:
			case 5:
			case 6:
			case 1:
				stopNestedScroll();
				break;
			case 0:
				this.lastTouchY = y;
				// 2 is the vertical scroll axis.
				startNestedScroll(2);
				break;
			case 2:
				// Positive when the finger moves up. The parent may take part of it first, and the
				// remainder is what this view tries to scroll.
				int deltaY = this.lastTouchY - y;
				if (dispatchNestedPreScroll(0, deltaY, this.consumedDelta, this.offsetInWindow)) {
					deltaY -= this.consumedDelta[1];
					localMotionEvent.offsetLocation(0.0F, this.offsetInWindow[1]);
					this.totalScrollOffset += this.offsetInWindow[1];
				}
				this.lastTouchY = (y - this.offsetInWindow[1]);
				int scrollY = getScrollY();
				// The view consumes only what keeps scrollY at or above 0, and the rest goes to
				// the parent as unconsumed. Example: scrollY 10 and deltaY -30 give consumedY -10
				// and -20 unconsumed.
				int consumedY = Math.max(0, scrollY + deltaY) - scrollY;
				if (dispatchNestedScroll(0, consumedY, 0, deltaY - consumedY, this.offsetInWindow)) {
					this.lastTouchY -= this.offsetInWindow[1];
					localMotionEvent.offsetLocation(0.0F, this.offsetInWindow[1]);
					this.totalScrollOffset += this.offsetInWindow[1];
				}
				scrolling = super.onTouchEvent(localMotionEvent);
				localMotionEvent.recycle();
				return scrolling;
			// Other actions are not passed to WebView and are reported as unhandled.
			default:
				return scrolling;
		}
		scrolling = super.onTouchEvent(event);
		return scrolling;
	}

	@Override
	public final boolean startNestedScroll(int axes) {
		return this.scrollingHelper.startNestedScroll(axes, 0);
	}

	@Override
	public final void stopNestedScroll() {
		this.scrollingHelper.stopNestedScroll(0);
	}

	@Override
	public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return this.scrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return this.scrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	public int getLoadProgress() {
		return this.loadProgress;
	}

	public void setListener(Marker marker) {
		// The toString call makes a null marker throw NullPointerException before it is stored.
		// Re-arming means the next touch disables the swipe container again.
		marker.toString();
		this.listener = marker;
		this.overscrollArmed = true;
	}

	public void setLoadProgress(int loadProgress) {
		this.loadProgress = loadProgress;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// While nestedScrollLocked is set, loading no longer changes nested scrolling.
		if (!this.nestedScrollLocked)
			setNestedScrollingEnabled(!loading);
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		androidx.core.view.NestedScrollingChildHelper sl = this.scrollingHelper;
		sl.setNestedScrollingEnabled(enabled);
	}

	public void setPageError(boolean pageError) {
		this.pageError = pageError;
	}

}
