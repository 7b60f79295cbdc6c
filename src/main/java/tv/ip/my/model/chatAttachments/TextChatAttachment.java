/*
 * Displays plain text chat messages and serializes them for sending. getView reuses a recycled row
 * or inflates one of four layouts through createView, and tints received balloons unless
 * AppSettings.IsGlass() is true. It then runs addCommonViewBehaviour, rewrites the text with
 * trailing padding so the timestamp fits, and makes links, channels and nicks clickable.
 * getIrmMessage returns the raw text, which getServiceMessage wraps in a JSON payload; onClick
 * opens the first URL, or else the first channel, found in the message.
 */
package tv.ip.my.model.chatAttachments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;

public class TextChatAttachment extends ChatAttachment {
    public TextChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(context, chatFragment, chatMessage);
    }

    /**
     * The inherited holder field is filled from the recycled view's tag, or by createView, before
     * any of the code below uses it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // just recycle the old View
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChatViewHolder) convertView.getTag();
        } else {
            // none to recycle, create a new View
            convertView = createView();

            if(AppController.DEBUG) Log.d("CHATREFACTORLOG", "TextChatAttachment: createView()");
        }

        // On glass devices the tint step is skipped entirely.
        if (!AppSettings.IsGlass()) {
            if (!chatMessage.isMyMessage() && holder.chatBalloon != null && holder.parentChatBalloon != null) {
                if (chatMessage.isNotice()) {
                    holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
                } else {
                    holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
                }
            }
        }

        // The padding step below reads txtMessage and txtTime as they stand after this call; this
        // method itself writes txtMessage only in that step.
        convertView = addCommonViewBehaviour(position, convertView, parent);

        // pad the end of the text so that the timestamp fits beside it; longer timestamps
        // and sent messages get extra padding
        if (holder.txtMessage.getText() != null && !holder.txtMessage.getText().toString().isEmpty()) {
            String endSpacing = ChatMessage.END_SPACING_STRING;
            // For example, a 5-character time such as "12:30" keeps the base spacing, while an
            // 8-character time such as "12:30 PM" adds one extra prefix. A sent message adds
            // another, so a sent message with an 8-character time ends with EXTRA + EXTRA + base.
            if ((holder.txtTime != null && holder.txtTime.getText() != null)
                    && (holder.txtTime.getText().length() > 5)) {
                endSpacing = ChatMessage.END_SPACING_STRING_EXTRA + endSpacing;
            }
            if (chatMessage.isMyMessage()) {
                endSpacing = ChatMessage.END_SPACING_STRING_EXTRA + endSpacing;
            }
            // The text is rebuilt from chatMessage.getMessage() rather than appended to the view's
            // current text, so padding does not pile up when a row is bound again.
            holder.txtMessage.setText(String.format("%s%s", chatMessage.getMessage(), endSpacing));
        }

        // Linkifying runs only on API 16 and up, and is skipped for channel messages written by
        // others, which stay plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && !(chatMessage.isChannelMessage() && !chatMessage.isMyMessage())) {
            clickify(holder.txtMessage, chatFragment);
            channelClickify(holder.txtMessage, chatFragment);
            nickClickify(holder.txtMessage, chatFragment);
        }

        // keep the text views from taking focus
        if (holder.txtMessage != null) {
            holder.txtMessage.setFocusable(false);
        }
        if (holder.txtName != null) {
            holder.txtName.setFocusable(false);
        }

        return convertView;
    }

    @Override
    public boolean isUploadRequired() {
        return false;
    }

    @Override
    public String getIrmMessage() {
        return chatMessage.getMessage();
    }

    @Override
    public JSONObject getServiceMessage() throws JSONException {
        JSONObject sendData = new JSONObject();
        sendData.put("type", "text");
        sendData.put("sent", AppController.getInstance().getCurrentTimeMillis());
        sendData.put("text", getIrmMessage());
        if (chatMessage.isGroupMessage()) {
            sendData.put("target_group", chatMessage.getTargetUser());
        } else {
            sendData.put("target", chatMessage.getTargetUser());
        }
        // read_once is always true here, as in the proposal payload.
        sendData.put("read_once", true);
        return sendData;
    }

    @Override
    public String getNotificationText() {
        return chatMessage.getMessage();
    }

    @Override
    public void onClick(View v) {
        // open the first link in the message, or else the first channel mentioned
        Pattern urlClickifier = Pattern.compile("(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+", Pattern.CASE_INSENSITIVE);
        Matcher m = urlClickifier.matcher(chatMessage.getMessage());
        if (m.find()) {
            chatFragment.openWebView(m.group(0));
        } else {
            // Falls back to a channel tag: # then a letter or underscore, then word characters or
            // hyphens, so "join #news-1 now" opens "#news-1". If neither pattern matches, the
            // click does nothing.
            urlClickifier = Pattern.compile("#[a-zA-Z_][\\w-]*", Pattern.CASE_INSENSITIVE);
            m = urlClickifier.matcher(chatMessage.getMessage());
            if (m.find()) {
                chatFragment.openChannel(m.group(0));
            }
        }
    }

    private View createView() {
        View view;
        holder = new ChatViewHolder();

        // Four layouts are possible: channel or normal, each in a sent and a received form.
        // Notices from others use the channel layout.
        if (chatMessage.isMyMessage()) { // message sent by me
            // use the appropriate layout
            if (chatMessage.isChannelMessage()) { // channel message sent by me
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent, null);
            } else { // normal message sent by me
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent, null);
            }
            // The status and delivery icons exist only in the sent layouts, so for received rows
            // these holder fields stay unset.
            holder.txtStatus = (TextView) view.findViewById(R.id.txt_status);
            holder.imgSending = (ImageView) view.findViewById(R.id.icon_status_sending);
            holder.imgSrvReceived = (ImageView) view.findViewById(R.id.icon_status_srv_rcv);
            holder.imgCliReceived = (ImageView) view.findViewById(R.id.icon_status_cli_rcv);
            holder.imgRead = (ImageView) view.findViewById(R.id.icon_status_read);
            holder.imgFailed = (ImageView) view.findViewById(R.id.icon_failed);
        } else { // messages from others or notices
            // use the appropriate layout
            if (chatMessage.isChannelMessage() || chatMessage.isNotice()) { // channel message or notice
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_received, null);
            } else { // normal message from someone else
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_received, null);
            }

            holder.txtName = (TextView) view.findViewById(R.id.txt_name);
        }

        holder.parentChatBalloon = view.findViewById(R.id.parent_chat_balloon);
        holder.chatBalloon = (ChatBubbleView) view.findViewById(R.id.chat_balloon);
        holder.txtTime = (TextView) view.findViewById(R.id.txt_date);
        holder.txtDateHeader = (TextView) view.findViewById(R.id.date_header);
        holder.txtMessage = (TextView) view.findViewById(R.id.txt_message);
        holder.selectionView = view.findViewById(R.id.selection_view);
        holder.rootView = view.findViewById(R.id.llab);

        // The tag is what getView checks to decide whether a row can be recycled.
        view.setTag(holder);

        return view;
    }
}
