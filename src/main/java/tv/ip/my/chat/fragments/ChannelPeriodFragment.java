/*
 * Shows a list of receive periods, from never to always, and marks the one that matches the
 * controller's channel modes. onCreateView rebuilds the list and picks the marked entry as
 * selectedPeriod. It then wires the list and the back and send buttons to listeners built with
 * this fragment.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.activities.MultiViewAdapter;
import tv.ip.my.controller.ChatController;

public class ChannelPeriodFragment extends Fragment {
    public ListView listView;
    public ImageButton backButton;
    public ImageButton sendButton;

    public NameTimestampHolder selectedPeriod = null;
    public final ArrayList<NameTimestampHolder> periods = new ArrayList<>();
    public final MultiViewAdapter periodAdapter = new MultiViewAdapter(this);

    /** {@inheritDoc} */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_select_activity_period, container, false);
        backButton = view.findViewById(R.id.btn_back);
        sendButton = view.findViewById(R.id.btn_send);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(periodAdapter);

        // Cleared first so that a rebuilt view does not append a second set of entries.
        periods.clear();
        boolean enabled = ChatController.instance.channelModes.ready;
        final int rank = ChatController.instance.channelModes.rank;
        // Periods are in minutes: never is -1, then 1440, 360, 60, 30 and 5, and always is 0. When
        // channel modes are not ready, only never is flagged. When they are ready, an entry is
        // flagged only if rank equals its minutes; for example, rank 360 flags every 6 hours.
        periods.add(new NameTimestampHolder(getString(R.string.never_receive), -1L, !enabled || rank == -1));
        periods.add(new NameTimestampHolder(getString(R.string.once_a_day), TimeUnit.DAYS.toMinutes(1),  enabled && rank == TimeUnit.DAYS.toMinutes(1)));
        periods.add(new NameTimestampHolder(String.format("%s %d %s", getString(R.string.every), 6, getString(R.string.hours)), TimeUnit.HOURS.toMinutes(6),  enabled && rank == TimeUnit.HOURS.toMinutes(6)));
        periods.add(new NameTimestampHolder(String.format("%s %d %s", getString(R.string.every), 1, getString(R.string.hour)), TimeUnit.HOURS.toMinutes(1),  enabled && rank == TimeUnit.HOURS.toMinutes(1)));
        periods.add(new NameTimestampHolder(String.format("%s %d %s", getString(R.string.every), 30, getString(R.string.minutes)), TimeUnit.MINUTES.toMinutes(30),  enabled && rank == TimeUnit.MINUTES.toMinutes(30)));
        periods.add(new NameTimestampHolder(String.format("%s %d %s", getString(R.string.every), 5, getString(R.string.minutes)), TimeUnit.MINUTES.toMinutes(5),  enabled && rank == TimeUnit.MINUTES.toMinutes(5)));
        periods.add(new NameTimestampHolder(getString(R.string.allways_receive), 0L, enabled && rank == 0));

        // The loop keeps the last flagged entry. Because the minute values are distinct, at most
        // one entry is flagged. When none is flagged, as with a ready rank of 15, selectedPeriod
        // keeps its previous value.
        for (final NameTimestampHolder period :periods) {
            if (period.enabled) {
                selectedPeriod = period;
            }
        }

        // Back and send share FragmentBackClickListener and are told apart by codes 0 and 1.
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(12, this));
        backButton.setOnClickListener(new FragmentBackClickListener(this, 0));
        sendButton.setOnClickListener(new FragmentBackClickListener(this, 1));

        return view;
    }

}
