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
 * The Classes tab of the main screen loads the user's rooms from the API (room/user), lists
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
            EventBus.post("SET_CONVERSATION_TAB", tab);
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

    /**
     * Room chat: in a class room whose room list gives msg_per_day 5, a user who isn't premium sends
     * five messages, each counted once (the button shows 1/5 to 5/5); then the chat locks by the message count, also to the keyboard's Enter.
     */
    @Test
    public void classRoomChatCountsEachMessageOnceUpToTheDailyLimit() throws Exception {
        try (AppStart start = new AppStart()) {
            ChatFragment2 chat = classRoomChatOf(start, null);
            for (int i = 1; i <= 5; i++) {
                assertEquals("Enviar mensagem (" + i + "/5)", chat.limitedMessagesButton.getText().toString());
                assertTrue(chat.messageEditText.isShown());
                chat.messageEditText.setText("answer " + i);
                chat.limitedMessagesButton.performClick();
                start.settle();
            }
            assertEquals(5, chat.messageList.size());
            assertEquals("answer 5", ((ChatMessage) chat.messageList.get(4)).text);
            // no sixth: neither the input nor the counting button is left, only the lock
            assertEquals(android.view.View.GONE, chat.limitedMessagesView.getVisibility());
            assertEquals(android.view.View.GONE, chat.sendMessagePanel2.getVisibility());
            assertEquals(android.view.View.VISIBLE, chat.moderatedView.getVisibility());
            assertEquals("Chat locked by message count", chat.moderatedText.getText().toString());
            // nor does the keyboard's Enter send a sixth
            chat.messageEditText.setText("answer 6");
            start.pressEnter(chat.messageEditText);
            assertEquals(5, chat.messageList.size());
            assertEquals(5, tv.ip.my.database.ChatDatabase.instance.getSentMessagesCount("bio-lmn"));
        }
    }

    /** Room chat: in the same class room, a premium user (alice) writes in the normal input, and no message is counted. */
    @Test
    public void classRoomChatDoesNotCountAPremiumUser() throws Exception {
        try (AppStart start = new AppStart()) {
            ChatFragment2 chat = classRoomChatOf(start, "alice");
            chat.messageEditText.setText("a question for the class");
            chat.sendButton.performClick();
            start.settle();
            assertEquals("a question for the class", ((ChatMessage) chat.messageList.get(0)).text);
            assertEquals(android.view.View.VISIBLE, chat.sendMessagePanel2.getVisibility());
            assertEquals(android.view.View.GONE, chat.limitedMessagesView.getVisibility());
            assertEquals(0, tv.ip.my.database.ChatDatabase.instance.getSentMessagesCount("bio-lmn"));
        }
    }

    /** Signs up (nick null) or logs in as nick, opens the one class room (msg_per_day 5), takes its note, and the engine enters the room. */
    private static ChatFragment2 classRoomChatOf(AppStart start, String nick) throws Exception {
        start.server.addRoom(com.google.gson.JsonParser.parseString("{name:'bio-lmn',topic:'Biology'}").getAsJsonObject());
        start.server.addUser("alice", "Alice Souza", "alice123", "premium");
        JsonObject config = new JsonObject();
        config.addProperty("msg_per_day", 5);
        start.server.setRoomConfig(config);
        MyRegistrationActivity signUp = (MyRegistrationActivity) start.launch();
        MyMainActivity main = (MyMainActivity) (nick == null ? start.signUp(signUp, "55", "11987650071") : start.logIn(signUp, nick, nick + "123"));
        RoomActivity room = start.openOnlyClassRoom(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "bio-lmn").put("co", 0).put("vu", 4));
        AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "bio-lmn").put("m", "").put("list", new org.json.JSONArray()));
        start.settle();
        return (ChatFragment2) room.chatFragment;
    }

    /** A tap on a class in the classes list opens its chat-room screen, whose chat shows the room's history. */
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

    /** A class's chat-room screen lists the newest 50 messages; a pull asks for the room by its name (not its topic), adds the older ones at the top, and the next pull adds nothing. */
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
                assertTrue(start.server.requests().toString(), start.await(() -> chat.messageList.size() == 50 && !chat.swipeRefresh.isRefreshing()));
                assertEquals(texts(name[1], 5, 54), chat.messageList.stream().map(m -> ((ChatMessage) m).text).collect(java.util.stream.Collectors.toList()));

                String asked = "GET /room/" + name[0] + " -> 200";
                long before = start.server.requests().stream().filter(asked::equals).count();
                // the pull: the view shows its spinner and calls its listener
                java.lang.reflect.Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
                field.setAccessible(true);
                for (int pull = 0; pull < 2; pull++) {
                    chat.swipeRefresh.setRefreshing(true);
                    ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(chat.swipeRefresh)).onRefresh();
                    assertTrue(start.server.requests().toString(), start.await(() -> !chat.swipeRefresh.isRefreshing()));
                    start.settle();
                    assertEquals(start.server.requests().toString(), before + 1, start.server.requests().stream().filter(asked::equals).count());
                    assertEquals(texts(name[1], 0, 54), chat.messageList.stream().map(m -> ((ChatMessage) m).text).collect(java.util.stream.Collectors.toList()));
                }

                room.findViewById(tv.ip.box.R.id.btn_close).performClick();
                assertTrue(start.afterAction() instanceof MyClassesListActivity);
            }
        }
    }

    private static java.util.List<String> texts(String prefix, int from, int to) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = from; i <= to; i++) out.add(prefix + i);
        return out;
    }
}
