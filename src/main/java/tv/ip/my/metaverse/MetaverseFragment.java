/*
 * Dialog fragment that lists metaverse rooms and has start and finish buttons. Every resume calls
 * refresh. While a session is active, refresh puts only the matching room from Metaverse.rooms
 * into roomList and enables finish only for the session owner. Otherwise it asks the server for
 * busy channels through MetaverseCallback, whose error path can post another refresh. Button
 * clicks go to MetaverseClickListener with actions 0, 1 and 2.
 */
package tv.ip.my.metaverse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public class MetaverseFragment extends AppCompatDialogFragment {

    public static final int DEFAULT_ACTION = 0;

    public final SharedListAdapter adapter;
    public final ArrayList<MetaverseRoom> roomList;
    public final ChatController controller;
    /**
     * The room targeted by a start request. It stays "" until refresh finds an active room, and
     * refresh never resets it afterwards.
     */
    public String selectedRoomId = "";
    public Button startButton;
    public Button finishButton;
    public ListView listView;
    public View emptyView;

    public MetaverseFragment() {
        super();

        // Reads the controller singleton at construction, so the singleton must exist before this
        // fragment is created.
        controller = ChatController.instance;
        roomList = new ArrayList<>();
        adapter = new SharedListAdapter(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View metaverseView = inflater.inflate(R.layout.fragment_setup_metaverse, container, false);

        ImageButton backButton = (ImageButton)metaverseView.findViewById(R.id.btn_back);
        ListView roomListView = (ListView)metaverseView.findViewById(R.id.list_view);

        roomListView.setAdapter(adapter);
        listView = roomListView;
        emptyView = metaverseView.findViewById(R.id.empty_view);

        startButton = (Button)metaverseView.findViewById(R.id.btn_start_metaverse);
        finishButton = (Button)metaverseView.findViewById(R.id.btn_finish_metaverse);

        // The start button starts hidden and disabled; refresh never makes it visible (a joinable room's card does).
        startButton.setEnabled(false);
        startButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);

        backButton.setOnClickListener(new MetaverseClickListener(this, DEFAULT_ACTION));
        startButton.setOnClickListener(new MetaverseClickListener(this, 1));
        finishButton.setOnClickListener(new MetaverseClickListener(this, 2));

        return metaverseView;
    }


    @Override
    public final void onResume() {
        super.onResume();

        refresh();
    }

    public final void refresh() {
        // An inactive session gives "", which sends refresh to the busy-channel query below.
        String activeRoomId = Metaverse.isSessionActive() ? Metaverse.getSession().sessionId : "";

        // Each refresh starts from an empty list and hidden buttons. Only the active-room match
        // below shows a button again.
        roomList.clear();

        startButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);

        if (!activeRoomId.isEmpty()) {
            MetaverseSession session = Metaverse.getSession();

            // Find active room.
            MetaverseRoom[] rooms = new MetaverseRoom[Metaverse.getRooms().size()];
            // Copies the current rooms into an array to search for the session's room.
            Metaverse.getRooms().toArray(rooms);

            for (MetaverseRoom room : rooms) {
                // Room ids are matched against the session id ignoring case. At most one room is
                // taken, because the loop breaks on the first match.
                if (!room.id.equalsIgnoreCase(activeRoomId)) {
                    continue;
                }

                room.active = true;
                room.joined = true;
                room.joinable = false;
                room.ended = false;
                roomList.add(room);

                selectedRoomId = room.id;

                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                // Finish is enabled only when the session owner equals this user's nick, ignoring
                // case. Other users see it disabled.
                finishButton.setEnabled(session.server.equalsIgnoreCase(ChatController.instance.getOwnNick()));

                break;
            }
        }
        else {
            NotificationClient client = controller.dataStore;
            // With action 1, the callback posts the busy-channel set on success and posts the
            // generic action runnable on error.
            MetaverseCallback callback = new MetaverseCallback(this, 1);
            if ((client.deviceId != null) && (client.secret != null)) {
                client.get("/room/metaverse/busy", NotificationType.NOTIFICATION_GET_METAVERSE_BUSY, callback);
            }
            else {
                client.listener.onMissingCredentials();
            }
        }

        // Notifies the adapter in both branches. The busy query's result arrives later, through a
        // post to the main looper.
        adapter.notifyDataSetChanged();
    }

    /**
     * Posting defers refresh to a later turn of the main looper instead of running it inside the
     * caller.
     */
    public final void scheduleRefresh() {
        // Post inside handler.
        new Handler(Looper.getMainLooper()).post(new MetaverseRefreshRunnable(this, DEFAULT_ACTION));
    }

}
