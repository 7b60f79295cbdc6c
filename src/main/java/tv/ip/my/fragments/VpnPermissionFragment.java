/*
 * Presents a VPN permission prompt with Disable and Continue buttons and a "not show again"
 * checkbox. When the box is ticked, either button stores DISABLE_VPN_PERMISSION_DIALOG = true
 * through MyDatabaseHelper. closeView pops the back stack, then either notifies the host through
 * VpnPermissionListener (Continue) or restarts the sponsor controller (Disable). onDestroy also
 * calls the listener whenever the activity is not finishing, whichever button was used.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;

public class VpnPermissionFragment extends Fragment {
    private CheckBox checkBoxNotShowAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vpn_permission, container, false);
        Button btnDisable = v.findViewById(R.id.btn_disable);
        Button btnContinue = v.findViewById(R.id.btn_continue);
        checkBoxNotShowAgain = (CheckBox) v.findViewById(R.id.checkbox_not_show_again);

        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxNotShowAgain.isChecked()) {
                    // Saved before closeView runs, so the choice persists even when closeView
                    // skips everything because the activity is gone.
                    MyDatabaseHelper.getInstance().setConfigValue("DISABLE_VPN_PERMISSION_DIALOG", Boolean.valueOf(true));
                }
                closeView(false);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxNotShowAgain.isChecked()) {
                    MyDatabaseHelper.getInstance().setConfigValue("DISABLE_VPN_PERMISSION_DIALOG", Boolean.valueOf(true));
                }
                closeView(true);
            }
        });

        return v;
    }

    private void closeView(boolean callListener) {
        // Does nothing once the activity is detached or finishing, so neither the listener nor the
        // sponsor restart runs during teardown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                // Any exception from popping is swallowed, so the callback step below still runs.
                getActivity().getSupportFragmentManager().popBackStack();
            } catch (Exception e) {

            }

            // true comes from Continue, false from Disable; the cast fails into the catch if the
            // host does not implement VpnPermissionListener.
            if (callListener) {
                try {
                    ((VpnPermissionListener) getActivity()).onVpnPermissionFragmentClose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppController.getInstance().restartSponsorController();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same guard as closeView: the host is notified only while the activity is still alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                ((VpnPermissionListener) getActivity()).onVpnPermissionFragmentClose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface VpnPermissionListener {
        void onVpnPermissionFragmentClose();
    }
}
