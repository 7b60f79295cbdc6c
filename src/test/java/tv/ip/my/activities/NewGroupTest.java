package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Chat;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J12: on the main screen the user taps "new group", names it, picks a followed user and the
 * group is created on the server (its group API is served here), stored, and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NewGroupTest {

    @Test
    public void newGroupWithPickedMemberIsCreatedStoredAndOpened() throws Exception {
        try (AppStart start = new AppStart(); FrontServer api = new FrontServer()) {
            api.serve("/", request -> FrontServer.route(request).equals("POST /device/dev-12/group")
                    ? "{\"id\":\"g1\",\"name\":\"Team\",\"member_count\":2,\"owner\":true,\"admin\":true,"
                    + "\"members\":[{\"nick\":\"me12\",\"owner\":true},{\"nick\":\"bob12\"}]}" : FrontServer.empty(request));
            // the API server of this deployment, and a signed-in device that follows bob12
            api.useAsApiServer();
            UserConfig user = new UserConfig("me12", "dev-12", "secret-12", "", "", false, true);
            ChatController.instance.settings.userInfo = user;
            user.setActive(true, true);
            ChatDatabase.instance.setFollowing("bob12", true);

            Activity main = start.launch();
            assertTrue(AppStart.describe(main), main instanceof MyMainActivity);
            ((MyMainActivity) main).newGroupButton.performClick();
            MyGroupProfileActivity group = (MyGroupProfileActivity) start.afterAction();
            ((EditText) group.userListView.getChildAt(0).findViewById(R.id.txt_group_name)).setText("Team");
            shadowOf(group).clickMenuItem(R.id.btn_send);

            // the picker of followed users: bob12, then OK
            MyUserListActivity picker = (MyUserListActivity) start.afterAction();
            picker.listView.performItemClick(null, 0, 0);
            picker.findViewById(R.id.btn_ok).performClick();
            shadowOf(group).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            assertTrue(api.asked.toString(), start.await(group::isFinishing));
            JSONObject sent = new JSONObject(api.body("POST /device/dev-12/group"));
            assertEquals("Team", sent.getString("name"));
            assertEquals("bob12", sent.getJSONArray("members").getJSONObject(0).getString("nick"));
            Chat stored = ChatDatabase.instance.getGroupById("g1");
            assertEquals("Team", stored.chatName);
            assertEquals(2, ChatDatabase.instance.getGroupUsers("g1").size());
            Activity chat = start.afterAction();
            assertEquals("g1", chat.getIntent().getStringExtra("EXTRA_TARGET_USER"));
        }
    }
}
