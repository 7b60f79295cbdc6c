/*
 * Shows a list of choices parsed from a JSON array in the fragment arguments and reports the
 * chosen option ids to the parent fragment, which is cast to PrivateMessageFragment. onCreate
 * builds a template ChatMessage and reads seq, target, context, body and options. onCreateView
 * wires the list and the send button, then asks the parent to size the input area. When
 * max_choices is 1 or absent, one tap sends at once; above 1, taps toggle selection up to the
 * maximum and the send button enables once the minimum is reached. sendMessage sorts the chosen
 * options by id, writes the ids as a JSON array into the template message and hands it, with seq,
 * to the parent.
 */
package tv.ip.my.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationParams;

public class ChatInputChoiceFragment extends Fragment {

    private static final String TAG = "ChatInputChoiceFragment";

    /**
     * Both limits default to 1, so without an options argument the fragment stays in single-tap
     * mode; multiSelection is derived from maxSelection in onCreate.
     */
    private boolean multiSelection = false;
    private int minSelection = 1;
    private int maxSelection = 1;

    /**
     * Passed back unchanged to the host in onInputChoice; it stays 0 when the arguments lack
     * "seq".
     */
    private long seq;
    private Button btnSend;
    private ListView listView;
    private View multiSelectionInfoView;
    private TextView txtSelection;

    private ChatMessage chatMessage;

    /**
     * Holds every parsed option in body order; the selected list holds the same Option objects in
     * tap order and is sorted by id only when sending.
     */
    private List<Option> optionsList = new ArrayList<>();
    private List<Option> optionsSelectedList = new ArrayList<>();


    /**
     * Reads optionsList directly as an inner class, so it sees options parsed in onCreate before
     * the view is built.
     */
    private OptionsListAdapter adp = new OptionsListAdapter();

