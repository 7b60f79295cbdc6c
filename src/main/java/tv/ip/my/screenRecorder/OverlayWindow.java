/*
 * Base for a view shown as a system window through WindowManager, where attached records whether
 * the view is currently added. detach removes the view and refresh reapplies the layout from
 * createLayoutParams, and both do nothing while it is not attached.
 */
package tv.ip.my.screenRecorder;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public abstract class OverlayWindow {
	public final Context context;
	public View view;
	public boolean attached = false;

	public OverlayWindow(Context context) {
		super();
		this.context = context;
	}

	public abstract WindowManager.LayoutParams createLayoutParams();

	public void detach() {
		if(!attached) {
			return;
		}

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(view);
		// attached is cleared only after removeView returns, so if removeView throws, the flag
		// stays true.
		attached = false;
	}

	public final void refresh() {
		if(!attached) {
			return;
		}

		try {
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = createLayoutParams();
			wm.updateViewLayout(view, params);
		} catch(IllegalArgumentException ignored) {
			// The failure is printed and not rethrown, so the view keeps its previous layout.
			ignored.printStackTrace();
		}
	}
}
