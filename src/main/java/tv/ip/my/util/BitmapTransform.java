/*
 * Adapts a Picasso load callback to a StateListener: a successful load calls onShow on the source
 * and a failed one calls onHide.
 */
package tv.ip.my.util;

public final class BitmapTransform implements com.squareup.picasso.Callback {
    public final int radius;
    public final StateListener source;

    public BitmapTransform(final StateListener sth, final int rr) {
        radius = rr;
        source = sth;
    }

    @Override
    public void onSuccess() {
        source.onShow();
    }

    @Override
    public void onError(Exception e) {
        source.onHide();
    }
}
