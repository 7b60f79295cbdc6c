/*
 * Thin static wrappers that each forward one call to an Android platform API. They cover
 * notification action builders, StaticLayout builders and their settings, the notification manager
 * service, layer drawables and a StrictMode policy.
 */
package app.analytics.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.os.StrictMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

/**
 * Static wrappers around platform builder and drawable APIs.
 */
public abstract class PlatformCompat {

    public static Notification.Action.Builder createActionBuilder(
            Icon icon, CharSequence text, PendingIntent intent) {
        return new Notification.Action.Builder(icon, text, intent);
    }

    public static StaticLayout.Builder createStaticLayoutBuilder(
            CharSequence text, int end, TextPaint paint, int width) {
        // Lays out the text from index 0 up to end, exclusive, within the given width.
        return StaticLayout.Builder.obtain(text, 0, end, paint, width);
    }

    public static Object getNotificationManager(Context context) {
        // Looks the service up by class. The result is returned as Object, so callers must cast
        // it.
        return context.getSystemService(NotificationManager.class);
    }

    public static void applyLayerGravity(LayerDrawable layerDrawable) {
        // Acts on layer index 1, the second layer, and centers it within the drawable's bounds.
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
    }

    public static void applyLayerSize(LayerDrawable layerDrawable, int w, int h) {
        // Sets the width and height of layer index 1 only.
        layerDrawable.setLayerSize(1, w, h);
    }

    public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
        // Turns on detection of resource mismatches in the thread policy being built.
        builder.detectResourceMismatches();
    }

    public static void setBuilderLineSpacing(StaticLayout.Builder builder, float add, float mult) {
        // add is extra spacing and mult scales the line height.
        builder.setLineSpacing(add, mult);
    }

    public static void setBuilderMaxLines(StaticLayout.Builder builder, int maxLines) {
        builder.setMaxLines(maxLines);
    }

    public static void setBuilderAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
        builder.setAlignment(alignment);
    }

    public static void setBuilderTextDirection(
            StaticLayout.Builder builder, TextDirectionHeuristic textDir) {
        builder.setTextDirection(textDir);
    }

    public static void setBuilderEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt ellipsize) {
        builder.setEllipsize(ellipsize);
    }

    public static void setBuilderIncludePad(StaticLayout.Builder builder, boolean includePad) {
        builder.setIncludePad(includePad);
    }

    public static void setBuilderHyphenationFrequency(
            StaticLayout.Builder builder, int hyphenationFrequency) {
        builder.setHyphenationFrequency(hyphenationFrequency);
    }
}
