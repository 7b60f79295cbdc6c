/*
 * Text watchers shared by two auth screens, with the type choosing the screen and the callback.
 * Type 0 reacts after each edit of a dialing code on the registration screen: it looks the code up
 * in the activity's phone code table and writes the matching country name, an invalid-code
 * message, or nothing into the country field. Type 1 reacts during edits on the profile screen and
 * shows or hides the password view and hide buttons by field length and the location-pending flag.
 */
package tv.ip.my.activities;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.util.BaseAuthActivity;

public final class InputTextWatcher extends com.google.android.material.internal.TextWatcherAdapter {
    public final int type;
    public final BaseAuthActivity target;

    public InputTextWatcher(BaseAuthActivity target, int type) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (type) {
            case 0:
                {
                    // Shows the country name for the typed dialing code
                    editable.toString();
                    int length = editable.length();
                    BaseAuthActivity target = this.target;
                    TextView countryView;
                    CharSequence text;
                    // An empty code clears the country field instead of being parsed.
                    if (length <= 0) {
                        countryView = ((MyRegistrationActivity) target).countrySelectorInput;
                        text = "";
                    } else {
                        MyRegistrationActivity activity = (MyRegistrationActivity) target;
                        int code = Integer.parseInt(editable.toString());
                        int index = activity.findCountryIndex(code);
                        // A negative index means no country matched, which falls through to the
                        // invalid-code message below.
                        if (index >= 0) {
                            try {
                                JSONObject jsonObject = ((MyRegistrationActivity) target).phoneCodes.getJSONObject(index);
                                // The name key is chosen by the language flag, giving name_pt or
                                // name_en.
                                String language = ((MyRegistrationActivity) target).isPortuguese ? "pt" : "en";
                                ((MyRegistrationActivity) target).countrySelectorInput.setText(jsonObject.getString("name_".concat(language)));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        countryView = activity.countrySelectorInput;
                        text = activity.getResources().getText(R.string.dialog_invalid_ddi);
                    }
                    countryView.setText(text);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        switch (type) {
            case 1:
                {
                    // Type 1 works only with a ProfileActivity target; any other target would fail
                    // this cast.
                    ProfileActivity profileActivity = (ProfileActivity) this.target;
                    int visibility;
                    View button;
                    // The current field length decides the path, so only an empty field takes
                    // the hide-both path.
                    if (sequence.length() > 0) {
                        boolean locationPending = profileActivity.isLocationPending;
                        // 0 equals View.VISIBLE; only the one chosen button is shown, and the
                        // other keeps its current visibility.
                        visibility = 0;
                        if (!locationPending) {
                            button = profileActivity.viewPasswordButton;
                        } else {
                            button = profileActivity.hidePasswordButton;
                        }
                    } else {
                        View viewButton = profileActivity.viewPasswordButton;
                        // 8 equals View.GONE, applied here to the hide button after the view
                        // button.
                        visibility = 8;
                        viewButton.setVisibility(View.GONE);
                        button = profileActivity.hidePasswordButton;
                    }
                    button.setVisibility(visibility);
                    return;
                }
            default:
                return;
        }
    }
}
