package tv.ip.my.chat.fragments;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import tv.ip.my.model.ChatMessage;

/**
 * Draws a sender name in the given color without an underline. A tap opens that sender's profile.
 */
public final class ColoredClickableSpan extends ClickableSpan {
    public final ChatMessageAdapter owner;
    public final int color;
    public final ChatMessage user;

    public ColoredClickableSpan(ChatMessageAdapter adapter, ChatMessage user, int color) {
        super();
        this.owner = adapter;
        this.user = user;
        this.color = color;
    }

    @Override
    public final void onClick(View widget) {
        // The chat screen of the adapter opens the profile of the sender.
        BaseChatFragment f = owner.owner;
        f.openProfile(user.sender);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false); // Disable underline
        ds.setColor(color); // Apply the specified color
    }
}
