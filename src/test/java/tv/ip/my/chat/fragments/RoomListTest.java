package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ip.my.activities.ChatRoomActivity;
import tv.ip.my.activities.MyClassesListActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.room.TopicRecord;
import tv.ip.start.AppStart;

/**
 * J10: the Classes tab of the main screen loads the user's rooms from the API (room/user), lists
 * them, and a tap on a room opens the room screen of that room, whose chat shows the room's history.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RoomListTest {

    @Test
    public void classesTabListsTheUsersRoomsAndOpensOne() throws Exception {
        try (AppStart start = new AppStart()) {
            // the start command's data file: its two class rooms
            start.server.load(AppStart.DATA_FILE);
            start.server.addHistory("bio-lmn", "bruno", "cells divide by mitosis");
            JsonObject config = new JsonObject();
            config.addProperty("msg_per_day", 20);
            start.server.setRoomConfig(config);
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");

            // the app goes to the Classes tab as it does after a class link
            Bundle tab = new Bundle();
            tab.putInt("EXTRA_TAB", 1);
            EventBus.post2("SET_CONVERSATION_TAB", tab);
            start.settle();
            RoomListFragment list = (RoomListFragment) main.classesFragment;
            assertTrue(start.server.requests() + " " + AppStart.describe(main), start.await(() -> list.rooms != null && list.rooms.size() == 2));

            int bio = ((TopicRecord) list.rooms.get(0)).name.equals("bio-lmn") ? 0 : 1;
            list.roomListView.performItemClick(null, bio, bio);
            Activity room = start.afterAction();
            assertTrue(AppStart.describe(room), room instanceof RoomActivity);
            assertEquals("bio-lmn", ((RoomActivity) room).room.name);
            assertEquals("Biology", ((RoomActivity) room).channelNameText.getText().toString());
            // a room that the user doesn't run opens with a note on its chat, which the user may hide for good
            AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(note != null && note.isShowing());
            assertEquals("Room chat", shadowOf(note).getTitle().toString());
            assertEquals("Everyone in this room can read the messages you send in its chat. You can send only a limited number of messages a day.",
                    shadowOf(note).getMessage().toString());
            assertEquals("Don't show again", ((CheckBox) shadowOf(note).getView()).getText().toString());
            // the engine enters the room: its chat shows what the room's history holds
            AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "bio-lmn").put("co", 0).put("vu", 4));
            ChatFragment2 chat = (ChatFragment2) ((RoomActivity) room).chatFragment;
            assertTrue(start.await(() -> chat.messageList.stream().anyMatch(m -> "cells divide by mitosis".equals(((ChatMessage) m).text))));
        }
    }

    /** J10: a tap on a class in the classes list opens its chat-room screen, whose chat shows the room's history. */
    @Test
    public void classesListOpensTheChatRoomWithItsHistory() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.load(AppStart.DATA_FILE);
            start.server.addHistory("math-lmn", "bruno", "");  // an empty message is not shown
            start.server.addHistory("math-lmn", "bruno", "homework is on page 12");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            // nothing in the app opens the classes list: Android starts it by intent
            RoomListFragment list = ((MyClassesListActivity) start.follow(new Intent(main, MyClassesListActivity.class))).classesFragment;
            assertTrue(AppStart.describe(start.current()), start.await(() -> list.rooms != null && list.rooms.size() == 2));
            int math = ((TopicRecord) list.rooms.get(0)).name.equals("math-lmn") ? 0 : 1;
            list.roomListView.performItemClick(null, math, math);
            ChatRoomActivity room = (ChatRoomActivity) start.afterAction();
            ChatFragment2 chat = (ChatFragment2) room.chatListener;
            assertTrue(start.server.requests().toString(), start.await(() -> chat.messageList.size() == 1));
            assertEquals("homework is on page 12", ((ChatMessage) chat.messageList.get(0)).text);
        }
    }

    /** J10: a pull on a class's chat-room screen asks for the room by its name (not its topic), lists its messages and stops the spinner. */
    @Test
    public void pullOnTheChatRoomReloadsTheRoomByItsName() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.load(AppStart.DATA_FILE);
            // a full page of history each (50 or more), so that a pull asks for more
            for (int i = 0; i < 55; i++) {
                start.server.addHistory("math-lmn", "bruno", "math " + i);
                start.server.addHistory("bio-lmn", "bruno", "bio " + i);
            }
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            MyClassesListActivity classes = (MyClassesListActivity) start.follow(new Intent(main, MyClassesListActivity.class));
            RoomListFragment list = classes.classesFragment;
            assertTrue(AppStart.describe(start.current()), start.await(() -> list.rooms != null && list.rooms.size() == 2));
            for (String[] name : new String[][] {{"math-lmn", "math "}, {"bio-lmn", "bio "}}) {
                int at = ((TopicRecord) list.rooms.get(0)).name.equals(name[0]) ? 0 : 1;
                list.roomListView.performItemClick(null, at, at);
                ChatRoomActivity room = (ChatRoomActivity) start.afterAction();
                ChatFragment2 chat = (ChatFragment2) room.chatListener;
                assertTrue(start.server.requests().toString(), start.await(() -> chat.messageList.size() == 55 && !chat.swipeRefresh.isRefreshing()));

                String asked = "GET /room/" + name[0] + " -> 200";
                long before = start.server.requests().stream().filter(asked::equals).count();
                // the pull: the view shows its spinner and calls its listener
                java.lang.reflect.Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
                field.setAccessible(true);
                chat.swipeRefresh.setRefreshing(true);
                ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(chat.swipeRefresh)).onRefresh();
                assertTrue(start.server.requests().toString(), start.await(() -> !chat.swipeRefresh.isRefreshing()));
                assertEquals(start.server.requests().toString(), before + 1, start.server.requests().stream().filter(asked::equals).count());
                assertEquals(55, chat.messageList.size());
                assertTrue(chat.messageList.stream().allMatch(m -> ((ChatMessage) m).text.startsWith(name[1])));

                room.findViewById(tv.ip.box.R.id.btn_close).performClick();
                assertTrue(start.afterAction() instanceof MyClassesListActivity);
            }
        }
    }
}
