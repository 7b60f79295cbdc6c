package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Chat;
import tv.ip.start.AppStart;

/**
 * On the main screen the user taps "new group", names it, picks two followed users and the
 * group is created on the server with the three, stored, and its chat opens; a message sent there
 * goes through the mailbox to the other two members' phones and turns delivered.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NewGroupTest {

    @Test
    public void newGroupWithPickedMembersIsCreatedStoredAndItsMessageReachesThem() throws Exception {
        try (AppStart start = new AppStart()) {
            // the group's chat opens; the group that the server made is stored with its three members
            Activity chat = newGroupChat(start, "12", "Team");
            String id = chat.getIntent().getStringExtra("EXTRA_TARGET_USER");
            Chat stored = ChatDatabase.instance.getGroupById(id);
            assertEquals("Team", stored.chatName);
            assertEquals(3, ChatDatabase.instance.getGroupUsers(id).size());

            // a message in the group: not to the engine (which would take it), but to the members' mailboxes
            java.util.List<String> toEngine = new java.util.ArrayList<>();
            AppStart.useEngineCommunicator(new tv.ip.myheart.MyHeartCom(tv.ip.my.controller.ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean sendPrivateMessage(String text, String nick, tv.ip.myheart.ChatMsgMode mode) {
                    toEngine.add(text);
                    return true;
                }
            });
            tv.ip.my.chat.fragments.ChatFragment fragment = ((MyPrivateMessageActivity) chat).chatFragment;
            fragment.messageEditText.setText("hello team");
            fragment.sendButton.performClick();
            for (String nick : new String[] {"bob12", "carol12"}) {
                assertTrue(start.server.requests().toString(), start.await(() -> !start.server.mailboxOf(nick).isEmpty()));
                assertEquals("hello team", start.server.mailboxOf(nick).get(0).get("text").getAsString());
                assertEquals(id, start.server.mailboxOf(nick).get(0).get("group").getAsString());
            }
            assertTrue(start.await(() -> ChatDatabase.instance.getMessagePage(id, 1, 0).get(0).status == 4));
            assertEquals(java.util.Collections.emptyList(), toEngine);
        }
    }

    /**
     * In the profile of a group that the user made, a tap on the group's picture opens the viewer
     * on the group's picture, the one that the profile's header shows.
     */
    @Test
    public void tapOnTheGroupPictureOpensTheGroupsPicture() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity chat = newGroupChat(start, "13", "Crew");
            String id = chat.getIntent().getStringExtra("EXTRA_TARGET_USER");

            // the group's profile from its chat, then a tap on its picture
            chat.findViewById(R.id.listIcon).performClick();
            MyGroupProfileActivity profile = (MyGroupProfileActivity) start.afterAction();
            profile.userListView.getChildAt(0).findViewById(R.id.imgAvatar).performClick();
            Intent viewer = shadowOf(profile).getNextStartedActivity();
            assertEquals(MyImageViewActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(tv.ip.my.controller.SettingsStore.getGroupAvatarUrl(id), viewer.getStringExtra("IMAGE_FILE_URL"));
        }
    }

    /**
     * Two other users of the server with their phones ("bob" and "carol" with the suffix), and a
     * signed-in device ("me" with it) that follows them; on the main screen the user taps "new
     * group", names it, picks the two and taps OK. Returns the screen that opens after it.
     */
    private static Activity newGroupChat(AppStart start, String suffix, String name) throws Exception {
        start.signIn("me" + suffix);
        for (String nick : new String[] {"bob" + suffix, "carol" + suffix}) {
            AppStart.deviceOf(start.server, nick);
            ChatDatabase.instance.setFollowing(nick, true);
        }

        Activity main = start.launch();
        assertTrue(AppStart.describe(main), main instanceof MyMainActivity);
        ((MyMainActivity) main).newGroupButton.performClick();
        MyGroupProfileActivity group = (MyGroupProfileActivity) start.afterAction();
        ((EditText) group.userListView.getChildAt(0).findViewById(R.id.txt_group_name)).setText(name);
        shadowOf(group).clickMenuItem(R.id.btn_send);

        // the picker of followed users: bob and carol, then OK
        MyUserListActivity picker = (MyUserListActivity) start.afterAction();
        picker.listView.performItemClick(null, 0, 0);
        picker.listView.performItemClick(null, 1, 1);
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(group).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue(start.server.requests().toString(), start.await(group::isFinishing));
        return start.afterAction();
    }
}
