package tv.ip.my.chat.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * On key release, Enter, numpad Enter or D-pad center sends the message. With Shift held, a
 * newline is added instead.
 */
public final class EnterKeyListener implements View.OnKeyListener {

    public final ChatFragment3 fragment;

    public EnterKeyListener(ChatFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final int i = ChatFragment3.unusedConst;
        final ChatFragment3 fragment = this.fragment;
        fragment.getClass();
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (event.isShiftPressed()) {
                    fragment.messageEditText.getText().append("\n");
                } else {
                    fragment.sendTextMessage();
                }
            }
        }
        // Always false, so the key event still reaches the view's default handling.
        return false;
    }
}
