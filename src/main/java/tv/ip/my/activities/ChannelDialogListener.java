/*
 * Handles the confirm button of a channel text dialog, using the text typed into the EditText
 * supplied at construction. Action 0 sends that text as the new channel topic through the
 * connection's communicator. Any other code posts a share message with that text to the
 * notification client's REST path for the channel, with a ResponseHandler of action 1 as callback.
 * Both paths use controller.username as the channel name.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.PayloadKey;
import tv.ip.my.util.NotificationType;

public final class ChannelDialogListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final HostActivity host;
    public final EditText input;

    public ChannelDialogListener(HostActivity host_i, EditText input_i, int action_i)
    {
        action=action_i;
        host=host_i;
        input=input_i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (action)
        {
            case 0:
            {
                String topic=input.getText().toString();
                // With no username there is no channel to set a topic on, so the request is
                // skipped without any message.
                if (host.controller.username!=null)
                    host.controller.connection.service.getComunicator().requestSetChannelTopic(host.controller.username,topic);
                break;
            }
            default:
            {
                String topic=input.getText().toString();
                NotificationClient dataStore=host.controller.dataStore;
                String channel=host.controller.username;
                String token;
                // The device id goes out as the password only while the controller is paused;
                // otherwise token stays null and the password key is left out of the JSON.
                if (host.controller.isPaused) token=host.controller.getDeviceId();
                else token=null;
                long sent=ChatController.instance.getUptime();
                ResponseHandler callback=new ResponseHandler(1,this);
                String deviceId=dataStore.deviceId;
                // Both the device id and the device token must be present, otherwise the session
                // listener is told the session is missing. When both are present but the channel
                // is null, nothing at all happens.
                if ((deviceId!=null)&&(dataStore.deviceToken!=null))
                {
                    if (channel!=null)
                    {
                        // Values are inserted as they are, so device id d1 and channel news give
                        // /device/d1/channel/news/message.
                        String path=String.format("/device/%s/channel/%s/message",deviceId,channel);
                        JSONObject json=new JSONObject();
                        try
                        {
                            json.put("type","share");
                            json.put("sent",sent);
                            json.put("channel",channel);
                            json.put("topic",topic);
                            if (token!=null) json.put("password",token);
                            // The followers flag is sent together with the
                            // NOTIFICATION_INVITE_ALL_FOLLOWERS type given to sendRequest.
                            json.put("followers",true);
                            dataStore.sendRequest(null,path,
                                    okhttp3.RequestBody.create(json.toString(),PayloadKey.get()),
                                    NotificationType.NOTIFICATION_INVITE_ALL_FOLLOWERS,callback);
                        }
                        catch (JSONException e)
                        {
                            // On a JSON error only the stack trace is printed; no request is sent
                            // and the callback is never called.
                            e.printStackTrace();
                        }
                    }
                }
                else dataStore.sessionListener.onSessionMissing();
            }
        }
    }
}
