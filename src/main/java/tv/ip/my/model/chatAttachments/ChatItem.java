/*
 * Base for one rendered chat message: subclasses build their row view, summary, notification text
 * and outgoing JSON, then call bindStatus, which shows time, delivery status and admin styling and
 * finishes with bindSelection for highlight and click handling. The static linkify helpers turn
 * hashtags, web addresses and mentions in a TextView into LinkSpan objects that report taps to the
 * ChatView. The holder field is shared state: subclasses fill it before bindStatus runs, and both
 * bind methods read it.
 */
package tv.ip.my.model.chatAttachments;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.datepicker.RowClickListener;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;


import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatView;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.room.TopicRecord;

public abstract class ChatItem {

    public final ChatMessage message;
    /**
     * Views of the current row; set by the subclass's getView before bindStatus, which
     * dereferences it.
     */
    public ChatViewHolder holder;
    public final ChatView chatListener;
    public final Context context;

    public ChatItem(Context context, ChatView listener, ChatMessage message) {
        this.context = context;
        this.message = message;
        this.chatListener = listener;
    }

    public abstract boolean hasBubble();

    public abstract String getSummary() throws JSONException;

    public abstract String getNotificationText();

    public abstract JSONObject toJson() throws JSONException;

    /**
     * Must return the row view and leave holder populated for it, since the bind helpers read
     * holder.
     */
    public abstract View getView(int position, View convertView, ViewGroup parentView);

