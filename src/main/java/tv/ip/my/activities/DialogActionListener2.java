/*
 * Handles a dialog click by casting the payload to the type its mode expects and acting on it. The
 * actions are: finishing a metaverse session on the server, opening the terms view, blocking a
 * chat user, proceeding past an SSL error, or dismissing a MetaverseRoomFragment dialog. Mode 2
 * has no case of its own, so it takes the default path and needs a MetaverseRoomFragment payload.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;



import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseRoomFragment;
import tv.ip.my.util.NotificationType;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {

    public final int mode;

    public final Object payload;

    public DialogActionListener2(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                BaseVideoActivity activity = (BaseVideoActivity) this.payload;
                String irmServer = activity.controller.session.irmServer;
                // With no IRM server in the session, the dialog stays open and nothing is sent.
                if (irmServer == null || irmServer.isEmpty()) {
                    break;
                }
                dialog.cancel();
                NotificationClient nc = activity.controller.notificationClient;
                String roomUUID = activity.getRoomId();
                // With no active metaverse session, the id stays empty; room "r1" and session "s9"
                // give "/room/r1/metaverse/s9/finish".
                String sessionId = "";
                if (Metaverse.isSessionActive()) {
                    sessionId = Metaverse.getSession().sessionId;
                }
                String endpoint = String.format("/room/%s/metaverse/%s/finish",
                        roomUUID, sessionId);
                JsonResponseCallback cb = new JsonResponseCallback(activity, 0);
                // The request is posted only when both credential fields are set; otherwise the
                // listener is told they are missing. The dialog is already cancelled in either
                // case.
                if (nc.defaultValue != null && nc.sessionToken != null) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("irm_server", irmServer);
                        // The body is a JSON object holding irm_server, and the response goes to
                        // JsonResponseCallback in mode 0.
                        nc.sendPost(endpoint, okhttp3.RequestBody.create(jo.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_FINISH_METAVERSE_SESSION, cb);
                        break;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        break;
                    }
                } else {
                    nc.listener.onMissingCredentials();
                    break;
                }
            }
            case 1: {
                MyAcceptTerms activity2 = (MyAcceptTerms) payload;
                dialog.cancel();
                activity2.openTermsView();
                break;
            }
            case 3: {
                MyPrivateMessageActivity activity3 = (MyPrivateMessageActivity) payload;
                ChatDatabase db = ChatDatabase.instance;
                // The block is stored in the chat database before the dialog is dismissed.
                db.setBlocked(activity3.targetUser, true);
                dialog.dismiss();
                break;
            }
            case 4: {
                SslErrorHandler handler = (SslErrorHandler) payload;
                try {
                    // Any exception from proceed is swallowed.
                    handler.proceed();
                    break;
                } catch (Exception unused) {
                    break;
                }
            }
            default: {
                MetaverseRoomFragment f = (MetaverseRoomFragment) payload;
                // The dialog is dismissed before the fragment is told, so onDismissed runs with
                // the dialog already gone.
                dialog.dismiss();
                f.onDismissed();
                break;
            }
        }
    }
}
