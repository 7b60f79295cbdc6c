/*
 * Shows a two-button prompt about the phone state permission and closes itself on either choice.
 * Continue pops the fragment and notifies the host through PhoneStatePermissionListener; Disable
 * first stores a config flag if the checkbox is ticked, then pops and restarts the sponsor
 * controller.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;

/**
 * A simple {@link Fragment} subclass.
 */
public class PhoneStatePermissionFragment extends Fragment {

    /**
     * Read only when Disable is tapped.
     */
    private CheckBox checkBoxNotShowAgain;

    /**
     * closeView casts the host activity to this interface on the Continue path; a host that does
     * not implement it only gets a printed exception.
     */
    public interface PhoneStatePermissionListener{
        void onPhoneStatePermissionFragmentClose();
    }

    public PhoneStatePermissionFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;


        rootView = inflater.inflate(R.layout.fragment_phone_state_permission, container, false);


        Button btnDisable = (Button) rootView.findViewById(R.id.btn_disable);
        Button btnContinue = (Button) rootView.findViewById(R.id.btn_continue);

        checkBoxNotShowAgain = (CheckBox) rootView.findViewById(R.id.checkbox_not_show_again);

        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBoxNotShowAgain.isChecked()){
                    // The flag is saved only when the box is ticked; Disable without it just
                    // closes this time.
                    MyDatabaseHelper.getInstance().setConfigValue("DISABLE_PHONE_STATE_PERMISSION", true);
                }
                closeView(false);
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView(true);
            }
        });


        return rootView;

    }

    private void closeView (boolean enablePhoneState){
        // When detached or finishing, nothing runs: no pop, no listener call and no sponsor
        // restart.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

        try{
            // A failed pop is swallowed silently, and the callback below still runs.
            getActivity().getSupportFragmentManager().popBackStack();
        }catch (Exception e){
        }


        if(enablePhoneState){
            try{
                ((PhoneStatePermissionListener) getActivity()).onPhoneStatePermissionFragmentClose();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Disable restarts the sponsor controller instead of notifying the listener.
            AppController.getInstance().restartSponsorController();
        }


    }

}
