/*
 * Extends ItemAdapter by adjusting each row that super.getView builds. For each row it decides
 * whether the message is glued to the previous one, shows or hides the sender label, colors it and
 * sets the row's top padding. Type 0 puts the sender name inline before the row text as a colored
 * clickable span. It then links URLs, hashtags and mentions. Type 1 shows group members' stored
 * names in the subtitle and gives each new sender a color from the owner's shared colorMap.
 */
package tv.ip.my.chat.fragments;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.chatAttachments.ChatItem;
import tv.ip.my.util.UserMode;

/**
 * Adapter for two chat screens. View type 0 comes from a channel's chat (ChatFragment2, through
 * MessageAdapter) and type 1 from a ChatFragment. getView casts the owner to match, so any other
 * pairing throws ClassCastException.
 */
public class ChatMessageAdapter extends ItemAdapter {
    /**
     * Selects the getView branch.
     */
    public int viewType;
    public final BaseChatFragment owner;

    public ChatMessageAdapter(BaseChatFragment owner, int viewType) {
        super(owner);
        this.viewType = viewType;
        this.owner = owner;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            case 0: {
                View view2 = super.getView(position, convertView, parent);
                ChatViewHolder holder = (ChatViewHolder) view2.getTag();
                ChatMessage msg2 = getItem(position);
                boolean glue2;
                // A row glues to the one above when it is not completed and is not the first row.
                // The row above must also not be of media type 9 or 12 and must come from the same
                // sender, ignoring case. For example, row 3 from "Ann" after a text row 2 from
                // "ann" glues; row 0 never does.
                if (!msg2.isCompleted && getCount() > 1 && position > 0) {
                    ChatMessage lastMsg2 = getItem(position - 1);
                    glue2 = lastMsg2.mediaType != 9 && lastMsg2.mediaType != 12 && msg2.sender.equalsIgnoreCase(lastMsg2.sender);
                } else {
                    glue2 = false;
                }
                // own notices and service messages are shown without the sender name
                boolean hideSender = msg2.notice && msg2.sender.equalsIgnoreCase(owner.chatController.settings.userInfo.deviceNick)
                        || UserMode.isServiceMode(msg2.localSequence);
                // Sender decoration applies only to messages for which isIncoming() is false.
                if (!msg2.isIncoming()) {
                    BaseChatFragment chatFFrag2 = owner;
                    int color;
                    // This branch only reads colorMap; a sender without an entry gets
                    // View.MEASURED_STATE_MASK, 0xff000000, which is opaque black.
                    if (chatFFrag2.colorMap.containsKey(msg2.sender)) {
                        color = (Integer) chatFFrag2.colorMap.get(msg2.sender);
                    } else {
                        color = View.MEASURED_STATE_MASK;
                    }
                    // Text rows (media type 0) carry the name inline; other types except 14 use
                    // the subtitle.
                    if (msg2.mediaType == 0) {
                        holder.subtitle.setVisibility(View.GONE);
                        if (!hideSender) {
                            // For sender "bob" and row text "hello" this builds "bob: hello"; the
                            // span below covers sender length plus one characters, here "bob:".
                            String txt = msg2.sender + ": " + holder.time.getText();
                            SpannableString str = new SpannableString(txt);
                            ColoredClickableSpan c = new ColoredClickableSpan(this, msg2, color);
                            holder.time.setText(str);
                            // An empty sender gets no span, which would otherwise cover only the
                            // colon.
                            if (msg2.sender.length() > 0) {
                                str.setSpan(c, 0, msg2.sender.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            holder.time.setText(str);
                            holder.time.setMovementMethod(LinkMovementMethod.getInstance());
                            // A highlight color of 0 is transparent, so tapping the name shows no
                            // selection box.
                            holder.time.setHighlightColor(0);
                        }
                        // Linkifying runs on every bind because the text was rebuilt above.
                        ChatItem.linkifyUrls(holder.time, chatFFrag2);
                        ChatItem.linkifyHashtags(holder.time, chatFFrag2);
                        ChatItem.linkifyMentions(holder.time, chatFFrag2);
                    } else if (msg2.mediaType != 14) {
                        if (hideSender) {
                            holder.subtitle.setVisibility(View.GONE);
                        } else {
                            holder.subtitle.setVisibility(View.VISIBLE);
                            holder.subtitle.setText(msg2.sender);
                            holder.subtitle.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 11, msg2));
                            holder.subtitle.setTextColor(color);
                        }
                    }
                }
                if (holder.emptyView != null) {
                    holder.emptyView.setPadding(0, 0, 0, 0);
                }
                if (holder.time != null) {
                    // Focusable children would take focus from the list row, so both text views
                    // are made unfocusable.
                    holder.time.setFocusable(false);
                }
                if (holder.subtitle != null) {
                    holder.subtitle.setFocusable(false);
                }
                if (holder.emptyView != null) {
                    if (glue2) {
                        holder.emptyView.setPadding(0, 0, 0, 0);
                    } else {
                        // The 2dp gap between unglued rows is converted to pixels: density 3.0
                        // gives 6 px.
                        float scale2 = owner.getResources().getDisplayMetrics().density;
                        holder.emptyView.setPadding(0, (int) (2.0f * scale2), 0, 0);
                    }
                }
                if (holder.bubble != null) {
                    holder.bubble.setIsGlue(glue2);
                }
                return view2;
            }
            default: {
                getItemViewType(position);
                ChatMessage msg = getItem(position);
                View view = super.getView(position, convertView, parent);
                ChatViewHolder h = (ChatViewHolder) view.getTag();
                // Rows of media type 99, 9 or 12 are left exactly as the base adapter built them.
                if (msg.mediaType != 99 && msg.mediaType != 9 && msg.mediaType != 12) {
                    boolean glue = false;
                    boolean hideName = false;
                    if (!msg.isCompleted && getCount() > 1 && position > 0) {
                        ChatMessage lastMsg = getItem(position - 1);
                        if (lastMsg.mediaType != 9 && lastMsg.mediaType != 12 && msg.sender.equalsIgnoreCase(lastMsg.sender)) {
                            glue = true;
                            // consecutive text messages of one sender show the name only once
                            hideName = msg.mediaType == 0;
                        }
                    }
                    if (!msg.isIncoming() && h.subtitle != null) {
                        // ChatFragment must be a ChatFragment3 for this assignment to compile;
                        // outside groups the subtitle is always hidden.
                        ChatFragment3 chatFragment3 = (ChatFragment) owner;
                        if (chatFragment3.isGroup) {
                            if (hideName) {
                                h.subtitle.setVisibility(View.GONE);
                            } else {
                                // Falls back to the raw sender when the database has no stored
                                // name.
                                String name = ChatDatabase.instance.getUserName(msg.sender);
                                h.subtitle.setVisibility(View.VISIBLE);
                                TextView textView = h.subtitle;
                                if (name == null) {
                                    name = msg.sender;
                                }
                                textView.setText(name);
                                h.subtitle.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 13, msg));
                            }
                            if (chatFragment3.colorMap.containsKey(msg.sender)) {
                                h.subtitle.setTextColor((Integer) chatFragment3.colorMap.get(msg.sender));
                            } else {
                                // A sender seen for the first time gets the owner's next color,
                                // kept in colorMap so the same sender keeps that color on later
                                // rows.
                                chatFragment3.colorMap.put(msg.sender, chatFragment3.nextColor());
                                h.subtitle.setTextColor((Integer) chatFragment3.colorMap.get(msg.sender));
                            }
                        } else {
                            h.subtitle.setVisibility(View.GONE);
                        }
                    }
                    if (h.emptyView != null) {
                        if (glue) {
                            h.emptyView.setPadding(0, 0, 0, 0);
                        } else {
                            float scale = ((ChatFragment) owner).getResources().getDisplayMetrics().density;
                            // This branch uses a 4dp gap: density 2.0 gives 8 px.
                            h.emptyView.setPadding(0, (int) (4.0f * scale), 0, 0);
                        }
                    }
                    if (h.bubble != null) {
                        h.bubble.setIsGlue(glue);
                    }
                }
                return view;
            }
        }
    }

    /**
     * Convenience constructors fix the view type to match the owner's class: 0 for ChatFragment2, 1
     * for ChatFragment.
     */
    public ChatMessageAdapter(ChatFragment2 fragment) {
        this(fragment, 0);
    }

    public ChatMessageAdapter(ChatFragment fragment) {
        this(fragment, 1);
    }
}
