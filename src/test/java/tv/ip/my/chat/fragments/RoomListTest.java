package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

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
}
