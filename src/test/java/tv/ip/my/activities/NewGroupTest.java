package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * J12: on the main screen the user taps "new group", names it, picks a followed user and the
 * group is created on the server with both, stored, and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NewGroupTest {

    @Test
    public void newGroupWithPickedMemberIsCreatedStoredAndOpened() throws Exception {
        try (AppStart start = new AppStart()) {
            // another user of the server, and a signed-in device that follows bob12
            start.server.addUser("bob12", "Bob", "pw-bob12");
            start.signIn("me12");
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

            assertTrue(start.server.requests().toString(), start.await(group::isFinishing));
            // the group's chat opens; the group that the server made is stored with its two members
            Activity chat = start.afterAction();
            String id = chat.getIntent().getStringExtra("EXTRA_TARGET_USER");
            Chat stored = ChatDatabase.instance.getGroupById(id);
            assertEquals("Team", stored.chatName);
            assertEquals(2, ChatDatabase.instance.getGroupUsers(id).size());
        }
    }
}
