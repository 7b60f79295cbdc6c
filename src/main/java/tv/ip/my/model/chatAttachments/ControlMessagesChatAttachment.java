/*
 * Draws control-message rows that carry only message text and an optional date header. getView
 * reuses a tagged row or inflates one through createView, sets the text and toggles the header. It
 * does not call addCommonViewBehaviour, so these rows get no time, status indicators or selection
 * handling. getServiceMessage builds a plain "text" payload.
 */
package tv.ip.my.model.chatAttachments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;

public class ControlMessagesChatAttachment extends ChatAttachment {

    public ControlMessagesChatAttachment(Context mContext, IChatFragment chatFragment, ChatMessage chatMessage) {

        super(mContext, chatFragment, chatMessage);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // An untagged or missing view is replaced by a new one; otherwise the holder from the tag
        // is rebound.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView();

            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "ControlMessagesChatAttachment: createView()");
            }
        } else {
            holder = (ChatViewHolder) convertView.getTag();

            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "ControlMessagesChatAttachment: getTag()");
            }
        }

        holder.txtMessage.setText(chatMessage.getMessage());
        // The header is hidden first because rows are recycled, and shown again only when this
        // message has one.
        holder.txtDateHeader.setVisibility(View.GONE);
        if (chatMessage.hasHeader()) {
            holder.txtDateHeader.setVisibility(View.VISIBLE);
            holder.txtDateHeader.setText(chatMessage.getHeaderText());
        }
        // The view is returned directly. The holder built here has no time, status or selection
        // views for the common behaviour to use.
        return convertView;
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
     * Same payload as other text messages, with "target_group" for groups and "target" otherwise,
     * and read_once always true.
     */
    @Override
    public JSONObject getServiceMessage() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "text");
        jsonObject.put("sent", AppController.getInstance().getCurrentTimeMillis());
        jsonObject.put("text", getIrmMessage());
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
        return chatMessage.getMessage();
    }

    /**
     * Inflates the control layout and looks up only the text, header and root views. The holder is
     * stored as the tag so it can be reused.
     */
    private View createView() {
        holder = new ChatViewHolder();

        View convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_control_messages, null);

        holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_message);
        holder.txtDateHeader = (TextView) convertView.findViewById(R.id.date_header);
        holder.rootView = convertView.findViewById(R.id.llab);

        convertView.setTag(holder);

        return convertView;
    }

}
