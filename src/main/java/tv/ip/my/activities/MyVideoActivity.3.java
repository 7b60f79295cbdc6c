package tv.ip.my.activities;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import com.github.clans.fab.FloatingActionMenu;
import java.util.ArrayList;
import java.util.List;
import k.a.b.a.ChannelViewCallbacks;
import k.a.b.a.BaseActivity;
import k.a.b.c.ClsStateHolder;
import k.a.b.d.MediaEventListener;
import k.a.b.d.ChannelCallback;
import k.a.b.d.AppController;
import k.a.b.f.BaseFragment;
import k.a.b.f.ChannelFragment;
import k.a.b.f.ChatFragment;
import k.a.b.h.RoomFragmentCallback;
import k.a.b.j.ConnectionTask;
import k.a.b.j.StreamSession;

import org.json.JSONArray;
import org.json.JSONException;

public class MyVideoActivity  extends BaseActivity implements MediaEventListener, ClsStateHolder.StateListener, ChannelViewCallbacks, StreamSession.StreamListener, ConnectionTask.ConnectionListener, ChannelFragment.ChannelEvents {
    public ViewGroup bottomBar;
    public ChannelCallback fileTransferState;
    public ImageButton chatButton;
    public FloatingActionMenu fabMenu;
    public ImageView avatar;
    public ImageButton settingsButton;
    public ImageButton filesButton;
    public ImageButton filesButton2;
    public ImageButton btnMore;
    public RoomFragmentCallback activeCall;
    public ChannelsListener chatListener2;
    public ChatFragment chatFragment;
    public MediaCallback mediaController;

    public String channelName = "";
    public boolean autoStart = false;

    public Handler mainHandler = new Handler();
    public StreamSession chatRoom = null;
    public ConnectionTask connectionTask = null;

    public long lastBackPressTime = 0;
    public long backPressCount = 1;

    public interface MediaCallback {
        void dismiss();
        boolean isActive();
    }

    public enum Section {
        UNKNOWN, CHAT, CONFERENCE, SETTINGS, EXTRA, ROOM;

        /**
         * A null maps to UNKNOWN; any other object must already be a Section, or the cast throws
         * ClassCastException.
         */
        public static Section fromObject(Object object) {
            Section section = null;
            if (object == null) {
                section = UNKNOWN;
            } else {
                section = ((Section)object);
            }
            return section;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == (123)) {
            core.mediaManager.handleResult();
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String jsonUserList = data.getStringExtra("users");

                if (jsonUserList != null) {
                    JSONArray jsonUsers;
                    try {
                        // Malformed JSON or a non-string element lands in the catch, and no
                        // invitation is sent.
                        jsonUsers = new JSONArray(jsonUserList);
                        List<String> usersId = new ArrayList<String>();
                        for( int i = 0; i < jsonUsers.length(); ++i ){
                            usersId.add(jsonUsers.getString(i));
                        }

                    // The user id is passed only when authorized; otherwise null is sent.
                    core.inviteService.inviteUsers(usersId, core.channelId, core.authorized ? core.getUserId() : null, channelName, AppController.instance.getSessionId(), this.fileTransferState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while the chat room is locked or a connection task is still
        // running.
        if (this.chatRoom != null && this.chatRoom.locked) {
            return;
        }
        if (this.connectionTask != null && this.connectionTask.inProgress) {
            return;
        }
        if(fabMenu.b()){
            fabMenu.a(true);
            return;
        }
        if(j0().b() > 0){
            j0().d();
            return;
        }
        // While a chat fragment exists, back only collapses it or closes it, so none of the later
        // checks run.
        if (chatFragment != null) {
            if(chatFragment.expanded){
                chatFragment.collapse();
            }else {
                closeSecondaryFragment();
            }
            return;
        }
        // The cast assumes activeCall is a BaseFragment; anything else throws ClassCastException.
        if(activeCall != null && ((BaseFragment) activeCall).expanded) {
            ((BaseFragment) activeCall).collapse();
            return;
        }
        if (isTabSelected(Section.EXTRA)) {
            if(mediaController != null && mediaController.isActive()) {
                // Resetting the count makes the next back press that reaches the timing check show
                // the toast rather than leave.
                backPressCount = 0;
                return;
            }
            if(autoStart && btnMore != null) {
                btnMore.performClick();
                return;
            }

            // a second back press within two seconds is needed to leave the channel
            long currentTime = System.currentTimeMillis();
            // If more than 2000 ms have passed since the toast, the count is reset so the toast is
            // shown again.
            if(lastBackPressTime != 0 && (currentTime > lastBackPressTime + 2000)){
                backPressCount = 0;
            }
            // Count 0 shows the toast and records the time; a press within 2000 ms then finds
            // count 1 and falls through to close.
            if(backPressCount == 0) {
                backPressCount++;
                lastBackPressTime = currentTime;
                Toast.makeText(B0(), tv.ip.box.R.string.back_again_to_close_channel, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(autoStart && btnMore != null) {
            btnMore.performClick();
            return;
        }
        closeActivity(false);
    }
}
