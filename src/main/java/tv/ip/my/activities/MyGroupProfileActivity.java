/*
 * Shows the profile of an existing chat group or broadcast list, or collects the name and members
 * of a new one, and sends the matching create, rename, member and admin requests through the
 * controller's notification client. onCreate picks the mode from the launch extras. For an
 * existing group it shows the cached record and asks for a fresh profile, which saveGroupInfo
 * writes into groupInfo, ownerNick, adminNicks and the database. buildMemberList turns the stored
 * members, a header row and action rows into the list the shared adapter draws, and updateViews
 * sets the title, menu and list handlers. Member picks come back through onActivityResult under
 * request codes 101 and 102 and avatar picks under 100; most changes end in scheduleRefresh, which
 * runs refreshTask once after a one-second quiet period.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Chat;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.NotificationType;

/**
 * Fields are public; the static helpers below read and write them through the activity passed in.
 */
public class MyGroupProfileActivity extends BaseActivity {
    public static final int MAX_MEMBERS_UNUSED;
    /**
     * Id of the file chosen under request 100; it is sent as avatar_id only when a new group is
     * created.
     */
    public String avatarId;
    /**
     * Server id of the group, read from EXTRA_TARGET_GROUP; when it is null, onCreate sets
     * isNewGroup.
     */
    public String groupId;
    public boolean isBroadcast;
    public boolean isNewGroup;
    /**
     * Comma-separated display names of the members picked for a new group, rebuilt on each request
     * 102 result.
     */
    public String memberNamesText;
    public Menu optionsMenu;
    public ListView userListView;
    /**
     * Adapter over listItems; each change to listItems is followed by notifyDataSetChanged on it.
     */
    public SharedListAdapter memberAdapter;
    /**
     * Rows of the list: a "group_info" header with rank 1 at index 0, members with rank 0, then
     * action rows with rank 2.
     */
    public ArrayList listItems;

    /**
     * Last known group record, first from the database and then from saveGroupInfo; null while a
     * new group is being made.
     */
    public Chat groupInfo;
    /**
     * Nicks flagged admin in the last profile response; the owner goes to ownerNick and is not
     * added here.
     */
    public ArrayList adminNicks;
    public String ownerNick;
    /**
     * Built on the looper of the thread that creates the activity, so refreshTask runs on that
     * thread.
     */
    public final Handler handler;
    public final UiTaskRunnable refreshTask;
    /**
     * Nicks chosen for a new group, handed back to the picker as USERLIST so earlier picks stay
     * selected.
     */
    public final ArrayList selectedUsers;
    public boolean followersEnabled;
    public boolean unusedFlag;
    public Toolbar toolbar;
    public String groupName;
    /**
     * Name typed for a new group or loaded from the cached record; openUserPicker will not open
     * the picker while it is null or empty.
     */
    public String groupNameInput;

    static {
        MAX_MEMBERS_UNUSED = 0;
    }

    /**
     * refreshTask is built once and kept in a final field, so removeCallbacks in scheduleRefresh
     * can find the copy that was posted.
     */
    public MyGroupProfileActivity() {
        this.avatarId = null;
        this.groupId = null;
        this.isNewGroup = false;
        this.isBroadcast = false;
        this.selectedUsers = new ArrayList();
        this.followersEnabled = false;
        this.unusedFlag = false;
        this.groupNameInput = "";
        this.memberNamesText = "";
        this.handler = new Handler(Looper.myLooper());
        this.refreshTask = new UiTaskRunnable(2, this);
    }

