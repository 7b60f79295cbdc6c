/*
 * Declares lifecycle, navigation and progress callbacks, a visibility toggle and text display.
 * FavoriteChannelsClickListener calls showText with an empty string to reset the shown query.
 */
package tv.ip.my.activities;

public interface MyActivityListener {
    boolean isActive();

    void onCancel();

    void onClose();

    void onComplete();

    void onDismiss();

    void onNext();

    void onPrevious();

    void onProgress(int i, long j);

    void onRefresh();

    void onReset();

    void onRetry();

    void onShow();

    void onStart();

    void onStop();

    void setVisibilityState(boolean z, boolean z2);

    void showText(CharSequence charSequence, boolean z);
}
