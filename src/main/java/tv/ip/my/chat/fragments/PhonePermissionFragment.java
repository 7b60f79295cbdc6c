/*
 * Screen with a disable button, a continue button and a "not show again" checkbox; the buttons get
 * a PermissionToggleClickListener carrying 0 or 1. handleDismiss closes the screen by popping the
 * back stack. When drawOverlays is true, it also calls onAction on the host activity as an
 * ActionListener.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import tv.ip.box.R;
import tv.ip.my.controller.SettingsStore;

public class PhonePermissionFragment extends androidx.fragment.app.Fragment {
    public CheckBox notShowAgainBox;

    public static void handleDismiss(PhonePermissionFragment fragment, boolean drawOverlays) {
        // Returns early when detached or when the activity is finishing, so nothing changes then.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        try {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) { }
        if (drawOverlays) {
            try {
                ((ActionListener) fragment.getActivity()).onAction();
            }
            catch (Exception e) {
                // If the activity is not an ActionListener, the cast throws, the stack trace is
                // printed and no callback happens.
                e.printStackTrace();
            }
        }
        else {
            int permissionState = SettingsStore.DEFAULT_SERVER_PORT;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_state_permission, container, false);
        Button rejectButton = (Button) view.findViewById(R.id.btn_disable);
        Button continueButton = (Button) view.findViewById(R.id.btn_continue);
        this.notShowAgainBox = (CheckBox) view.findViewById(R.id.checkbox_not_show_again);
        rejectButton.setOnClickListener(new PermissionToggleClickListener(this, 0));
        continueButton.setOnClickListener(new PermissionToggleClickListener(this, 1));
        return view;
    }
}
