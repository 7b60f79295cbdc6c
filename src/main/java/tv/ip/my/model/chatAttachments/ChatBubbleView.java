/*
 * Frame layout that adds a custom glue drawable state while isGlue is set; changing the flag posts
 * a follow-up action on the handler of the thread that built the view.
 */
package tv.ip.my.model.chatAttachments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ActionRunnable;

public class ChatBubbleView extends FrameLayout {

    public static final int[] GLUE_STATE_SET = {
            R.attr.state_glue};
    public final Handler handler;
    public boolean isGlue;

    public ChatBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views start in the glue state.
        this.isGlue = true;
        this.handler = new Handler(Looper.myLooper());
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the glue state can be merged in without overflowing the
        // array.
        int[] onCreateDrawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isGlue) {
            View.mergeDrawableStates(onCreateDrawableState, GLUE_STATE_SET);
        }
        return onCreateDrawableState;
    }

    public void setIsGlue(boolean glue) {
        this.isGlue = glue;
        this.handler.post(new ActionRunnable(5, this));
    }
}
