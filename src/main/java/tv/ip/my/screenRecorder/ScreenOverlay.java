/*
 * Builds and caches the layout params for a recorder overlay window that floats above the screen
 * centre, wraps its content, is translucent and never takes focus. It also chooses the window
 * animation before detaching. createLayoutParams builds the object only once, so detach and
 * enterTranslucent change that same instance.
 */
package tv.ip.my.screenRecorder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

import tv.ip.box.R;
import tv.ip.my.cloudStream.RealmApiClient;

public final class ScreenOverlay extends OverlayWindow {
    public WindowManager.LayoutParams layoutParams;
    public RealmApiClient floatingView;

    public ScreenOverlay(Context context) {
        super(context);
    }

    @Override
    public final WindowManager.LayoutParams createLayoutParams() {
        if (this.layoutParams == null) {
            // API 26 and later require TYPE_APPLICATION_OVERLAY. Earlier versions use
            // TYPE_SYSTEM_ALERT.
            int typeCompat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Not focusable and not touch-modal: the window takes no key focus, and touches
            // outside it go to the windows behind.
            this.layoutParams = new WindowManager.LayoutParams(typeCompat, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN);

            this.layoutParams.format = PixelFormat.TRANSLUCENT;

            this.layoutParams.setTitle(context.getString(R.string.app_name));
            this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Gravity.CENTER centres the window, so this moves it 140 dp above centre.
            this.layoutParams.y = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -140.0f, this.context.getResources().getDisplayMetrics()));
            this.layoutParams.gravity = Gravity.CENTER;
            this.floatingView = new RealmApiClient(this.context, "RECORDER_OVERLAY", this.layoutParams);
        }
        return this.layoutParams;
    }

    @Override
    public final void detach() {
        // The animation is cleared and refresh() called before super.detach(), so the window is
        // detached with no animation set.
        if (this.attached && createLayoutParams().windowAnimations != 0) {
            createLayoutParams().windowAnimations = 0;
            refresh();
        }
        super.detach();
    }

    public final void enterTranslucent() {
        // Sets the translucent animation instead, before the same detach.
        if (this.attached && createLayoutParams().windowAnimations != android.R.style.Animation_Translucent) {
            createLayoutParams().windowAnimations = android.R.style.Animation_Translucent;
            refresh();
        }
        super.detach();
    }
}
