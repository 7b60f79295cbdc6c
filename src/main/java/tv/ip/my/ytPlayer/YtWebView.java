/*
 * WebView that ignores input while blockTouch is true, which is the default. It also records when
 * the last unblocked touch-down or key-down happened, and JsBridge compares that time with
 * incoming player state events.
 */
package tv.ip.my.ytPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class YtWebView extends WebView {

	/**
	 * Milliseconds from System.currentTimeMillis, and 0 until the first unblocked touch-down or
	 * key-down.
	 */
	public long lastTouchTime = 0;

	public boolean blockTouch = true;

	public YtWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public long getLastTouchTs() {
		return this.lastTouchTime;
	}

	@Override
	public final boolean onGenericMotionEvent(MotionEvent event) {
		// Blocked generic motion and key events return true, so they count as consumed and never
		// reach the page.
		if (blockTouch) {
			return true;
		}

		return super.onGenericMotionEvent(event);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (blockTouch) {
			return true;
		}

		// Only unblocked key-downs and touch-downs update the timestamp, so JsBridge's 1000 ms
		// window counts from the last input that reached the page.
		this.lastTouchTime = System.currentTimeMillis();

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (blockTouch) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (blockTouch) {
			// Unlike the other handlers, a blocked touch returns false, so it is reported as
			// unhandled and this view gets no further events of that gesture.
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.lastTouchTime = System.currentTimeMillis();
		}

		return super.onTouchEvent(event);
	}

	public void setBlockTouch(final boolean value) {
		blockTouch = value;
	}

}
