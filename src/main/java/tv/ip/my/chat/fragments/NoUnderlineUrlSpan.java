/*
 * A URLSpan that draws its link without an underline.
 */
package tv.ip.my.chat.fragments;

import android.text.TextPaint;
import android.text.style.URLSpan;

public final class NoUnderlineUrlSpan extends URLSpan {
    @Override // android.text.style.URLSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // The parent sets the link style first, so clearing the underline afterwards is what takes
        // effect.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }

    public NoUnderlineUrlSpan(String str) {
        super(str);
    }
}