    /**
     * Rebuilds listItems from the database rows of groupId and refreshes the adapter; the header
     * and action rows are User objects told apart by rank and nick. Example for a plain group with
     * three members and leaving allowed: header, three members, clear chat, leave group, six rows
     * in all, which openUserPicker later counts back down to three.
     */
    public final void buildMemberList() {
        this.listItems = ChatDatabase.instance.getGroupUsers(this.groupId);
        // Members are sorted only once ownerNick is known, which needs a profile response.
        if (this.ownerNick != null) {
            Collections.sort(this.listItems, new androidx.constraintlayout.solver.ListComparator(4, this));
        }
        if (this.isBroadcast) {
            // the own user is not shown as a member of a broadcast
            Iterator iterator = this.listItems.iterator();
            // The loop stops at the first match, so only one entry of the own nick is removed, and
            // break ends the iteration right after list.remove, before the iterator is advanced
            // again.
            while (iterator.hasNext()) {
                User member = (User) iterator.next();
                if (member.nick.equalsIgnoreCase(this.controller.getOwnNick())) {
                    this.listItems.remove(member);
                    break;
                }
            }
        }

        User btnClearChat = new User("btn_clear_chat");
        btnClearChat.rank = 2;
        btnClearChat.name = this.getString(R.string.clear_conversation);
        // For action rows the score field carries the drawable resource id of the row icon.
        btnClearChat.score = R.drawable.ic_delete_grey_24dp;
        this.listItems.add(btnClearChat);

        // A broadcast never gets a leave row, and the disableLeaveGroup setting hides it for
        // groups too.
        if (!this.isBroadcast && !this.controller.settings.disableLeaveGroup) {
            User btnLeaveGroup = new User("btn_leave_group");
            btnLeaveGroup.rank = 2;
            btnLeaveGroup.name = this.getString(R.string.leave_group);
            btnLeaveGroup.score = R.drawable.ic_exit_grey_24dp;
            this.listItems.add(btnLeaveGroup);
        }

        User groupInfoItem = new User("group_info");
        groupInfoItem.rank = 1;
        // Inserted last so it lands at index 0, ahead of the sorted members.
        this.listItems.add(0, groupInfoItem);
        this.memberAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the create request for a new group or broadcast: the own nick is appended as owner and
     * admin, then name, optional avatar_id, members and, for a broadcast, the broadcast and
     * followers flags are posted to /device/{deviceId}/group, with the reply going to a callback
     * built with code 7. Without a device id or session token nothing is sent; the client's
     * listener is told the work is complete and the request dialog still opens.
     */
    public final void createGroup(JSONArray participants) {
        MyGroupProfileCallback dataListener = new MyGroupProfileCallback(this, 7);
        JSONObject body = new JSONObject();
        try {
            body.put("nick", this.controller.getOwnNick());
            body.put("owner", true);
            body.put("admin", true);
            // participants is changed in place, so the caller's array also ends up holding the own
            // entry.
            participants.put(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean broadcast = this.isBroadcast;
        // Followers can only be true for a broadcast; for a plain group both flags are left out of
        // the body.
        boolean followers = this.isBroadcast && this.followersEnabled;
        NotificationClient notificationClient = this.controller.dataStore;
        String groupNameInput = this.groupNameInput;
        String avatarId = this.avatarId;
        NotificationType createGroup = NotificationType.NOTIFICATION_CREATE_GROUP;
        String name = notificationClient.deviceId;
        if (name == null || notificationClient.sessionToken == null) {
            notificationClient.listener.onComplete();
            showMasRequestDialog(60000);
            return;
        }
        // With a null name nothing is sent, though the request dialog below still opens.
        if (groupNameInput != null) {
            String path = String.format("/device/%s/group", new Object[]{name});
            JSONObject param = new JSONObject();
            try {
                param.put("name", groupNameInput);
                if (avatarId != null) {
                    param.put("avatar_id", avatarId);
                }
                param.put("members", participants);
                if (broadcast) {
                    param.put("broadcast", true);
                    param.put("followers", followers);
                }
                notificationClient.sendCreateRequest(null, path,
                        okhttp3.RequestBody.create(param.toString(), BaseApiClient.jsonMediaType()),
                        createGroup, dataListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showMasRequestDialog(60000);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.profile_register_menu, menu);
        // Kept so updateViews can hide the send action later; it stays null until the system
        // builds the menu.
        this.optionsMenu = menu;
        // The send action shows only for a new non-broadcast group, where it opens the member
        // picker.
        if (this.isNewGroup && !this.isBroadcast) {
            menu.findItem(R.id.btn_send).setVisible(true);
        } else {
            menu.findItem(R.id.btn_send).setVisible(false);
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 is the avatar picker, 101 adds members to an existing group, 102
        // picks members for a new group or replaces the member list of an existing one.
        if (requestCode == 100) {
            // The picked file id becomes the group avatar.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("EXTRA_FILE_ID")) {
                this.avatarId = data.getStringExtra("EXTRA_FILE_ID");
                this.scheduleRefresh();
            }
        } else {
            NotificationType notificationType = NotificationType.NOTIFICATION_CREATE_GROUP;
            if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen nicks as a JSON array of strings; each becomes
                    // an object with a nick key. Example: ["ann","bob"] becomes
                    // [{"nick":"ann"},{"nick":"bob"}].
                    String extra = data.getStringExtra("users");
                    if (extra != null) {
                        JSONArray array = new JSONArray();
                        JSONObject body;
                        try {
                            JSONArray jArray = new JSONArray(extra);
                            for (int i = 0; i < jArray.length(); i++) {
                                body = new JSONObject();
                                String nick = jArray.getString(i);
                                if (nick != null) {
                                    body.put("nick", nick);
                                    array.put(body);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MyGroupProfileCallback dataListener = new MyGroupProfileCallback(this, 2);
                        NotificationClient notificationClient = this.controller.dataStore;
                        String groupId = this.groupId;
                        String deviceId = notificationClient.deviceId;
                        // Posted to the member path of the group with a callback built with code
                        // 2; without a session the listener is told the work is complete instead.
                        if (deviceId != null && notificationClient.sessionToken != null) {
                            if (groupId != null) {
                                String path = String.format("/device/%s/group/%s/member", new Object[]{deviceId, groupId});
                                notificationClient.sendCreateRequest(null, path,
                                        okhttp3.RequestBody.create(array.toString(), BaseApiClient.jsonMediaType()),
                                        notificationType, dataListener);
                            }
                        } else {
                            notificationClient.listener.onComplete();
                        }

                        this.showMasRequestDialog(60000);
                    }
                }
            } else {
                if (requestCode != 102) {
                    return;
                }

                // Cleared before the result code is checked, so a cancelled picker also drops the
                // earlier selection.
                this.selectedUsers.clear();

                if (resultCode != RESULT_OK) {
                    return;
                }

                String extra = data.getStringExtra("users");
                if (extra == null) {
                    // A missing list matters only for a new broadcast, whose shown member names
                    // are cleared; every other case returns unchanged.
                    if (!this.isNewGroup || !this.isBroadcast) return;
                    this.memberNamesText = "";
                    this.scheduleRefresh();
                    return;
                }

                this.memberNamesText = "";
                JSONArray array = new JSONArray();

                try {
                    JSONArray jArray = new JSONArray(extra);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject body = new JSONObject();
                        String nick = jArray.getString(i);
                        if (nick != null) {
                            body.put("nick", nick);
                            array.put(body);
                            // The separator goes before every name but the first. Example: nicks
                            // "ann" and "bob", with "Ann" stored for ann and no stored name for
                            // bob, give "Ann, bob".
                            if (i > 0) {
                                this.memberNamesText = this.memberNamesText + ", ";
                            }

                            String displayName = ChatDatabase.instance.getUserName(nick);
                            if (displayName == null) {
                                displayName = nick;
                            }

                            this.memberNamesText = this.memberNamesText + displayName;
                            this.selectedUsers.add(nick);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An existing group has its member list sent as {"members": [...]} to the group
                // path with callback code 1; a new group is created right away; a new broadcast
                // only refreshes the screen.
                if (!this.isNewGroup) {
                    MyGroupProfileCallback dataListener = new MyGroupProfileCallback(this, 1);
                    NotificationClient notificationClient = this.controller.dataStore;
                    String groupId = this.groupId;
                    String deviceId = notificationClient.deviceId;
                    if (deviceId == null || notificationClient.sessionToken == null) {
                        notificationClient.listener.onComplete();
                        return;
                    }

                    if (groupId != null) {
                        String path = String.format("/device/%s/group/%s", new Object[]{deviceId, groupId});
                        JSONObject body = new JSONObject();

                        try {
                            body.put("members", array);
                            notificationClient.sendUpdateRequest(path,
                                    okhttp3.RequestBody.create(body.toString(), BaseApiClient.jsonMediaType()),
                                    notificationType, dataListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (!this.isBroadcast) {
                    this.createGroup(array);
                } else {
                    this.scheduleRefresh();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.groupId = extras.getString("EXTRA_TARGET_GROUP", null);
            this.isBroadcast = extras.getBoolean("EXTRA_IS_BROADCAST", false);
        }

        // No target group in the extras means the screen creates a new group.
        if (this.groupId == null) {
            this.isNewGroup = true;
        }

        this.setContentView(R.layout.activity_group_profile);
        this.toolbar = (Toolbar) this.findViewById(R.id.app_bar);

        if (this.toolbar != null) {
            this.toolbar.setTitle(this.isBroadcast ? R.string.broadcast : R.string.goup_data);
            this.setSupportActionBar(this.toolbar);

            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        this.findViewById(R.id.view_controls_2);
        this.userListView = (ListView) this.findViewById(R.id.user_list);
        this.listItems = new ArrayList();
        this.adminNicks = new ArrayList();
        this.memberAdapter = new SharedListAdapter(this);
        this.userListView.setAdapter(this.memberAdapter);
        User groupInfoItem;
        // An existing group shows its cached data at once while loadGroup asks the server for
        // fresh data, with the keyboard kept hidden; a new group starts with the header row only.
        if (!this.isNewGroup) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            this.groupInfo = ChatDatabase.instance.getGroupById(this.groupId);
            if (this.groupInfo != null) {
                this.groupNameInput = this.groupInfo.chatName;
            }
            this.loadGroup();
            this.buildMemberList();
        } else {
            groupInfoItem = new User("group_info");
            groupInfoItem.rank = 1;
            this.listItems.add(0, groupInfoItem);
            this.memberAdapter.notifyDataSetChanged();
        }

        this.updateViews();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() != R.id.user_list) {
            return;
        }

        User user = (User) ((ListView) view).getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

        MenuItem removeItem;
        // Only member rows with rank 0 get actions; the header and action rows add no items.
        if (user.rank != 0) {
            return;
        }

        // The owner and the own user get no actions here.
        if (user.nick.equalsIgnoreCase(this.ownerNick)) {
            return;
        }

        if (user.nick.equalsIgnoreCase(this.controller.getOwnNick())) {
            return;
        }

        // The listener codes are 0 for dismiss as admin, 1 for make admin and 2 for remove member.
        if (this.adminNicks.contains(user.nick)) {
            removeItem = menu.add(R.string.dismiss_as_admin);
            removeItem.setOnMenuItemClickListener(new GroupMenuItemClickListener(this, user, 0));
        } else if (!this.adminNicks.contains(user.nick)) {
            removeItem = menu.add(R.string.make_admin);
            removeItem.setOnMenuItemClickListener(new GroupMenuItemClickListener(this, user, 1));
        }

        removeItem = menu.add(R.string.remove_member);
        removeItem.setOnMenuItemClickListener(new GroupMenuItemClickListener(this, user, 2));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            if (item.getItemId() == R.id.btn_send) {
                MyGroupProfileCallback dataListener;
                NotificationClient notificationClient;
                String groupId;
                String newName;
                NotificationType notificationType;
                // For an existing group the send action saves the typed name as {"name": ...} on
                // the group path with callback code 0; for a new group it opens the picker under
                // code 102, whose result leads on to createGroup.
                if (!this.isNewGroup) {
                    dataListener = new MyGroupProfileCallback(this, 0);
                    notificationClient = this.controller.dataStore;
                    groupId = this.groupId;
                    newName = this.groupNameInput;
                    notificationType = NotificationType.NOTIFICATION_UPDATE_GROUP;
                    String deviceId = notificationClient.deviceId;
                    if (deviceId == null || notificationClient.sessionToken == null) {
                        notificationClient.listener.onComplete();
                        showMasRequestDialog(60000);
                        return true;
                    }

                    if (groupId != null && newName != null) {
                        String path = String.format("/device/%s/group/%s", new Object[]{deviceId, groupId});
                        JSONObject body = new JSONObject();

                        try {
                            body.put("name", newName);
                            notificationClient.sendUpdateRequest(path,
                                    okhttp3.RequestBody.create(body.toString(), BaseApiClient.jsonMediaType()),
                                    notificationType, dataListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    this.showMasRequestDialog(60000);
                } else {
                    this.openUserPicker(102);
                }

                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only once a group record is known; both avatar URLs of the group are invalidated in
        // AppImageView before the refresh.
        if (this.groupInfo != null) {
            String chatId = this.groupInfo.chatId;
            AppImageView.invalidateUrl(SettingsStore.getGroupAvatarThumbUrl(chatId));
            AppImageView.invalidateUrl(SettingsStore.getGroupAvatarUrl(chatId));
            this.scheduleRefresh();
        }
    }

    /**
     * Asks the data store for this group's profile; the reply goes to a callback built with code
     * 6.
     */
    public final void loadGroup() {
        MyGroupProfileCallback dataListener = new MyGroupProfileCallback(this, 6);
        this.controller.dataStore.getGroupProfile(this.groupId, true, dataListener);
    }

    /**
     * Opens the user list in multiple-choice mode, but only once a group name has been entered;
     * otherwise a dialog asks for the name. Code 102 allows up to 50 picks and passes
     * selectedUsers as already chosen; code 101 first counts the current members and allows 50
     * minus that count.
     */
    public final void openUserPicker(int requestCode) {
        String groupNameInput = this.groupNameInput;
        if (groupNameInput == null || groupNameInput.length() == 0) {
            try {
                this.currentDialog = (new AlertDialog.Builder(this)).setMessage(R.string.missing_group_name_dialog_message).setPositiveButton(R.string.close, new GroupProfileDialogListener(this, 0)).show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, MyUserListActivity.class);
            intent.putExtra("EXTRA_TYPE", 1);
            String message;
            String type;
            String chatName;
            if (requestCode == 102) {
                type = this.getString(R.string.group);
                chatName = type;
                if (this.isBroadcast) {
                    chatName = this.getString(R.string.broadcast);
                }

                message = String.format(this.getString(R.string.group_limit_message), chatName);
                intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
                intent.putExtra("ACTION_CHOSE_MULTIPLE_LIMIT", 50);
                intent.putExtra("ACTION_CHOSE_MULTIPLE_LIMIT_REACHED_MESSAGE", message);
                intent.putExtra("USERLIST", this.selectedUsers);
            } else if (requestCode == 101) {
                // the list also holds the info header and the action buttons
                int memberCount = this.listItems.size();
                // Members are the rows minus the header and clear row for a broadcast, and minus
                // the header, clear and leave rows otherwise. Example: six rows of a plain group
                // give 6 - 1 - 2 = 3 members.
                if (this.isBroadcast) {
                    memberCount -= 2;
                } else {
                    --memberCount;
                    memberCount -= 2;
                }

                // The limit compared here comes from settings.maxBitrate; at or above it the
                // picker stays closed and a limit dialog is shown.
                int maxGroupMembers = this.controller.settings.maxBitrate;
                if (memberCount >= maxGroupMembers) {
                    try {
                        this.currentDialog = (new AlertDialog.Builder(this)).setMessage(R.string.group_limit_title).setPositiveButton(R.string.close, new GroupProfileDialogListener(this, 1)).show();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                chatName = this.getString(R.string.group);
                String limitName = chatName;
                if (this.isBroadcast) {
                    limitName = this.getString(R.string.broadcast);
                }

                message = String.format(this.getString(R.string.group_limit_message), limitName);
                intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
                // Example: with three members the picker allows 50 - 3 = 47 more picks.
                intent.putExtra("ACTION_CHOSE_MULTIPLE_LIMIT", 50 - memberCount);
                intent.putExtra("ACTION_CHOSE_MULTIPLE_LIMIT_REACHED_MESSAGE", message);
            }

            this.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Asks the data store to remove the nick from this group with callback code 3, then shows the
     * request dialog.
     */
    public final void removeMember(String nick) {
        MyGroupProfileCallback dataListener = new MyGroupProfileCallback(this, 3);
        this.controller.dataStore.removeGroupMember(this.groupId, nick, dataListener);
        this.showMasRequestDialog(60000);
    }

    /**
     * Reads the "body" object of a profile response into a Chat record and the activity's owner
     * and admin state, then stores the group with its member nicks. The flags are set by key
     * presence alone, not by the value stored under the key. Record fields are used as they stand:
     * avatar_id goes to topic, broadcast to hidden, followers to readOnly, owner to archived,
     * admin to pinned and invite_token to avatar. Any exception, checked ones included, is
     * rethrown unchecked.
     */
    public static void saveGroupInfo(MyGroupProfileActivity activity, JSONObject targetJson) {
        try {
            JSONObject body = targetJson.getJSONObject("body");
            if (body.has("id")) {
                String id = body.getString("id");

                if (id == null) {
                    return;
                }

                id = body.getString("id");
                // A stored record is updated in place; a new Chat is made only when the id is not
                // stored yet.
                Chat group = ChatDatabase.instance.getGroupById(id);
                if (group == null) {
                    group = new Chat();
                }

                group.chatId = body.getString("id");
                group.chatName = body.getString("name");
                body.getInt("member_count");
                if (body.has("avatar_id")) {
                    group.topic = body.getString("avatar_id");
                }

                if (body.has("mute")) {
                    group.muted = true;
                } else {
                    group.muted = false;
                }

                if (body.has("broadcast")) {
                    group.hidden = true;
                } else {
                    group.hidden = false;
                }

                if (body.has("followers")) {
                    group.readOnly = true;
                } else {
                    group.readOnly = false;
                }

                if (body.has("owner")) {
                    group.archived = true;
                } else {
                    group.archived = false;
                }

                if (body.has("admin")) {
                    group.pinned = true;
                } else {
                    group.pinned = false;
                }

                group.avatar = body.optString("invite_token", null);

                // The record is marked unlocked whenever a profile is read.
                group.locked = false;
                activity.groupInfo = group;
                ArrayList nicks = new ArrayList();
                // Admins are rebuilt from scratch on each response, so dismissed admins drop out.
                activity.adminNicks.clear();
                if (body.has("members")) {
                    JSONArray membersJsonArray = body.getJSONArray("members");
                    for (int i = 0; i < membersJsonArray.length(); i++) {
                        JSONObject memberJsonObj = membersJsonArray.getJSONObject(i);
                        String member1Nickname = memberJsonObj.getString("nick");
                        // Members unknown to the user table are added through setIrmUser with
                        // false before the group is saved.
                        if (ChatDatabase.instance.getUserByNick(member1Nickname) == null) {
                            ChatDatabase.instance.setIrmUser(member1Nickname, false);
                        }

                        // A member with an owner key becomes ownerNick and is not added to
                        // adminNicks, even if it also has an admin key.
                        if (memberJsonObj.has("owner")) {
                            activity.ownerNick = member1Nickname;
                        } else if (memberJsonObj.has("admin")) {
                            activity.adminNicks.add(member1Nickname);
                        }

                        nicks.add(member1Nickname);
                    }
                }

                ChatDatabase.instance.saveGroupWithUsers(group, nicks);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses an error body as a JSON array of objects with field and cause; an entry with cause
     * "not found" on field "id" means the server does not know this group id, so the group is
     * locked in the database and the screen closes. Any other entry changes nothing, and a body
     * that is not an array only logs the parse error.
     */
    public static void handleGroupError(MyGroupProfileActivity activity, String notificationBody) {
        if (notificationBody != null) {
            try {
                JSONArray jsonArray = new JSONArray(notificationBody);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (!jsonObject.has("field") || !jsonObject.has("cause") || !jsonObject.getString("cause").equals("not found") || !jsonObject.getString("field").equals("id")) {
                        continue;
                    }

                    ChatDatabase.instance.lockGroup(activity.groupId);
                    activity.finish();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Sets or clears the admin flag of one member by sending {"admin": isAdmin} to the member path
     * with callback code 5; the nick is lowercased in the path. The request dialog opens before
     * the session check, so it also opens when nothing is sent.
     */
    public static void setMemberAdmin(MyGroupProfileActivity profileActivity, String nick, boolean isAdmin) {
        JSONObject json;
        MyGroupProfileCallback dataListener = new MyGroupProfileCallback(profileActivity, 5);
        profileActivity.showMasRequestDialog(60000);
        NotificationClient notificationClient = profileActivity.controller.dataStore;
        String groupId = profileActivity.groupId;
        NotificationType notificationType = NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY;
        String deviceId = notificationClient.deviceId;
        if (deviceId == null || notificationClient.sessionToken == null) {
            notificationClient.listener.onComplete();
            return;
        }

        if (groupId != null && nick != null) {
            String path = String.format("/device/%s/group/%s/member/%s", new Object[]{deviceId, groupId, nick.toLowerCase()});
            json = new JSONObject();
            try {
                json.put("admin", isAdmin);

                notificationClient.sendUpdateRequest(path,
                        okhttp3.RequestBody.create(json.toString(), BaseApiClient.jsonMediaType()),
                        notificationType, dataListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces any open dialog with a list of photo sources; viewing the current image is offered
     * only once a group record exists, so a new group gets two choices and an existing one three.
     * The choice and currentAvatarUrl go to a DialogClickListener built with code 1.
     */
    public static void showPhotoOptions(MyGroupProfileActivity profileActivity, String currentAvatarUrl) {
        Dialog dialog = profileActivity.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        String[] options = profileActivity.groupInfo == null
                ? new String[]{profileActivity.getString(R.string.select_image), profileActivity.getString(R.string.camera)}
                : new String[]{profileActivity.getString(R.string.select_image), profileActivity.getString(R.string.camera), profileActivity.getString(R.string.view_current_image)};

        profileActivity.currentDialog = (new AlertDialog.Builder(profileActivity)).setItems(options, new DialogClickListener(profileActivity, 1, currentAvatarUrl)).show();
    }

    /**
     * A pending run is cancelled before a new one is posted, so calls less than one second apart
     * lead to a single run one second after the last call.
     */
    public final void scheduleRefresh() {
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.postDelayed(this.refreshTask, 1000L);
    }

    /**
     * Sets the toolbar title, send action and list handlers for the current mode, then schedules a
     * refresh; optionsMenu may still be null here, hence the checks.
     */
    public final void updateViews() {
        ListView listView;
        if (this.isNewGroup) {
            if (this.isBroadcast) {
                this.toolbar.setTitle(R.string.new_broadcast);
                Menu menu = this.optionsMenu;
                if (menu != null) {
                    menu.findItem(R.id.btn_send).setVisible(false);
                }
            } else {
                this.toolbar.setTitle(R.string.new_group);
            }
        } else {
            if (this.isBroadcast) {
                this.toolbar.setTitle(R.string.broadcast);
            }

            Chat group = this.groupInfo;
            if (group != null) {
                this.groupName = group.chatName;
            }
            // The long-press menu is attached only when the record carries the owner or admin flag
            // that saveGroupInfo stores in archived or pinned; otherwise it is detached. For an
            // existing group the send action is hidden either way.
            if (group != null && (group.archived || group.pinned)) {
                Menu menu = this.optionsMenu;
                if (menu != null) {
                    menu.findItem(R.id.btn_send).setVisible(false);
                }

                listView = this.userListView;
                this.registerForContextMenu(listView);
            } else {
                Menu menu = this.optionsMenu;
                if (menu != null) {
                    menu.findItem(R.id.btn_send).setVisible(false);
                }

                listView = this.userListView;
                this.unregisterForContextMenu(listView);
            }

            listView = this.userListView;
            // Row taps of an existing group go to a ListItemClickListener built with code 5.
            listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(5, this));
        }

        this.scheduleRefresh();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // sees that path end.
        throw (T) thrown;
    }
}
