/*
 * Runs a chat screen whose behaviour code, set by newInstance and restored in onCreate, decides
 * how each operation is carried out. Code 1 uses the ChatFragment2 paths. Code 2 drives a separate
 * room connection through chatController.getSession() and its HeartEventHandler. Code 3 uses the
 * base paths with the channel name taken from chatActivity. onCreate also resets the room's daily
 * sent-message count and weekly transmission time in ChatDatabase. The send methods clear the room
 * setting and call setExpanded(true), so the daily message limit is checked again against the
 * updated count.
 */
package tv.ip.my.chat.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;

import tv.ip.my.controller.HeartEventHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.ServerRoomCache;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatState;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.ChannelMode;
import tv.ip.myheart.ChatMsgMode;

public final class ChatRoomFragment extends ChatFragment2 {

    public static final int NO_BEHAVIOUR = 0;

    public int behaviour;
    public String roomName = null;
    public FriendsListContract callback = null;
    public boolean pendingExpanded = false;

    /**
     * The room name is stored only for behaviour 2, the only mode in which getChannelName returns
     * roomName.
     */
    public static ChatRoomFragment newInstance(int behaviour, String roomName) {
        ChatRoomFragment result = new ChatRoomFragment();

        Bundle args = new Bundle();
        args.putInt("behaviour", behaviour);
        if (2 == behaviour && null != roomName) {
            args.putString("room", roomName);
        }

        result.setArguments(args);
        return result;
    }

    @Override
    public final void setExpanded(boolean expanded) {
        String expandedMessage = getString(tv.ip.box.R.string.chat_locked_by_admin);
        String collapseMessage = expandedMessage;

        if (null != sendMessagePanel2) {
            try {
                // Hidden first, so only the under-limit branch shows the limited-send view again.
                if (null != limitedMessagesView) {
                    limitedMessagesView.setVisibility(View.GONE);
                }

                final TopicRecord thisRoom = chatController.conferenceManager.findRoom(chatId);
                if (null == thisRoom || !thisRoom.isDefault) {
                    if (!muted) {
                        final int msgPerDay = chatController.conferenceManager.msgPerDay;

                        if (msgPerDay < 0) {
                            super.setExpanded(expanded);
                        } else if (0 == msgPerDay) {
                            super.setExpanded(false);
                            pendingExpanded = expanded;
                        } else {
                            int msgsSent;

                            pendingExpanded = expanded;
                            msgsSent = ChatDatabase.instance.getSentMessagesCount(chatId);

                            if (expanded && msgsSent >= msgPerDay) {
                                expanded = false;
                                collapseMessage = getString(tv.ip.box.R.string.chat_locked_by_message_count);
                            }

                            if (expanded) {
                                sendMessagePanel2.setVisibility(View.GONE);
                                showModerated(false);
                                limitedMessagesView.setVisibility(View.VISIBLE);
                                // The label shows the number the next message would get (1 +
                                // msgsSent) out of the daily limit.
                                limitedMessagesButton.setText("Enviar mensagem (" + (1 + msgsSent) + "/" + msgPerDay + ")");
                            } else {
                                sendMessagePanel2.setVisibility(View.GONE);
                                limitedMessagesView.setVisibility(View.GONE);
                                showModerated(true);
                                moderatedText.setText(collapseMessage);
                            }
                        }
                    } else {
                        super.setExpanded(false);
                        pendingExpanded = expanded;
                    }
                } else {
                    super.setExpanded(expanded);
                }

            } catch (Exception ignored) {
                // A failure while reading the room, the database or the views leaves the panel in
                // whatever state it had reached.
                ignored.printStackTrace();
            }

        }

    }

    @Override
    public final void sendFileFromPath(String filePath) {
        super.sendFileFromPath(filePath);
        // Clearing the setting and re-running setExpanded(true) makes the panel count the send
        // that just happened.
        chatController.conferenceManager.clearSetting(chatId);

        setExpanded(true);
    }

