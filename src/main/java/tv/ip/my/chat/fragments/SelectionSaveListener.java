/*
 * Saving builds JSON from the fragment's state. When focusRadio is checked, each favorite contact
 * becomes an object with its id under "n". It gets "main": true if its index equals initialMode,
 * otherwise "pip": true if it equals selectedMode. A non-empty array is wrapped as
 * {"wf":{"list":[...]}} and passed to StateHolder.setFocusedUsers; an empty array or an unchecked
 * radio passes null. The back stack is popped afterwards even when building the JSON fails.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.model.Contact;

/**
 * Button handler for SetupWindowFocusFragment. Action 0 only closes. Any other action saves the focus
 * selection first and then closes.
 */
public final class SelectionSaveListener implements View.OnClickListener {
    public final int action;
    public final SetupWindowFocusFragment holder;

    public SelectionSaveListener(SetupWindowFocusFragment holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String focusedUsers;
        int action = this.action;
        SetupWindowFocusFragment choiceHolder = this.holder;
        switch (action) {
            case 0:
                try {
                    choiceHolder.getActivity().getSupportFragmentManager().popBackStack();
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                int mode = SetupWindowFocusFragment.MODE_DEFAULT;
                try {
                    if (choiceHolder.focusRadio.isChecked()) {
                        JSONArray jsonArray = new JSONArray();
                        for (int index = 0; index < choiceHolder.selectedUsers.size(); index++) {
                            Contact contact = (Contact) choiceHolder.selectedUsers.get(index);
                            if (contact.isFavorite) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("n", contact.id);
                                // initialMode is checked first, so a row matching both is written
                                // only as main. Example: favorites at 0 and 2, initialMode 2,
                                // selectedMode 0 gives
                                // [{"n":id0,"pip":true},{"n":id2,"main":true}].
                                if (choiceHolder.initialMode == index) {
                                    jsonObject.put("main", true);
                                } else if (choiceHolder.selectedMode == index) {
                                    jsonObject.put("pip", true);
                                }
                                jsonArray.put(jsonObject);
                            }
                        }
                        // When no contact is a favorite, null is saved rather than an empty
                        // wrapper.
                        focusedUsers = jsonArray.length() > 0 ? new JSONObject().put("wf", new JSONObject().put("list", jsonArray)).toString() : null;
                    } else {
                        focusedUsers = null;
                    }
                    androidx.emoji2.text.StateHolder.setFocusedUsers(focusedUsers);
                } catch (JSONException e) {
                    // On a JSON error setFocusedUsers is not called, and the screen still closes
                    // below.
                    e.printStackTrace();
                }
                try {
                    choiceHolder.getActivity().getSupportFragmentManager().popBackStack();
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
