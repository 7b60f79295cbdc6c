package tv.ip.my.chat.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * On key press, Enter, numpad Enter or D-pad center sends the message. With Shift held, a
 * newline is added instead. The press is consumed, so the field adds no newline of its own.
 */
public final class EnterKeyListener implements View.OnKeyListener {

    public final ChatFragment3 fragment;

    public EnterKeyListener(ChatFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final ChatFragment3 fragment = this.fragment;
        fragment.getClass();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (event.isShiftPressed()) {
                    fragment.messageEditText.getText().append("\n");
                } else {
                    fragment.sendTextMessage();
                }
                return true;
            }
        }
        // Other keys return false, so they still reach the view's default handling.
        return false;
    }
}