    @Override
    public final void sendFileWithType(String filePath, String type) {
        super.sendFileWithType(filePath, type);
        chatController.conferenceManager.clearSetting(chatId);

        setExpanded(true);
    }

    @Override
    public final void sendMessage(ChatMessage message) {
        message.sender = chatController.getOwnNick();
        message.direction = 1;

        message.sequence = message.sourceId = ChatController.instance.getUptime();
        message.status = 2;

        addMessageToList(message);

        if (1 == behaviour || 3 == behaviour) {
            chatController.sendMessage(message, false);
        } else if (2 == behaviour) {
            ConnectionProgress session = chatController.getSession();
            session.sendMessage(message, false);
        }
    }

    @Override
    public final boolean sendTextMessage() {
        // The base send runs first, then the panel is recalculated. The keyboard is hidden only
        // for rooms under the limit logic.
        boolean result = super.sendTextMessage();
        final ServerRoomCache conferenceManager = chatController.conferenceManager;

        conferenceManager.clearSetting(chatId);

        setExpanded(true);

        final TopicRecord thisRoom = conferenceManager.findRoom(chatId);
        if (null == thisRoom || !thisRoom.isDefault) {
            hideKeyboard();
        }

        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Saved state takes priority over fragment arguments for roomName and behaviour. Behaviour
        // defaults to 1 when neither holds it.
        if (savedInstanceState != null && savedInstanceState.containsKey("room")) {
            roomName = savedInstanceState.getString("room", null);
        } else {
            if (null != getArguments()) {
                roomName = getArguments().getString("room", null);
            }
        }

        behaviour = 1;
        if (savedInstanceState != null && savedInstanceState.containsKey("behaviour")) {
            behaviour = savedInstanceState.getInt("behaviour", 1);
        } else {
            if (null != getArguments()) {
                behaviour = getArguments().getInt("behaviour", 1);
            }
        }

        if (2 == behaviour) {
            registered = true;
        }

        super.onCreate(savedInstanceState);

        //Daily reset of the sent message count
        final String targetRoom = getChannelName();
        // The count resets when the last send timestamp is at or before local midnight and now is
        // past it. Storing now as the last send makes the reset happen once per day. Example: last
        // send yesterday, screen opened today, so the count goes to zero.
        final long now = ChatController.instance.getUptime();
        final long lastSentAt = ChatDatabase.instance.getLastSentMessageTs(targetRoom);
        final long startOfToday = ChatController.startOfDay(System.currentTimeMillis());

        // chatId is set here, and the send and limit methods depend on it.
        chatId = targetRoom;

        if ((now > startOfToday) && lastSentAt <= startOfToday) {
            ChatDatabase.instance.resetSentMessagesCount(targetRoom);
            ChatDatabase.instance.setChannelLastSentTs(now, targetRoom);
        }

        //Weekly reset of the used transmission time
        Calendar calendar = Calendar.getInstance();
        // The week boundary is 00:00 on the day after the calendar's first weekday within the
        // current week. For example, it is Monday when weeks start on Sunday.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 1);
        final long weekStart = calendar.getTimeInMillis();

        final SQLiteOpenHelper database = ChatDatabase.instance;
        long lastTxAt = 0L;
        // The last transmission timestamp is read straight from my_channel while holding the
        // helper's monitor. If there is no row, the value stays 0, so the weekly reset runs
        // whenever now is past weekStart.
        synchronized (database) {
            if (targetRoom != null) {
                String query = String.format("SELECT %s FROM %s WHERE %s = ?", "last_tx_ts", "my_channel", "channel");
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = readableDatabase.rawQuery(query, new String[]{targetRoom});
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        lastTxAt = cursor.getLong(cursor.getColumnIndex("last_tx_ts"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // Used transmission seconds are cleared the first time the screen opens after the week
        // boundary.
        if ((now > weekStart) && lastTxAt <= weekStart) {
            ChatDatabase.instance.resetTxSecondsUsed(chatId);
            ChatDatabase.instance.setChannelLastTxTs(now, chatId);
        }


        // Room mode points the shared session at this room. Its title becomes chatId,
        // progressDialog gets the room record, and pickServerUrl supplies a host:port string. An
        // empty string skips connecting. Otherwise the session's client engine starts with the
        // controller's login, password, client name, version and auth token. The session target is
        // set in both cases.
        if (2 == behaviour) {
            ConnectionProgress currentSession = chatController.getSession();
            currentSession.title = chatId;
            currentSession.progressDialog = ((ServerRoomCache) currentSession.handler).findRoom(currentSession.title);
            String serverAddress = ((ServerRoomCache) currentSession.handler).pickServerUrl(currentSession.title);
            if (!serverAddress.isEmpty()) {
                String[] parts = serverAddress.split(":");
                String host = parts[0];
                int port = Integer.parseInt(parts[1]);
                HeartEventHandler client = (HeartEventHandler) currentSession.pendingRunnable;
                String login = ChatController.instance.getLogin();
                String password = ChatController.instance.getPassword();
                String clientName = ChatController.instance.getClientName();
                String clientVersion = ChatController.instance.getClientVersion();
                String address = host.concat(":").concat(String.valueOf(port));
                client.irmServer = "";
                String token = ChatController.instance.settings.authToken;
                client.engine.start(host, port, login, login, password, clientName, clientVersion,
                        SettingsStore.DEFAULT_ALT_PORT_MODE, SettingsStore.DEFAULT_RETRY_COUNT, 4, true, true, token, false, false, address);
            }
            chatController.getSession().target = this;
            hideKeyboardSafe(false);
        }
    }

    @Override
    public final String getChannelName() {
        String result;

        if (2 == behaviour) {
            result = roomName;
        } else if (3 == behaviour) {
            result = chatActivity.getChannelName();
        } else {
            result = chatController.username;
        }

        return result;
    }

    @Override
    public final void sendCurrentMessage() {
        // Any code other than 1, 2 or 3 (for example NO_BEHAVIOUR) never sends.
        if (1 == behaviour || 3 == behaviour || 2 == behaviour) {
            super.sendCurrentMessage();
        }
    }

    @Override
    public final void setSearching(boolean value) {
        boolean canSearch = false;

        try {
            ServerRoomCache roomCache = chatController.conferenceManager;
            canSearch = !roomCache.attachmentDisabled;
        } catch (Exception ignored) {
        }

        super.setSearching(value && canSearch);
    }

    @Override
    public final void onDismiss() {
        // Only in room mode is the callback, treated as a RoomListFragment, told to hide this
        // chat.
        if (2 == behaviour) {
            if (null != callback) {
                RoomListFragment friendslist = (RoomListFragment) callback;
                friendslist.hideChatRoom();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        limitedMessagesButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(21, this));
        chatActivity.refresh();

        return result;
    }

    @Override
    public final void deleteMessages(ArrayList indexes) {
        if (1 == behaviour) {
            super.deleteMessages(indexes);
        } else if (2 == behaviour) {
            ConnectionProgress session = chatController.getSession();
            String query = "";

            for (long i : (ArrayList<Long>) indexes) {
                if (0 <= i) {
                    query = query.concat(i + "").concat(" ");
                }
            }

            if (!query.isEmpty()) {
                query = String.format("DELMESSAGES #%s %s", session.title, query.trim());

                String currNick = ChatController.instance.settings.roomNick;
                ((HeartEventHandler) session.pendingRunnable).sendPrivateMessage(query, currNick, ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
            }
        }
    }

    @Override
    public final void updateToolbarButtons() {
        super.updateToolbarButtons();

        if (0 == selectedMessages.size()) {
            return;
        }

        final TopicRecord thisRoom = chatController.conferenceManager.findRoom(chatId);
        if (null == thisRoom) {
            return;
        }

        final boolean channelOwner = thisRoom.isDefault;

        if (selectedMessages.size() > 1) {
            boolean containsOnlyText = true;
            boolean containsOnlyIncoming = true;

            infoButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            admFunctionsButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);


            for (ChatMessage message : (ArrayList<ChatMessage>) selectedMessages) {
                containsOnlyText = containsOnlyText && (message.mediaType == 0 || message.mediaType == 8);
                containsOnlyIncoming = containsOnlyIncoming && message.isIncoming();
            }

            if (containsOnlyText) {
                copyButton.setVisibility(View.VISIBLE);
            }

            if (containsOnlyIncoming || channelOwner) {
                if (3 != behaviour) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            int contentType = 0;

            infoButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);

            if (null != selectedMessages.get(0)) {
                contentType = ((ChatMessage) selectedMessages.get(0)).mediaType;
            }

            if (((ChatMessage) selectedMessages.get(0)).isIncoming() || channelOwner) {
                if (3 != behaviour) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            int typeIndex = androidx.compose.ui.node.IntEnum.ordinal(com.google.gson.stream.IntEnumHelpers.mediaTypeValue(contentType));
            if (typeIndex == 0 || typeIndex == 8) {
                copyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (2 == behaviour) {
            ConnectionProgress session = chatController.getSession();
            String thisName;

            thisName = chatId;
            if (thisName.equalsIgnoreCase(session.title)) {
                ((HeartEventHandler) session.pendingRunnable).leaveChannel();
                ((HeartEventHandler) session.pendingRunnable).reset();
            }

        }
    }

    @Override
    public final void sendCommand(String evt) {
        if (1 == behaviour) {
            super.sendCommand(evt);
        } else if (2 == behaviour) {
            HeartEventHandler client = (HeartEventHandler) chatController.getSession().pendingRunnable;
            String mode = ChannelMode.getPlusSymbol(ChannelMode.BAN);
            String mask = SettingsStore.stripPlatformSuffix(evt) + "!*@*";
            client.engine.getComunicator().requestSetChannelMode(roomName, mode, mask);
        }
    }

    @Override
    public final void requestMessages(long offset) {
        if (1 == behaviour || 3 == behaviour) {
            super.requestMessages(offset);
        } else if (2 == behaviour) {
            ConnectionProgress session = chatController.getSession();
            session.requestHistory(offset);
        }
    }

    @Override
    public final void muteUser(String targetNick, String reason) {
        if (1 == behaviour) {
            super.muteUser(targetNick, reason);
        } else if (2 == behaviour) {
            HeartEventHandler client = (HeartEventHandler) chatController.getSession().pendingRunnable;
            // An empty nick sends no mute request.
            if (!targetNick.isEmpty()) {
                client.engine.getComunicator().requestChannelSetChatMuteUsers(targetNick, reason, true);
            }
        }
    }

    @Override
    public final void showDialog(String targetNick) {
        if (1 == behaviour) {
            super.showDialog(targetNick);
        } else if (2 == behaviour) {
            ConnectionProgress session = chatController.getSession();
            ((HeartEventHandler) session.pendingRunnable).engine.getComunicator().requestKick(targetNick, "");
        }
    }

    @Override
    public final ChatState getChatSettings() {
        ChatState result;

        if (2 == behaviour) {
            ConnectionProgress session = chatController.getSession();
            result = ((HeartEventHandler) session.pendingRunnable).session;
        } else if (3 == behaviour) {
            result = new ChatState();
            result.closed = true;
            result.pending = true;
        } else {
            result = chatController.channelModes;
        }

        return result;
    }

    @Override
    public final void sendImageFile(String filePath, boolean deletePrev) {
        super.sendImageFile(filePath, deletePrev);
        chatController.conferenceManager.clearSetting(chatId);

        setExpanded(true);
    }

    @Override
    public final void sendVideoFile(String filePath, String name) {
        super.sendVideoFile(filePath, name);
        chatController.conferenceManager.clearSetting(chatId);

        setExpanded(true);
    }

    @Override
    public final void sendContact(String uri) {
        super.sendContact(uri);
        chatController.conferenceManager.clearSetting(chatId);

        setExpanded(true);
    }

}
