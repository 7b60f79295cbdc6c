/*
 * A settings screen for choosing between a mosaic layout and a focus layout, with cancel and save
 * buttons. onCreateView inflates the layout, keeps the radio buttons and focus views in fields,
 * and attaches listeners that each carry this fragment and a code: 0 for cancel and mosaic, 1 for
 * save and focus. onResume reads ChatController.instance.sessionState and checks one of the two
 * radios from it.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.ArrayList;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;

public class SetupWindowFocusFragment extends androidx.fragment.app.Fragment {

    public static final int MODE_DEFAULT = 0;

    public List selectedUsers = new ArrayList();
    public final ArrayList mosaicUsers = new ArrayList();
    public final ArrayList focusUsers = new ArrayList();
    public final ArrayList allUsers = new ArrayList();

    /**
     * Both modes start at -1, outside MODE_DEFAULT, which marks that no mode has been set yet.
     */
    public int selectedMode = -1;
    public int initialMode = -1;

    public AppCompatRadioButton mosaicRadio;
    public AppCompatRadioButton focusRadio;
    public View focusView;
    public LinearLayout userFocusList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_window_focus, container, false);

        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new SelectionSaveListener(this, 0));

        Button save = view.findViewById(R.id.btn_save);
        save.setOnClickListener(new SelectionSaveListener(this, 1));

        SelectionCheckListener selectionListener = new SelectionCheckListener(this, 0);
        mosaicRadio = view.findViewById(R.id.radio_mosaic);
        focusRadio = view.findViewById(R.id.radio_focus);
        focusView = view.findViewById(R.id.focus_view);
        userFocusList = view.findViewById(R.id.list_user_focus);
        mosaicRadio.setOnCheckedChangeListener(selectionListener);
        focusRadio.setOnCheckedChangeListener(new SelectionCheckListener(this, 1));

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        androidx.emoji2.text.StateHolder ss = ChatController.instance.sessionState;
        List selectedUsers = (List) ss.c;
        String selectedId = (String) ss.d_2;

        ((selectedUsers.isEmpty() && selectedId.isEmpty()) ? mosaicRadio : focusRadio).setChecked(true);
    }
}
