package tv.ip.my.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.model.ChatState;
import tv.ip.myheart.RemoteMessage;

/**
 * The channel's modes that the engine reports on joining reach the state the channel screens read
 * (ChatController.channelModes): the owner options' persistent switch reads starred, chat history
 * alerted, show-user-list highlighted, and the settings dump the same fields.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelModesTest {

    @Test
    public void channelModesFromTheEngineSetTheFieldsTheScreensRead() throws Exception {
        tv.ip.start.AppStart.newProcess();
        HeartEventHandler engineEvents = ChatController.instance.serviceHub;

        engineEvents.onMyHeartEngineMessage(message("srv_enter_channel", new JSONObject().put("c", "mychannel").put("co", 0).put("vu", 1)));
        engineEvents.onMyHeartEngineMessage(message("srv_channel_modes", new JSONObject().put("c", "mychannel").put("m", "+U")
                .put("list", new JSONArray().put(new JSONObject().put("m", "P")).put(new JSONObject().put("m", "G"))
                        .put(new JSONObject().put("m", "w").put("mp", "mychannel")))));
        shadowOf(Looper.getMainLooper()).idle();

        ChatState modes = ChatController.instance.channelModes;
        assertEquals("mychannel", modes.key);
        assertTrue("persistent (P)", modes.starred);
        assertTrue("chat history (G)", modes.alerted);
        assertTrue("show user list (U)", modes.highlighted);
        assertEquals("owner (w)", "mychannel", modes.title);
        assertFalse("voice rx (q) not set", modes.scrolled);
    }

    private static RemoteMessage message(String cmd, JSONObject data) {
        RemoteMessage message = new RemoteMessage();
        message.cmd = cmd;
        message.data = data;
        return message;
    }
}
