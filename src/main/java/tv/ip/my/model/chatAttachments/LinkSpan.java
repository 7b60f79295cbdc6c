/*
 * Clickable span that routes a tap on a linkified run of text by kind: 0 opens a link, 1 a hashtag
 * and 2 a profile through a ChatView, and any other kind opens the URL in WebViewActivity from a
 * TutorialFragment.
 */
package tv.ip.my.model.chatAttachments;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import tv.ip.my.activities.WebViewActivity;
import tv.ip.my.chat.fragments.TutorialFragment;
import tv.ip.my.model.ChatView;

public final class LinkSpan extends ClickableSpan {
    public final int kind;
    public final URLSpan span;
    /**
     * Cast according to kind in onClick, so it must be a ChatView for kinds 0 to 2 and a
     * TutorialFragment otherwise.
     */
    public final Object target;

    /**
     * Mention constructor: fixes kind at 2.
     */
    public LinkSpan(URLSpan span, ChatView listener) {
        super();
        this.kind = 2;
        this.span = span;
        this.target = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((ChatView) this.target).openLink(this.span.getURL());
                break;
            case 1:
                ((ChatView) this.target).openHashtag(this.span.getURL());
                break;
            case 2:
                // Removes every '@', so "@bob" opens profile "bob".
                String nick = this.span.getURL().replaceAll("@", "");
                ((ChatView) this.target).openProfile(nick);
                break;
            default:
                TutorialFragment tutorial = (TutorialFragment) this.target;
                String href = this.span.getURL();

                Intent webIntent = new Intent(tutorial.getContext(), WebViewActivity.class);
                webIntent.putExtra("HREF", href);
                webIntent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
                webIntent.putExtra("SHOW_TOOLBAR", true);
                tutorial.startActivity(webIntent);
                break;
        }
    }

    public LinkSpan(Object target, URLSpan span, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.span = span;
    }
}
