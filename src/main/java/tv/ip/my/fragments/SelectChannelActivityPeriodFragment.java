/*
 * Lets the user choose how often channel activity notifications arrive, from seven fixed periods
 * counted in minutes. onCreateView rebuilds the Period list from the current channel data and
 * marks the one matching the saved setting as both selected and stored. The item click handler
 * keeps a single selection and shows the Send button only when there is something new to send.
 * Send passes the chosen minutes value to the services controller and then pops this fragment off
 * the back stack.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.ip.my.R;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;

public class SelectChannelActivityPeriodFragment extends Fragment{

    private static final String TAG = "ChannelAudienceFragment";

    private ImageButton btnSend;
    private ImageButton btnClose;

    private ListView listView;


    /**
     * selectedPeriod is the current choice; storedPeriod is the one matching the saved settings,
     * used to hide Send when that same row is tapped again.
     */
    private Period                          selectedPeriod  = null;
    private Period                          storedPeriod    = null;


    private List<Period>                    list;
    private AudienceListAdapter             adp;




    /**
     * List and adapter are made once here and outlive view recreation; onCreateView clears and
     * refills the list each time.
     */
    public SelectChannelActivityPeriodFragment() {
        list = new ArrayList<>();
        adp = new AudienceListAdapter();
    }

    public static SelectChannelActivityPeriodFragment newInstance() {
        return new SelectChannelActivityPeriodFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_select_activity_period, container, false);

        btnClose = (ImageButton) view.findViewById(R.id.btn_back);
        btnSend = (ImageButton) view.findViewById(R.id.btn_send);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adp);

        // Clearing first keeps a recreated view from getting duplicate rows.
        list.clear();
        boolean enabled = AppController.getInstance().getChannelData().isNotificationEnabled();
        int notificationPeriod = AppController.getInstance().getChannelData().getNotificationPeriod();

        // Values are minutes: -1 never, 1440 one day, 360 six hours, 60, 30, 5, and 0 always.
        // Never is also marked when notifications are disabled, whatever period is stored.
        list.add(new Period(getString(R.string.never_receive), -1, !enabled || notificationPeriod == -1 ));
        list.add(new Period(getString(R.string.once_a_day), TimeUnit.DAYS.toMinutes(1) , enabled &&  notificationPeriod == TimeUnit.DAYS.toMinutes(1) ));
        list.add(new Period(String.format("%s %d %s", getString(R.string.every), 6, getString(R.string.hours)), TimeUnit.HOURS.toMinutes(6), enabled &&  notificationPeriod == TimeUnit.HOURS.toMinutes(6) ));
        list.add(new Period(String.format("%s %d %s", getString(R.string.every), 1, getString(R.string.hour)), TimeUnit.HOURS.toMinutes(1), enabled &&  notificationPeriod == TimeUnit.HOURS.toMinutes(1) ));
        list.add(new Period(String.format("%s %d %s", getString(R.string.every), 30, getString(R.string.minutes)), TimeUnit.MINUTES.toMinutes(30), enabled &&  notificationPeriod == TimeUnit.MINUTES.toMinutes(30) ));
        list.add(new Period(String.format("%s %d %s", getString(R.string.every), 5, getString(R.string.minutes)), TimeUnit.MINUTES.toMinutes(5), enabled &&  notificationPeriod == TimeUnit.MINUTES.toMinutes(5) ));
        list.add(new Period(getString(R.string.allways_receive), 0, enabled &&  notificationPeriod == 0 ));

        // If the stored value matches none, for example 15 while enabled, both fields stay null;
        // the period values are distinct, so at most one row matches.
        for(Period p : list){
            if(p.isSelected()){
                selectedPeriod = p;
                storedPeriod = p;
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Period item = adp.getItem(position);

                // Nothing was selected yet, so the tapped row is selected without clearing the
                // others.
                if(selectedPeriod == null){
                    item.setSelected(true);
                    selectedPeriod = item;
                    btnSend.setVisibility(View.VISIBLE);
                }else if(item.isSelected() && item == storedPeriod) {
                    //Ja esta selecionado, nada para enviar
                    btnSend.setVisibility(View.GONE);
                }else {
                    // Clears every flag before marking the tapped row, keeping exactly one row
                    // selected; e.g. stored 60, tapping 360 marks 360 and shows Send.
                    for(Period p : list){
                        p.setSelected(false);
                    }
                    item.setSelected(true);
                    selectedPeriod = item;
                    btnSend.setVisibility(View.VISIBLE);
                }

                // Redraws rows so the check mark and colours follow the new flags.
                adp.notifyDataSetChanged();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the chosen period in minutes for the current channel, using the host's
                // response listener; the host must implement VideoActivityInterface or the cast
                // throws.
                AppController.getInstance().getMyServicesController().setChannelActivity(AppController.getInstance().getChannel(), selectedPeriod.getValue(), ((VideoActivityInterface) getActivity()).getResponseListener());
                closeView();
            }
        });

        return  view;
    }

    public void closeView(){
        // Removes this screen by popping the activity's fragment back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Caches a row's two child views as the row's tag so recycled rows skip findViewById.
     */
    private static class Holder{
        TextView    name;
        ImageView   imgSelected;
    }

    private class AudienceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Period getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Period item = getItem(i);
            Holder holder;

            // Inflates only when no recycled row is given; otherwise reuses its Holder.
            if(view == null){
                holder = new Holder();
                view = getActivity().getLayoutInflater().inflate(R.layout.channel_category_filter_row, null);

                holder.name = (TextView) view.findViewById(R.id.txt_name);
                holder.imgSelected = (ImageView) view.findViewById(R.id.img_select);

                view.setTag(holder);
            }else{
                holder = (Holder) view.getTag();
            }

            holder.name.setText(item.getName());

            // Selected rows show the mark and the main colour; every other row gets INVISIBLE and
            // the normal text colour, since recycled rows may carry the old state.
            if(item.isSelected()){
                holder.imgSelected.setVisibility(View.VISIBLE);
                holder.name.setTextColor(AppController.getColor(getActivity(), R.color.mainColor));
            }else {
                holder.imgSelected.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(AppController.getColor(getActivity(), R.color.textColor));
            }

            return view;
        }

    }


    /**
     * Holds a label, a period in minutes and a selected flag that the click handler changes and
     * the adapter reads.
     */
    private class Period{
        private String name;
        private long value;
        private boolean selected;

        public Period(String name, long value, boolean selected) {
            this.name = name;
            this.value = value;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
