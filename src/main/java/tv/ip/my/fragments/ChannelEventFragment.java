package tv.ip.my.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a channel event announced in the channel (the EVENT command): its title, description and
 * time, as set by MyServicesController.setChannelEvent. The command's JSON comes in the
 * "json_str_cmd" argument. A tap removes it, as the back key does.
 */
public class ChannelEventFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = "";
        String description = "";
        long time = 0L;
        Bundle args = getArguments();
        if (args != null && args.getString("json_str_cmd") != null) {
            try {
                JSONObject event = new JSONObject(args.getString("json_str_cmd"));
                title = event.optString("title", "");
                description = event.optString("description", "");
                time = event.optLong("time", 0L);
            } catch (JSONException e) {
                description = args.getString("json_str_cmd");
            }
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xCC000000);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(getActivity());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        root.addView(titleView);

        TextView descriptionView = new TextView(getActivity());
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setText(description);
        root.addView(descriptionView);

        if (time > 0L) {
            TextView timeView = new TextView(getActivity());
            timeView.setTextColor(Color.WHITE);
            timeView.setGravity(Gravity.CENTER);
            timeView.setText(DateFormat.getDateFormat(getActivity()).format(time) + " "
                    + DateFormat.getTimeFormat(getActivity()).format(time));
            root.addView(timeView);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    getParentFragmentManager().popBackStack();
                }
            }
        });
        return root;
    }
}
