/*
 * Receives the picked date in epoch milliseconds from DatePickerClickListener.
 */
package tv.ip.my.chat.fragments;

public interface DateChangeCallback {
    void onTimeChanged(long time);
}
