/*
 * Base class for chat list items that each draw one ChatMessage. A subclass's getView reuses or
 * inflates a row, fills the shared holder field, and then calls addCommonViewBehaviour. That
 * method sets the date header, the time and, for the user's own messages, the delivery-status
 * indicators. It then calls addSelectionViewBehaviour, which handles the selection highlight, taps
 * and long presses. The static clickify helpers turn URLs, #tags and @nicks in a TextView into
 * ClickableSpans that call back into the IChatFragment. requestPermission runs the permission flow
 * for subclasses.
 */
package tv.ip.my.model.chatAttachments;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import tv.ip.my.R;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatAttachment;
import tv.ip.my.model.IChatFragment;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

public abstract class ChatAttachment implements IChatAttachment {

    protected Context context;
    protected IChatFragment chatFragment;
    protected ChatMessage chatMessage;
    /**
     * Set by the subclass in getView, either as a new holder or from the convertView tag. The two
     * behaviour methods below dereference it without a null check, so it must be assigned before
     * they run.
     */
    protected ChatViewHolder holder;

    public ChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        this.context = context;
        this.chatMessage = chatMessage;
        this.chatFragment = chatFragment;
    }

    /**
     * Adds behavior and view manipulation for the selection modes
     * @param position The position of the onBindview item
     * @param convertView The inflated convertview view to receiver the behavior (same of onBindView)
     * @param parent The viewgroup parent
     * @return The same view, with the selection behavior applied
     */
    View addSelectionViewBehaviour(final int position, View convertView, final ViewGroup parent) {
        // The selection overlay is optional in a layout. When it is absent, no selection behaviour
        // is added and the view is returned unchanged.
        if(holder.selectionView != null) {

            // The highlight is recomputed on every bind because rows are recycled and may still
            // carry the colour of another message.
            if (chatFragment.isMessageSelected(chatMessage)) {
                holder.selectionView.setBackgroundColor(AppController.getColor(context, R.color.chat_item_selected_bg));
            } else {
                holder.selectionView.setBackgroundColor(AppController.getColor(context, R.color.transparent));
            }

            if (chatFragment.isSelectionModeActive()) {

                holder.selectionView.setVisibility(View.VISIBLE);

                // Each tap toggles the selection of the row at the bound position. The listener
                // captures position and chatMessage at bind time, so a recycled row gets a fresh
                // listener on each bind.
                holder.selectionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatFragment.isMessageSelected(chatMessage)) {
                            chatFragment.selectMessage(position, false);
                        } else {
                            chatFragment.selectMessage(position, true);
                        }
                    }
                });


                // When the message shows a header, a top margin of 30dp leaves that strip of the
                // row uncovered by the overlay. The dp value is converted with the screen density;
                // for example, density 2.0 gives a 60 px margin.
                if (chatMessage.hasHeader()) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    final float scale = context.getResources().getDisplayMetrics().density;

                    params.setMargins(0, (int) (scale * 30.0f), 0, 0);
                    holder.selectionView.setLayoutParams(params);

                } else {
                    // The margin is reset explicitly because a recycled row may still hold the
                    // header margin from an earlier bind.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    holder.selectionView.setLayoutParams(params);
                }


            } else {
                holder.selectionView.setVisibility(View.GONE);

                // Outside selection mode, a long press on the row starts selection with this
                // message. Returning false means the long press is not reported as consumed.
                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        chatFragment.selectMessage(position, true);
                        return false;
                    }
                });

                // The message text, when present, gets the same long-press handler as the row.
                if(holder.txtMessage != null) {
                    holder.txtMessage.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            chatFragment.selectMessage(position, true);
                            return false;
                        }
                    });
                }
            }
        }
        return convertView;
    }


    /**
     * Used by derived classes to add common view infrastructure
     */
    public View addCommonViewBehaviour(final int position, View convertView, final ViewGroup parent) {

        // The header is hidden first so a recycled row never keeps a header from a previous
        // message. It is shown again only when this message has one.
        if(holder.txtDateHeader != null) {
            holder.txtDateHeader.setVisibility(View.GONE);
        }
        if (chatMessage.hasHeader() && holder.txtDateHeader != null) {
            holder.txtDateHeader.setVisibility(View.VISIBLE);
            holder.txtDateHeader.setText(chatMessage.getHeaderText());
        }

        // Any exception while formatting the time is swallowed, and txtTime then keeps whatever
        // text it already had.
        try {
            // The pattern follows the device setting. For 14:05, a 12-hour device shows "02:05 PM"
            // and a 24-hour device shows "14:05". On API 17 and lower, the 24-hour pattern uses
            // "kk" instead of "HH".
            String dateFormat = "hh:mm a";
            boolean is24h = DateFormat.is24HourFormat(context);
            if (is24h) {
                dateFormat = "HH:mm";


                if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dateFormat = "kk:mm";
                }

            }
            if(holder.txtTime != null) {
                holder.txtTime.setText(DateFormat.format(dateFormat, chatMessage.getTimestampWithOffset()));
            }
        } catch (Exception e) { }

        // from me
        if(chatMessage.isMyMessage()) {
            // Every status indicator is hidden first, then only the one matching the current
            // status is shown. Without this step, a recycled row could show several indicators at
            // once.
            if(holder.imgFailed != null) {
                holder.imgFailed.setVisibility(View.GONE);
            }
            if(holder.txtStatus != null) {
                holder.txtStatus.setVisibility(View.GONE);
            }
            if(holder.imgSending != null) {
                holder.imgSending.setVisibility(View.GONE);
            }
            if(holder.imgSrvReceived != null) {
                holder.imgSrvReceived.setVisibility(View.GONE);
            }
            if(holder.imgCliReceived != null) {
                holder.imgCliReceived.setVisibility(View.GONE);
            }
            if(holder.imgRead != null) {
                holder.imgRead.setVisibility(View.GONE);
            }

            // The status is stored as an int and compared with enum ordinals. NONE and SENDING
            // both show the sending icon together with the status text.
            if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_NONE.ordinal() || chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                if(holder.imgSending != null) {
                    holder.imgSending.setVisibility(View.VISIBLE);
                }
                if(holder.txtStatus != null) {
                    holder.txtStatus.setVisibility(View.VISIBLE);
                    holder.txtStatus.setText("enviando");
                }
            } else if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SRVRCV.ordinal()) {
                if(holder.imgSrvReceived != null) {
                    holder.imgSrvReceived.setVisibility(View.VISIBLE);
                }
            } else if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_CLIRCV.ordinal()) {
                if(holder.imgCliReceived != null) {
                    holder.imgCliReceived.setVisibility(View.VISIBLE);
                }
            } else if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_READ.ordinal()) {
                if(holder.imgRead != null) {
                    holder.imgRead.setVisibility(View.VISIBLE);
                }
            } else if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SNDERROR.ordinal()) {
                if(holder.txtStatus != null) {
                    holder.txtStatus.setVisibility(View.VISIBLE);
                    holder.txtStatus.setText("falha ao enviar");
                }

                if(holder.imgFailed != null) {
                    holder.imgFailed.setVisibility(View.VISIBLE);
                    // Tapping the failed icon resends through AppController, marks the message as
                    // SENDING locally and refreshes the list. The row is then redrawn with the
                    // sending indicator.
                    holder.imgFailed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppController.getInstance().sendChatMessage(chatMessage);
                            chatMessage.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal());
                            chatFragment.notifyDataSetChanged();
                        }
                    });
                }
            }

            if(holder.txtName != null) {
                holder.txtName.setVisibility(View.VISIBLE);
            }
        }

        // Selection behaviour is applied last, after the status views are set. Its return value is
        // ignored because it returns the same view.
        addSelectionViewBehaviour(position, convertView, parent);

        return convertView;
    }

    /**
     * Runs only on Jelly Bean and later. A cheap check on the lowercased text for "www" or "http"
     * avoids the regex when no link can exist. If the custom pattern fails to compile, Linkify's
     * own WEB_URLS detection is used instead. Every resulting URLSpan is then replaced by a
     * ClickableSpan that opens the URL in the fragment's web view.
     */
    public static void clickify(final TextView view, final IChatFragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        String text = view.getText().toString();
        text = text.toLowerCase();

        if(!text.contains("www") && !text.contains("http")) {
            return;
        }

        final Spannable spannable = new SpannableString(view.getText());

        try {
            Pattern urlPattern = Pattern.compile("(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+", Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(spannable, urlPattern, "");

        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }

        final int textLength = spannable.length();
        URLSpan[] spans = spannable.getSpans(0, textLength, URLSpan.class);

        if (spans.length > 0) {

            // Each URLSpan is removed and replaced at the same range, so tapping goes to the
            // fragment rather than the default URL handler. The captured span still supplies its
            // URL.
            for (final URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);

                // A range that reads as -1 or is empty is skipped, leaving that text without a
                // link.
                if (start >= 0 && end > start) {

                    spannable.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            fragment.openWebView(span.getURL());
                        }

                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The text is replaced and LinkMovementMethod installed only when at least one span
            // was found. The movement method is what delivers taps to the ClickableSpans.
            view.setText(spannable);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Uses the same flow as clickify, but for channel tags and with no fallback when the pattern
     * fails. A tag is '#' followed by a letter or underscore, then word characters or hyphens. For
     * example, "#news-br ok" links "#news-br", while "#1abc" is not linked.
     */
    public static void channelClickify(final TextView view, final IChatFragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        String text = view.getText().toString();

        if(!text.contains("#")) {
            return;
        }

        final Spannable spannable = new SpannableString(view.getText());

        try {
            final String regex = "#[a-zA-Z_][\\w-]*";
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(spannable, p, "");
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        final int textLength = spannable.length();
        URLSpan[] spans = spannable.getSpans(0, textLength, URLSpan.class);

        if (spans.length > 0) {

            for (final URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);

                if (start >= 0 && end > start) {

                    spannable.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // The value passed to openChannel still includes the leading '#'.
                            fragment.openChannel(span.getURL());
                        }

                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            view.setText(spannable);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    /**
     * Uses the same flow for nicks: '@' followed by letters, digits, underscores or hyphens. A
     * boundary check then discards matches embedded in other text.
     */
    public static void nickClickify(final TextView view, final IChatFragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        String text = view.getText().toString();

        if(!text.contains("@")) {
            return;
        }


        final Spannable spannable = new SpannableString(view.getText());

        try {
            final String regex = "@[A-Za-z0-9_\\-]+";
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(spannable, p, "");

        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        final int textLength = spannable.length();
        URLSpan[] spans = spannable.getSpans(0, textLength, URLSpan.class);

        if (spans.length > 0) {

            for (final URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);

                // only treat it as a nick when it stands alone or inside brackets
                if (start > 0) {
                    final char prev = spannable.charAt(start - 1);
                    if (prev != ' ' && prev != '[') {
                        continue;
                    }
                }
                // The next character must be a space, ']' or ':'. So "[@ana]" and "@ana: hi" link,
                // but "x@ana" and "@ana." do not. A rejected match has its URLSpan already
                // removed, so it stays plain text.
                if (end < spannable.length()) {
                    final char post = spannable.charAt(end);
                    if (post != ' ' && post != ']' && post != ':') {
                        continue;
                    }
                }

                if (start >= 0 && end > start) {

                    spannable.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {

                            // Strips every '@'. The pattern allows only the leading one, so "@ana"
                            // becomes "ana" before the profile is shown.
                            final String nick = span.getURL().replaceAll("@", "");

                            fragment.showProfile(nick);

                        }

                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            view.setText(spannable);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds a Permission request with localized dialog texts, a go-to-settings button and
     * PermissionActivity as the host, then starts the check. The outcome is reported to the given
     * listener.
     */
    void requestPermission(PermissionListener permissionListener, String... permissions) {

        new Permission(context)
                .setPermissionListener(permissionListener)
                .setPermissions(permissions)
                .setGotoSettingButton(true)
                .setDeniedMessage(context.getResources().getString(R.string.permission_denied))
                .setRationaleConfirmText(context.getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(context.getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(context.getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .check();
    }

    /**
     * Each subclass inflates or reuses its row layout, assigns holder and binds the message.
     */
    @Override
    public abstract View getView(final int position, View convertView, final ViewGroup parent);
}
