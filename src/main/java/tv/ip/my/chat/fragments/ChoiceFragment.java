/*
 * The fragment keeps its state in fields filled once from its arguments. In onCreate it builds an
 * empty outgoing ChatMessage, parses the labelled options and the selection limits, and sets
 * multipleChoice. onCreateView wires the list and send button and sizes the reply panel of the
 * parent ChatFragment. sendSelection turns a list of chosen StatusInfo entries into the reply,
 * sends it through the parent's controller and closes the panel.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MultiViewAdapter;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;

/**
 * Shows the options of a received choice message and sends back the chosen option indices as a
 * reply built from the fragment arguments.
 */
public class ChoiceFragment extends androidx.fragment.app.Fragment {
    public ChatMessage message;
    public ListView listView;
    public Button sendButton;
    public boolean multipleChoice;
    public int maxChoices;
    public int minChoices;
    public long seq;
    public TextView selectionText;
    public View multiSelectionView;
    /**
     * Holds StatusInfo entries built in onCreate; each keeps the position of its entry in the
     * "body" array.
     */
    public final ArrayList choices;
    public final ArrayList selectedChoices;
    public final MultiViewAdapter adapter;

    public ChoiceFragment() {
        super();
        this.multipleChoice = false;
        this.maxChoices = 1;
        this.minChoices = 1;
        this.choices = new ArrayList();
        this.selectedChoices = new ArrayList();
        this.adapter = new MultiViewAdapter(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final com.google.firebase.messaging.AppCallback builder = new com.google.firebase.messaging.AppCallback(26);
        builder.setExplicitTarget(false);
        builder.setGroup(false);
        builder.setText("");
        builder.setMediaType(10);
        // The ChatMessage comes from the builder's b field after text "" and media type 10 are
        // set. The arguments below then fill in its target and optionalText3.
        this.message = (ChatMessage) builder.b;
        final ArrayList choices = this.choices;
        choices.clear();
        if(getArguments() != null) {
            if(getArguments().containsKey("seq")) {
                this.seq = getArguments().getLong("seq");
            }

            if(getArguments().containsKey("target")) {
                this.message.target = getArguments().getString("target");
            }
            if(getArguments().containsKey("context")) {
                this.message.optionalText3 = getArguments().getString("context");
            }
            if(getArguments().containsKey("body")) {
                try {
                    String json = getArguments().getString("body");
                    JSONArray arr = new JSONArray(json);
                    // Entries without "label" are skipped but still use up an index. Example:
                    // [{"label":"A"},{},{"label":"C"}] gives choices with index 0 and 2.
                    for(int i=0; i<arr.length(); i++) {
                        JSONObject aJson = arr.getJSONObject(i);
                        if(aJson.has("label")) {
                            String choice;
                            choice = aJson.getString("label");
                            final StatusInfo a = new StatusInfo();
                            a.index = i;
                            a.label = choice;
                            choices.add(a);
                        }
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
            if(getArguments().containsKey("options")) {
                try {
                    String options = getArguments().getString("options");
                    JSONObject aJson = new JSONObject(options);
                    if(aJson.has("max_choices")) {
                        // Missing keys keep the defaults of 1. A malformed options string is
                        // logged, and any limit read before the failure is kept.
                        this.maxChoices = aJson.getInt("max_choices");
                    }
                    if(aJson.has("min_choices")) {
                        this.minChoices = aJson.getInt("min_choices");
                    }
                }
                catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
            // Only maxChoices decides multi-selection; minChoices plays no part in it. Without getArguments()
            // the flag stays false.
            if(this.maxChoices > 1) {
                this.multipleChoice = true;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_item_input_choice_received, container, false);
        this.sendButton = (Button) view.findViewById(R.id.btn_send);
        this.selectionText = (TextView) view.findViewById(R.id.txt_selection);
        if(this.sendButton != null) {
            this.sendButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(18, this));
        }

        this.multiSelectionView = view.findViewById(R.id.multi_selection_view);
        if(this.multiSelectionView != null) {
            this.multiSelectionView.setVisibility(View.GONE);
        }

        float density = this.getResources().getDisplayMetrics().density;
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener2(this, density));

        try {
            final ChatFragment f = (ChatFragment) this.getParentFragment();

            int height = 0;
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // The panel height is 30 dp plus each adapter row's measured height, capped at 210 dp.
            // Example: at density 2, five 100 px rows give 60 + 500 = 560 px, which is capped to
            // 420 px.
            height += ((int) (30.0F * metrics.density));
            for(int i=0; i<adapter.getCount(); i++) {
                View node = adapter.getView(i, null, listView);
                node.measure(0, 0);
                height += node.getMeasuredHeight();
            }
            if(height > (int) (210.0F * metrics.density)) {
                height = (int) (210.0F * metrics.density);
            }
            f.setReplyPanelHeight(height);
        }
        catch(Exception ignored) {
            ignored.getMessage();
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    public final void sendSelection(final ArrayList selected) {
        // The caller's list is sorted in place, so the order seen by the caller changes too.
        Collections.sort(selected, new androidx.constraintlayout.solver.ListComparator(10, this));
        try {
            // The parent cast comes first, so without a ChatFragment parent nothing below runs and
            // no reply is sent.
            ChatFragment f = (ChatFragment) this.getParentFragment();
            JSONArray choices = new JSONArray();
            for(StatusInfo a : (ArrayList<StatusInfo>) selected) {
                choices.put(a.index);
            }
            // The reply text is the JSON array of the chosen indices. Example: entries with index
            // 0 and 2, in that order, give "[0,2]".
            this.message.optionalText1 = choices.toString();
            message.setText(this.message.optionalText1, false);
            for(StatusInfo a : (ArrayList<StatusInfo>) selected) {
                // Each chosen label gets its own copy, marked with direction 1 and status 4 and
                // given a sequence by assignSequence.
                final ChatMessage copy = ChatMessage.copy(this.message);
                copy.sender = ChatController.instance.getOwnNick();
                copy.target = this.message.target;
                copy.setText(a.label, false);
                copy.direction = 1;
                copy.status = 4;
                copy.assignSequence();
            }
            long seq = this.seq;
            ChatMessage message = this.message;
            // The stored message with this seq is deleted before sending; seq stays 0 when no
            // "seq" argument was given.
            ChatDatabase.instance.deleteMessage(seq);
            message.sender = f.chatController.getOwnNick();
            message.direction = 1;
            message.status = 2;
            f.chatController.sendMessage(message, false);
            f.onSelectionChanged(false, true);
            f.closeReplyPanel();
        }
        catch(Exception ignored) {
            ignored.getMessage();
        }
    }
}
