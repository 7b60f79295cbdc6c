/*
 * Check handler for the two mode switches of SetupWindowFocusFragment; unchecking either does
 * nothing. Checking action 0 hides the focus panel and empties selectedUsers. Checking any other
 * action shows the panel and merges the controller's mediaUsers with the name list held in
 * emojiCompat.c. It marks users in that name list as favorites, then inflates one row per user.
 * Each row has a checkbox and two radio buttons wired by row index to ItemCheckChangeListener and
 * FocusModeClickListener.
 */
package tv.ip.my.chat.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;

public final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final SetupWindowFocusFragment holder;

    public SelectionCheckListener(SetupWindowFocusFragment holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int action = this.action;
        SetupWindowFocusFragment choiceHolder = this.holder;
        switch (action) {
            case 0:
                if (isChecked) {
                    choiceHolder.focusView.setVisibility(View.GONE);
                    choiceHolder.selectedUsers.clear();
                    return;
                }
                return;
            default:
                if (isChecked) {
                    choiceHolder.focusView.setVisibility(View.VISIBLE);
                    // A new ArrayList copy, so adding contacts below does not change the
                    // controller's mediaUsers.
                    choiceHolder.selectedUsers = new ArrayList<>(ChatController.instance.mediaUsers);
                    List list = (List) ChatController.instance.emojiCompat.c;
                    for (String name : (List<String>) list) {
                        Contact contact = new Contact(name);
                        contact.isFavorite = true;
                        contact.isSelected = false;
                        // contains uses Contact.equals, so a name already present is not added
                        // twice. New names go to the front: with names [a, b] both missing, b ends
                        // up before a.
                        if (!choiceHolder.selectedUsers.contains(contact)) {
                            choiceHolder.selectedUsers.add(0, contact);
                        }
                    }
                    for (Contact existingContact : (List<Contact>) choiceHolder.selectedUsers) {
                        // Reset then set: a contact stays a favorite only if its id is in the name
                        // list, whatever its earlier state.
                        existingContact.isFavorite = false;
                        if (list.contains(existingContact.id)) {
                            existingContact.isFavorite = true;
                        }
                    }
                    // Old rows and the three button lists are cleared before rebuilding, so index
                    // i in each list belongs to row i of selectedUsers.
                    choiceHolder.userFocusList.removeAllViews();
                    ArrayList pipButtons = choiceHolder.mosaicUsers;
                    pipButtons.clear();
                    ArrayList mainButtons = choiceHolder.focusUsers;
                    mainButtons.clear();
                    ArrayList checkBoxes = choiceHolder.allUsers;
                    checkBoxes.clear();
                    String mainUser = (String) ChatController.instance.emojiCompat.e_2;
                    String pipUser = (String) ChatController.instance.emojiCompat.d_2;
                    int index = 0;
                    for (Contact rowContact : (List<Contact>) choiceHolder.selectedUsers) {
                        String name = rowContact.id;
                        boolean favorite = rowContact.isFavorite;
                        boolean selected = rowContact.isSelected;
                        // Main and pip names are matched ignoring case.
                        boolean isMain = name.equalsIgnoreCase(mainUser);
                        boolean isPip = rowContact.id.equalsIgnoreCase(pipUser);
                        View row = View.inflate(choiceHolder.getContext(), R.layout.item_select_list_row, null);
                        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
                        RadioButton pipButton = (RadioButton) row.findViewById(R.id.pip);
                        RadioButton mainButton = (RadioButton) row.findViewById(R.id.main);
                        checkBox.setText(name);
                        // The checked state is restored before the listener is attached, so it
                        // does not fire ItemCheckChangeListener.
                        checkBox.setChecked(favorite);
                        if (!selected) {
                            // Users not marked selected are drawn in red, with text flag 16 added
                            // to the existing paint flags.
                            checkBox.setTextColor(Color.RED);
                            checkBox.setPaintFlags(checkBox.getPaintFlags() | 16);
                        }
                        checkBox.setOnCheckedChangeListener(new ItemCheckChangeListener(choiceHolder, index));
                        pipButton.setOnClickListener(new FocusModeClickListener(choiceHolder, index, pipButton, 0));
                        mainButton.setOnClickListener(new FocusModeClickListener(choiceHolder, index, mainButton, 1));
                        // The buttons are stored before performClick below, so they are already in
                        // the lists when the click handlers run.
                        checkBoxes.add(index, checkBox);
                        pipButtons.add(index, pipButton);
                        mainButtons.add(index, mainButton);
                        // performClick runs the FocusModeClickListener as if tapped, preselecting
                        // the saved main or pip user; a name matching both becomes main.
                        if (isMain) {
                            mainButton.performClick();
                        } else if (isPip) {
                            pipButton.performClick();
                        }
                        choiceHolder.userFocusList.addView(row);
                        // index follows the contact's position in selectedUsers.
                        index++;
                    }
                    return;
                }
                return;
        }
    }
}