    public static void linkifyHashtags(TextView textView, ChatView listener) {
        // Skips the regex work for text with no '#'.
        if (!textView.getText().toString().contains("#")) {
            return;
        }
        SpannableString span = new SpannableString(textView.getText());
        try {
            // A hashtag starts with a letter or underscore after '#', then word characters or
            // hyphens: "#tag-1 x" links "#tag-1", "#1abc" links nothing.
            Pattern pattern = Pattern.compile("#[a-zA-Z_][\\w-]*", Pattern.CASE_INSENSITIVE);
            // With an empty scheme prefix each URLSpan's URL is the matched text itself.
            Linkify.addLinks(span, pattern, "");
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
        if (urlSpans.length > 0) {
            int count = urlSpans.length;
            for (int index = 0; index < count; ++index) {
                URLSpan urlSpan = urlSpans[index];
                int start = span.getSpanStart(urlSpan);
                int end = span.getSpanEnd(urlSpan);
                // Each Linkify span is swapped for a LinkSpan of kind 1 over the same range, so
                // taps go to openHashtag rather than an intent; empty or detached ranges are
                // dropped.
                span.removeSpan(urlSpan);
                if (start >= 0 && end > start) {
                    span.setSpan(new LinkSpan(listener, urlSpan, 1), start, end, 33);
                }
            }

            // Text and movement method change only when something matched; LinkMovementMethod is
            // what delivers taps to the clickable spans.
            textView.setText(span);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    public static void linkifyUrls(TextView textView, ChatView listener) {
        String lowerText = textView.getText().toString().toLowerCase();
        // Lower-casing makes the pre-check case-insensitive; text mentioning neither "www" nor
        // "http" is skipped.
        if (!lowerText.contains("www") && !lowerText.contains("http")) {
            return;
        }
        SpannableString span = new SpannableString(textView.getText());
        try {
            Pattern pattern = Pattern.compile("(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+", Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(span, pattern, "");
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            // If the pattern fails to compile, Linkify's own matching for the given mask is used
            // instead.
            Linkify.addLinks(span, 1);
        }

        URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
        if (urlSpans.length > 0) {
            for (URLSpan urlSpan : urlSpans) {
                int start = span.getSpanStart(urlSpan);
                int end = span.getSpanEnd(urlSpan);
                span.removeSpan(urlSpan);
                if (start >= 0 && end > start) {
                    // Kind 0 routes taps to openLink.
                    span.setSpan(new LinkSpan(listener, urlSpan, 0), start, end, 33);
                }
            }

            textView.setText(span);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    public static void linkifyMentions(TextView textView, ChatView listener) {
        // Mentions are linked only while a room or channel screen is showing, and only in text
        // containing '@'.
        if (!SettingsStore.isInRoomOrChannelActivity()) {
            return;
        }
        if (!textView.getText().toString().contains("@")) {
            return;
        }
        SpannableString span = new SpannableString(textView.getText());
        try {
            // A mention is '@' followed by letters, digits, underscores or hyphens.
            Pattern pattern = Pattern.compile("@[A-Za-z0-9_\\-]+", Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(span, pattern, "");
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        URLSpan[] spans = span.getSpans(0, span.length(), URLSpan.class);
        if (spans.length > 0) {
            int count = spans.length;
            for (int index = 0; index < count; ++index) {
                URLSpan mention = spans[index];
                int start = span.getSpanStart(mention);
                int end = span.getSpanEnd(mention);
                span.removeSpan(mention);
                // a mention must be preceded by a space or '[' ...
                if (start > 0) {
                    char before = span.charAt(start - 1);
                    if (before != ' ' && before != '[') {
                        continue;
                    }
                }
                // ... and followed by a space, ']' or ':'
                if (end < span.length()) {
                    char after = span.charAt(end);
                    if (after != ' ' && after != ']' && after != ':') {
                        continue;
                    }
                }
                if (start >= 0 && end > start) {
                    // This constructor fixes kind 2, so a tap opens the profile.
                    span.setSpan(new LinkSpan(mention, listener), start, end, 33);
                }
            }
            textView.setText(span);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public final void bindStatus(int position, View convertView) {
        // The header is hidden first so a reused row doesn't keep the header from another message.
        if (this.holder.title != null) {
            this.holder.title.setVisibility(View.GONE);
        }

        if (this.message.isCompleted && this.holder.title != null) {
            this.holder.title.setVisibility(View.VISIBLE);
            this.holder.title.setText(this.message.attachmentPreview);
        }

        try {
            // Uses the device's 12- or 24-hour setting; the message timestamp is shifted by
            // settings.serverTsDiff before formatting, and any failure leaves the time text
            // unchanged.
            String DAY_HOUR = "hh:mm a";
            if (DateFormat.is24HourFormat(this.context)) {
                DAY_HOUR = "HH:mm";
            }

            if (this.holder.name != null) {
                this.holder.name.setText(DateFormat.format(DAY_HOUR, this.message.timestamp + ChatController.instance.settings.serverTsDiff));
            }
        } catch (Exception ignored) {
        }

        if (this.message.isIncoming()) {
            // All status views are hidden first, then the switch shows at most one set for the
            // current status; statuses outside 0 to 5 leave them all hidden.
            if (this.holder.thumb != null) {
                this.holder.thumb.setVisibility(View.GONE);
            }

            if (this.holder.date != null) {
                this.holder.date.setVisibility(View.GONE);
            }

            if (this.holder.avatar != null) {
                this.holder.avatar.setVisibility(View.GONE);
            }

            if (this.holder.icon != null) {
                this.holder.icon.setVisibility(View.GONE);
            }

            if (this.holder.badge != null) {
                this.holder.badge.setVisibility(View.GONE);
            }

            if (this.holder.check != null) {
                this.holder.check.setVisibility(View.GONE);
            }

            switch (this.message.status) {
                case 0:
                case 2:
                    if (this.holder.avatar != null) {
                        this.holder.avatar.setVisibility(View.VISIBLE);
                    }

                    if (this.holder.date != null) {
                        this.holder.date.setVisibility(View.VISIBLE);
                        this.holder.date.setText(R.string.sending);
                    }
                    break;
                case 1:
                    if (this.holder.date != null) {
                        this.holder.date.setVisibility(View.VISIBLE);
                        this.holder.date.setText(R.string.failed_to_send);
                    }

                    if (this.holder.thumb != null) {
                        this.holder.thumb.setVisibility(View.VISIBLE);
                        // For status 1 the failure icon becomes clickable through
                        // ButtonClickListener with code 25.
                        this.holder.thumb.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(25, this));
                    }
                    break;
                case 3:
                    if (this.holder.icon != null) {
                        this.holder.icon.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    if (this.holder.badge != null) {
                        this.holder.badge.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    if (this.holder.check != null) {
                        this.holder.check.setVisibility(View.VISIBLE);
                    }
            }

            if (this.holder.subtitle != null) {
                this.holder.subtitle.setVisibility(View.VISIBLE);
            }
        }

        // Admin check: only when the message has an explicit target that passes isSuffixLmn and
        // resolves to a known room, the sender, with its platform suffix stripped, must be in that
        // room's childTopics; any exception leaves isAdmin false.
        boolean isAdmin = false;
        try {
            if (this.message.hasExplicitTarget) {
                String target = this.message.target;
                if (ChatController.isSuffixLmn(target)) {
                    TopicRecord topic = ChatController.instance.conferenceManager.findRoom(this.message.target);
                    if (topic != null) {
                        String participant = this.message.sender;
                        isAdmin = topic.childTopics.contains(SettingsStore.stripPlatformSuffix(participant));
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (isAdmin) {
            // Each view update sits in its own try block because layouts may lack these views,
            // e.g. the incoming audio layout sets no subtitle or attachmentImage; a null view then
            // skips only that block.
            try {
                this.holder.time.setTypeface(null, Typeface.ITALIC);
            } catch (Exception ignored) {
            }

            try {
                this.holder.subtitle.setTypeface(null, Typeface.ITALIC);
                this.holder.attachmentImage.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else {
            try {
                this.holder.time.setTypeface(null, Typeface.NORMAL);
            } catch (Exception ignored) {
            }

            try {
                this.holder.subtitle.setTypeface(null, Typeface.NORMAL);
                this.holder.attachmentImage.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }

        this.bindSelection(position, convertView);
    }

    public final void bindSelection(int position, final View convertView) {
        // Rows without an overlay view get no selection highlight or long-click handling.
        if (this.holder.overlayView == null) {
            return;
        }
        // handleEvent decides the highlight: true paints chat_item_selected_bg, false makes the
        // overlay transparent.
        final boolean selected = this.chatListener.handleEvent(this.message);

        if (selected) {
            this.holder.overlayView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.chat_item_selected_bg));
        } else {
            this.holder.overlayView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
        }

        // While the listener is active the full-size overlay is shown and takes clicks through
        // RowClickListener with this position; otherwise it is hidden and long clicks on emptyView
        // (mode 0) and the time view (mode 1) go to ItemLongClickListener.
        if (this.chatListener.isActive()) {
            this.holder.overlayView.setVisibility(View.VISIBLE);
            this.holder.overlayView.setOnClickListener(new RowClickListener(position, 2, this));
            FrameLayout.LayoutParams params;

            if (this.message.isCompleted) {
                // With the header showing, the overlay starts 30 dp lower: at density 2.0 the top
                // margin is 60 px.
                params = new FrameLayout.LayoutParams(-1, -1);
                // leave room for the date header above the item
                params.setMargins(0, (int) (this.context.getResources().getDisplayMetrics().density * 30.0F), 0, 0);
            } else {
                params = new FrameLayout.LayoutParams(-1, -1);
                params.setMargins(0, 0, 0, 0);
            }

            this.holder.overlayView.setLayoutParams(params);
        } else {
            this.holder.overlayView.setVisibility(View.GONE);
            // emptyView is used without a null check, so any layout reaching this branch must
            // provide it.
            this.holder.emptyView.setOnLongClickListener(new ItemLongClickListener(this, position, 0));

            if (this.holder.time != null) {
                this.holder.time.setOnLongClickListener(new ItemLongClickListener(this, position, 1));
            }
        }
    }
}
