/*
 * Displays a marketplace proposal message in the chat list and turns it into outgoing payloads.
 * getView reuses a recycled row or builds one with createView, which stores a ChatViewHolder as
 * the view's tag. It then fills in the thumbnail, price, title and an action button that opens the
 * proposal link, tints balloons of received messages, and finishes in addCommonViewBehaviour.
 * getComponent builds the JSON object with name, href, price and image that getIrmMessage and
 * getServiceMessage both embed, while the static helpers build notification labels.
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
import android.widget.Button;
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

public class ProposalChatAttachment extends ChatAttachment {
    public ProposalChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(context, chatFragment, chatMessage);
    }

    /**
     * The inherited holder field is set on both branches below before binding reads it: either
     * from a recycled view's tag, or freshly inside createView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // just recycle the old View
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChatViewHolder) convertView.getTag();
            if(AppController.DEBUG) Log.d("CHATREFACTORLOG", "ProposalChatAttachment: getTag()");
        } else {
            // none to recycle, create a new View
            convertView = createView();
            if(AppController.DEBUG) Log.d("CHATREFACTORLOG", "ProposalChatAttachment: createView()");
        }

        // Any exception while binding is logged, so the balloon tint and addCommonViewBehaviour
        // below still run.
        try {
            String thumbUri = chatMessage.getMediaThumbUri();
            // A null thumbnail URI is passed through as null instead of being parsed, so the image
            // view is cleared rather than Uri.parse being given null.
            holder.thumb.setImageURI(thumbUri != null ? Uri.parse(thumbUri) : null);
            holder.txtSize.setText(chatMessage.getProposalPrice());
            holder.txtMessage.setText(chatMessage.getMessage());
            // The button does the same as this attachment's own onClick: it opens the marketplace
            // view for the proposal's href.
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.openMarketplaceView(chatMessage.getProposalHref());
                }
            });
        } catch (Exception e) {
            Log.e("CHATREFACTORLOG", "ProposalChatAttachment: bind failed", e);
        }

        // Only received messages are tinted, with the notice filter or the default one; sent
        // messages keep their layout's background. The null checks cover layouts that lack the
        // balloon views.
        if (!chatMessage.isMyMessage() && holder.chatBalloon != null && holder.parentChatBalloon != null) {   // messages from others
            if (chatMessage.isNotice()) {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
            } else {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
            }
        }

        // The row that addCommonViewBehaviour returns is what the list shows, so it is returned as
        // is.
        return addCommonViewBehaviour(position, convertView, parent);
    }

    @Override
    public boolean isUploadRequired() {
        return false;
    }

    @Override
    public String getIrmMessage() throws JSONException {
        // Produces text of the form proposal={...}, with the component's JSONObject.toString
        // output after the equals sign.
        return String.format("proposal=%s", getComponent().toString());
    }

    @Override
    public JSONObject getServiceMessage() throws JSONException {
        // The payload keeps type "text" and carries the proposal twice: as a nested object and as
        // the same "proposal=" text that getIrmMessage produces. getComponent is called once for
        // each.
        JSONObject sendData = new JSONObject();
        sendData.put("type", "text");
        sendData.put("sent", AppController.getInstance().getCurrentTimeMillis());
        sendData.put("proposal", getComponent());
        sendData.put("text", "proposal=" + getComponent());
        // Group messages address the target through target_group, other messages through target;
        // both take getTargetUser.
        if (chatMessage.isGroupMessage()) {
            sendData.put("target_group", chatMessage.getTargetUser());
        } else {
            sendData.put("target", chatMessage.getTargetUser());
        }
        sendData.put("read_once", true);
        return sendData;
    }

    /**
     * With org.json, putting a null value removes the key, so a proposal without a thumbnail URI,
     * for example, yields an object with no "image" entry.
     */
    public JSONObject getComponent() throws JSONException {
        JSONObject proposalAttachment = new JSONObject();
        proposalAttachment.put("name",chatMessage.getMessage());
        proposalAttachment.put("href", chatMessage.getProposalHref());
        proposalAttachment.put("price", chatMessage.getProposalPrice());
        proposalAttachment.put("image", chatMessage.getMediaThumbUri());
        return proposalAttachment;
    }

    @Override
    public String getNotificationText() {
        return getLocalizedName(this.context);
    }

    @Override
    public void onClick(View v) {
        chatFragment.openMarketplaceView(chatMessage.getProposalHref());
    }

    public static String getLocalizedName(Context context) {
        return "\uD83D\uDCB2 " + context.getString(R.string.notification_proposal);
    }

    /**
     * The two leading spaces matter: the ImageSpan replaces the first character with the icon, and
     * the second leaves a gap before the label.
     */
    public static SpannableString getLocalizedNameSpan(Context context) {
        String notificationText = "  " + context.getString(R.string.notification_proposal);
        SpannableString contentText = new SpannableString(notificationText);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_notification_proposal_16dp);
        // An ImageSpan drawable needs bounds to be drawn at all; here it takes its intrinsic size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The span covers only index 0, the first space.
        contentText.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return contentText;
    }

    /**
     * Picks the sent or received proposal layout, and only the received one gets txtName.
     * findViewById returns null for ids a layout lacks, which is why getView checks the balloon
     * views before tinting them.
     */
    private View createView() {
        View view;
        holder = new ChatViewHolder();

        if (chatMessage.isMyMessage()) {                // message sent by me
            // The context must be an Activity to get its layout inflater; any other Context makes
            // this cast throw.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_proposal_sent, null);
        } else {                                        // messages from others
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_proposal_received, null);
            holder.txtName = view.findViewById(R.id.txt_name);
        }


        holder.parentChatBalloon = view.findViewById(R.id.parent_chat_balloon);
        holder.chatBalloon = (ChatBubbleView) view.findViewById(R.id.chat_balloon);
        holder.txtStatus = (TextView) view.findViewById(R.id.txt_status);
        holder.imgFailed = (ImageView) view.findViewById(R.id.icon_failed);
        holder.txtDateHeader = (TextView) view.findViewById(R.id.date_header);

        holder.thumb = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.txtSize = (TextView) view.findViewById(R.id.txt_type);
        holder.btnAction = (Button) view.findViewById(R.id.btn_action);
        holder.txtMessage = view.findViewById(R.id.txt_message);
        holder.selectionView = view.findViewById(R.id.selection_view);
        holder.rootView = view.findViewById(R.id.llab);

        // Storing the holder as the tag is what lets getView recycle this row later.
        view.setTag(holder);

        return view;
    }
}
