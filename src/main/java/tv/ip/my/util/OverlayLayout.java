package tv.ip.my.util;

import android.content.Context;
import android.widget.FrameLayout;

/** The background layer behind a participant on the video grid; the caller inflates its content. */
public class OverlayLayout extends FrameLayout {

    public OverlayLayout(Context context) {
        super(context);
    }
}
