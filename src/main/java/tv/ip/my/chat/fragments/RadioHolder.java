/*
 * Keeps a reference to a single RadioButton so callers can reach it.
 */
package tv.ip.my.chat.fragments;

import android.widget.RadioButton;

public final class RadioHolder {
    public RadioButton radio;
}