    public ChatInputChoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Template for the reply; its empty message is later overwritten with the JSON array of
        // chosen ids.
        chatMessage = new ChatMessage.Builder()
                .setChannelMessage(false)
                .setGroupMessage(false)
                .setMessage("")
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_CHOICE.ordinal())
                .build();

        optionsList.clear();

        Bundle args = getArguments();
        if (args != null) {
            if(args.containsKey("seq"))
                seq = args.getLong("seq");
            if(args.containsKey("target"))
                chatMessage.setTargetUser(args.getString("target"));

            if(args.containsKey("context"))
                chatMessage.setOptionalText3(args.getString("context"));

            if(args.containsKey("body")) {
                try {
                    // The Option id is the array index i, not a count of options added. Entries
                    // without "label" are skipped, so ids can have gaps:
                    // [{"label":"A"},{},{"label":"B"}] yields ids 0 and 2. A parse error partway
                    // keeps the options already added.
                    JSONArray jObjects = new JSONArray(args.getString("body"));
                    for (int i = 0 ; i < jObjects.length() ; ++i) {
                        JSONObject opt = jObjects.getJSONObject(i);
                        if(opt.has("label"))
                            optionsList.add(new Option(i, opt.getString("label")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(args.containsKey("options")) {
                try {
                    // A missing key keeps its default of 1; a parse error leaves both limits as
                    // they were.
                    JSONObject jOpts = new JSONObject(args.getString("options"));
                    if(jOpts.has("max_choices"))
                        this.maxSelection = jOpts.getInt("max_choices");
                    if(jOpts.has("min_choices"))
                        this.minSelection = jOpts.getInt("min_choices");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For example, max_choices 3 switches to toggle mode, while max_choices 1 keeps
            // tap-to-send.
            if (this.maxSelection > 1)
                this.multiSelection = true;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        final View view = inflater.inflate(R.layout.chat_item_input_choice_received, container, false);
        this.btnSend = view.findViewById(R.id.btn_send);
        this.txtSelection = view.findViewById(R.id.txt_selection);
        if ( btnSend != null ) {
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends only while the count lies within [minSelection, maxSelection]; with
                    // min 2 and max 3, one selection does nothing. In single-tap mode nothing is
                    // ever added to this list, so with the default minimum of 1 the button sends
                    // nothing.
                    if (!(optionsSelectedList.size() > maxSelection || optionsSelectedList.size() < minSelection)) {
                        sendMessage(optionsSelectedList);
                    }
                }
            });
        }

        this.multiSelectionInfoView = view.findViewById(R.id.multi_selection_view);
        if ( multiSelectionInfoView != null ) {
            // The selection counter bar starts hidden and appears only after the first selection
            // in toggle mode.
            multiSelectionInfoView.setVisibility(View.GONE);
        }

        // density converts dp to pixels: at density 2.0, 8dp becomes 16px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float density = metrics.density;

        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                final Option item = adp.getItem(position);

                if (multiSelection) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        if (optionsSelectedList.contains(item)) {
                            optionsSelectedList.remove(item);
                        }
                    } else {
                        // At the maximum, tapping an unselected option is ignored; deselecting is
                        // always allowed.
                        if (optionsSelectedList.size() < maxSelection) {
                            item.setSelected(true);
                            if (!optionsSelectedList.contains(item)) {
                                optionsSelectedList.add(item);
                            }
                        }
                    }

                    // The plural suffix is added only above one, so counts of 0 and 1 use the
                    // singular form.
                    txtSelection.setText(optionsSelectedList.size() + " selecionado" + (optionsSelectedList.size() > 1 ? "s" : ""));

                    // The enabled state changes only on taps; before the first tap the button
                    // keeps whatever state the layout gives it.
                    if (optionsSelectedList.size() >= minSelection) {
                        btnSend.setEnabled(true);
                        btnSend.setAlpha(1.0f);
                    } else {
                        btnSend.setEnabled(false);
                        btnSend.setAlpha(0.5f);
                    }

                    // The 38dp bottom padding keeps the last rows clear of the counter bar while
                    // it is visible; without it the padding returns to 8dp.
                    if (optionsSelectedList.size() > 0) {
                        multiSelectionInfoView.setVisibility(View.VISIBLE);
                        listView.setPadding(0, (int)(density * 8.0f), 0, (int)(density * 38.0f));
                    } else {
                        multiSelectionInfoView.setVisibility(View.GONE);
                        listView.setPadding(0, (int)(density * 8.0f), 0, (int)(density * 8.0f));
                    }

                    // Forces getView to run again, so row backgrounds reflect the new selection
                    // flags.
                    adp.notifyDataSetChanged();

                } else {
                    // Single-tap mode sends the tapped option immediately as a one-element list.
                    sendMessage(item);
                }
            }
        });

        // If the parent is null or not a PrivateMessageFragment, the cast or call throws; the
        // error is logged and sizing is skipped, but the view is still returned.
        try {
            PrivateMessageFragment hostFragment = (PrivateMessageFragment) getParentFragment();

            // Measure height of children
            int listHeight = (int)(30.0f * density);
            for (int i = 0; i < adp.getCount(); i++) {
                View item = adp.getView(i, null, listView);
                item.measure(0, 0);
                listHeight += item.getMeasuredHeight();
            }


            // Caps the height at 210dp; at density 3.0 that is 630px, and the list scrolls past
            // that.
            if (listHeight > (int)(210.0f * density)) {
                listHeight = (int)(210.0f * density);
            }

            hostFragment.onMeasureInputView(listHeight);

        } catch (Exception e) {
            Log.d(TAG, "onMeasureInputView: " + e.getMessage());
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }


    /**
     * Wraps one option in a list so both send paths share the same serialisation.
     */
    private void sendMessage(final Option selectedOption) {
        List<Option> selectedList = new ArrayList<>();
        selectedList.add(selectedOption);
        sendMessage(selectedList);
    }

    private void sendMessage(final List<Option> selectedList) {

        // Sorts in place by id, so ids go out in body order whatever the tap order. In toggle mode
        // this reorders optionsSelectedList itself.
        Collections.sort(selectedList, new Comparator<Option>() {
            @Override
            public int compare(Option a, Option b) {
                if (a.getId() < b.getId()) {
                    return -1;
                }

                if (a.getId() > b.getId()) {
                    return 1;
                }

                return 0;
            }
        });

        try {
            PrivateMessageFragment hostFragment = (PrivateMessageFragment) getParentFragment();

            // For example, tapping the options with ids 2 and 0 produces "[0,2]".
            JSONArray jOpts = new JSONArray();
            for (Option opt : selectedList) {
                jOpts.put(opt.getId());
            }

            // The id array is stored both as optionalText1 and as the message body of the
            // template.
            chatMessage.setOptionalText1(jOpts.toString());
            chatMessage.setMessage(chatMessage.getOptionalText1());

            for (Option opt : selectedList) {
                ChatMessage msg = ChatMessage.copy(chatMessage);

                msg.setSender(AppController.getInstance().getNick());
                msg.setTargetUser(chatMessage.getTargetUser());
                msg.setMessage(opt.getText());
                msg.setDirection(NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal());
                msg.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_CLIRCV.ordinal());
                msg.assignSequence();
            }

            // The host receives the original seq together with the template message carrying the
            // ids.
            hostFragment.onInputChoice(seq, chatMessage);

        } catch (Exception e) {
            Log.d(TAG, "close: " + e.getMessage());
        }

    }

    /**
     * Asks the host to close the input view; any failure to reach it is logged, not thrown.
     */
    private void close() {
        try {
            PrivateMessageFragment hostFragment = (PrivateMessageFragment) getParentFragment();
            hostFragment.onCloseInputView();

        } catch (Exception e) {
            Log.d(TAG, "close: " + e.getMessage());
        }
        Log.d(TAG, "close");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    private static class Holder {
        TextView text;
        View selectionView;
        View balloonView;
    }

    private class OptionsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return optionsList.size();
        }

        @Override
        public Option getItem(int position) {
            return optionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; the Option id is not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            Option item = getItem(position);

            // Inflates a new row only when no recycled view is supplied; otherwise it reuses the
            // Holder stored in the tag.
            if (convertView == null) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.chat_item_input_choice_balloon, null);
                holder = new Holder();
                holder.text = convertView.findViewById(R.id.txt_message);
                holder.selectionView = convertView.findViewById(R.id.selection_view);
                holder.balloonView = convertView.findViewById(R.id.chat_balloon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.text.setText(item.getText());

            // In single-tap mode row backgrounds are left as the layout draws them.
            if (multiSelection) {
                if (holder.selectionView != null) {
                    if (item.isSelected()) {
                        holder.selectionView.setBackgroundColor(AppController.getColor(getContext(), R.color.chat_item_input_selected_bg));
                        holder.balloonView.setBackgroundResource(R.drawable.chat_input_balloon_selected);
                    } else {
                        holder.selectionView.setBackgroundColor(AppController.getColor(getContext(), R.color.transparent));
                        holder.balloonView.setBackgroundResource(R.drawable.chat_input_balloon);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * An inner, non-static class; the selected flag is read by getView and set by the click
     * listener. The selected list holds these same objects, so contains and remove match by
     * identity.
     */
    public class Option {

        private String text;
        /**
         * The index of this option in the body JSON array, and the value sent back.
         */
        private int id;
        private boolean selected;

        public Option(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }


        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
