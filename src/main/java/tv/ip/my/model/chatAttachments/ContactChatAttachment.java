/*
 * Draws a chat row for a shared contact and builds the outgoing service message for it. The
 * contact's identifier is carried in the message's media thumb URI field: it is shown as the nick,
 * turned into an avatar URI, opened as a profile on tap and sent as the "contact" JSON field.
 * getView picks the sent or received layout through createView, binds these fields, tints received
 * bubbles and finishes with the base class's common behaviour. The static helpers supply the
 * localized notification label as plain text or with an icon.
 */
package tv.ip.my.model.chatAttachments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;

public class ContactChatAttachment extends ChatAttachment {

    public ContactChatAttachment(Context mContext, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(mContext, chatFragment, chatMessage);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A row without a holder tag cannot be rebound, so a new one is inflated. Otherwise the
        // holder stored by an earlier createView is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView();

            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "ContactChatAttachment: createView()");
            }

        } else {
            holder = (ChatViewHolder) convertView.getTag();

            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "ContactChatAttachment: getTag()");
            }
        }

        // A binding failure is logged and the rest of getView still runs, so time, status and
        // selection are applied anyway.
        try {
            if (chatMessage.getMediaThumbUri() != null) {
                // The contact identifier from the media thumb URI is resolved to an avatar
                // thumbnail URI through the app settings. The same value is shown in txtSize,
                // which createView binds to the txt_nick view.
                holder.thumb.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(chatMessage.getMediaThumbUri())));
                holder.txtSize.setText(chatMessage.getMediaThumbUri());
            }

            if (chatMessage.getMediaUri() != null) {
                holder.txtMessage.setText(chatMessage.getMediaUri());
            }

            holder.viewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatFragment.showProfile(chatMessage.getMediaThumbUri());
                }
            });

            // Unlike the base class handlers, this one returns true, consuming the long press so
            // it is not treated as unhandled.
            holder.viewIcon.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press.
                    chatFragment.selectMessage(position, true);
                    return true;
                }
            });

        } catch (Exception e) {
            Log.e("ContactChatAttachment", "getView: failed to bind contact item", e);
        }

        // from others
        if (!chatMessage.isMyMessage()) {
            // Only received bubbles are tinted: notices get the notice colour filter and other
            // messages the default one. The user's own bubbles keep the layout's background.
            if (holder.chatBalloon != null && holder.parentChatBalloon != null) {
                if (chatMessage.isNotice()) {
                    holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
                } else {
                    holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
                }
            }
        }

        // Common behaviour runs after the contact fields are bound, and its result is the view
        // this method returns.
        return addCommonViewBehaviour(position, convertView, parent);
    }

    @Override
    public String getIrmMessage() {
        return chatMessage.getMessage();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isUploadRequired() {
        return false;
    }

    /**
     * For example, a direct contact message yields type "text", the current millis as "sent", the
     * message text, "contact" with the identifier, "target" with the recipient and read_once true.
     * A group message uses "target_group" in place of "target".
     */
    @Override
    public JSONObject getServiceMessage() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "text");
        jsonObject.put("sent", AppController.getInstance().getCurrentTimeMillis());
        jsonObject.put("text", getIrmMessage());
        jsonObject.put("contact", chatMessage.getMediaThumbUri());
        if (chatMessage.isGroupMessage()) {
            jsonObject.put("target_group", chatMessage.getTargetUser());
        } else {
            jsonObject.put("target", chatMessage.getTargetUser());
        }
        jsonObject.put("read_once", true);

        return jsonObject;
    }

    @Override
    public String getNotificationText() {
        return getLocalizedName(context);
    }

    /**
     * Returns a fixed prefix character, a space and the localized contact label, for places that
     * need plain text.
     */
    public static String getLocalizedName(Context context) {
        return "\ud83d\udc64 " + context.getString(R.string.notification_contact);
    }

    static public SpannableString getLocalizedNameSpan(Context context) {
        // The first of the two leading spaces is drawn as the icon by the ImageSpan over range
        // 0..1. The second space separates the icon from the label.
        String message = "  " + context.getString(R.string.notification_contact);
        SpannableString ss = new SpannableString(message);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_notification_contact_16dp);
        // Bounds are set to the drawable's intrinsic size because an ImageSpan draws its drawable
        // within those bounds.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Creates a new holder in the field and stores it as the view's tag so later getView calls can
     * reuse it. Status views exist only in the sent layout and the name only in the received one.
     * The remaining views are looked up in both.
     */
    private View createView() {
        holder = new ChatViewHolder();

        View convertView;

        if (chatMessage.isMyMessage()) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_contact_sent, null);

            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.imgSending = (ImageView) convertView.findViewById(R.id.icon_status_sending);
            holder.imgSrvReceived = (ImageView) convertView.findViewById(R.id.icon_status_srv_rcv);
            holder.imgCliReceived = (ImageView) convertView.findViewById(R.id.icon_status_cli_rcv);
            holder.imgRead = (ImageView) convertView.findViewById(R.id.icon_status_read);
            holder.imgFailed = (ImageView) convertView.findViewById(R.id.icon_failed);

        } else {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_contact_received, null);

            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
        }

        holder.txtTime = (TextView) convertView.findViewById(R.id.txt_date);
        holder.txtDateHeader = (TextView) convertView.findViewById(R.id.date_header);
        holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
        holder.txtSize = (TextView) convertView.findViewById(R.id.txt_nick);
        holder.parentChatBalloon = convertView.findViewById(R.id.parent_chat_balloon);
        // The same bubble view is both the tap target for the profile (viewIcon) and the view
        // whose background is tinted (chatBalloon).
        holder.viewIcon = holder.chatBalloon = (ChatBubbleView) convertView.findViewById(R.id.chat_balloon);
        holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_message);
        holder.selectionView = convertView.findViewById(R.id.selection_view);
        holder.rootView = convertView.findViewById(R.id.llab);

        convertView.setTag(holder);

        return convertView;

    }

}
