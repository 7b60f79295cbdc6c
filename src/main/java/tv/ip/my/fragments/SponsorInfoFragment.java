/*
 * Shows a sponsor status panel whose icon and message depend on two flags and an operator name
 * passed through the fragment arguments. newInstance stores these values in a Bundle and onCreate
 * reads them back. onCreateView then picks one of three states: enabled and trustable, enabled but
 * not trustable (a warning naming the operator), or not enabled. In the first and third states a
 * Handler-posted Runnable closes the panel after 12 seconds. Closing by the timer or by the close
 * button cancels that Runnable and asks the hosting MyBaseActivity to close the sponsor info.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tv.ip.my.R;
import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.controller.AppController;

public class SponsorInfoFragment extends Fragment {
    private static final String TAG = "SponsorInfoFragment";
    private AppController mAppController;
    private TextView txtMessage;
    private boolean enabled;
    private boolean trustable;
    private String operator;
    /**
     * Handler bound to the looper of the thread that builds the fragment; it runs the auto-close
     * Runnable posted in onCreateView.
     */
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable;
    private ImageView iconActive;
    private ImageView iconActiveAlert;
    private ImageView iconInactive;

    /**
     * Values go into the arguments Bundle rather than fields, so they are restored when the
     * framework recreates the fragment through its no-argument constructor.
     */
    public static SponsorInfoFragment newInstance(boolean _enabled, boolean _trustable, String _operator) {
        if (AppController.DEBUG) {
            Log.d("SPONSORDIALOGLOG", "newInstance");
        }
        SponsorInfoFragment fragment = new SponsorInfoFragment();
        Bundle args = new Bundle();
        args.putString("operator", _operator);
        args.putBoolean("enabled", _enabled);
        args.putBoolean("trustable", _trustable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppController.DEBUG) {
            Log.d("SPONSORDIALOGLOG", "onCreate");
        }
        // A missing key selects the defaults: empty operator and both flags false, which leads to
        // the inactive state in onCreateView.
        operator = getArguments().getString("operator", "");
        enabled = getArguments().getBoolean("enabled", false);
        trustable = getArguments().getBoolean("trustable", false);

        mAppController = AppController.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppController.DEBUG) {
            Log.d("SPONSORDIALOGLOG", "onDestroy");
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending auto-close so close() cannot fire after this view has been torn down.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppController.DEBUG) {
            Log.d("SPONSORDIALOGLOG", "onCreateView");
        }
        View v = inflater.inflate(R.layout.fragment_sponsor_info, container, false);

        txtMessage = (TextView) v.findViewById(R.id.txt_message);
        ImageButton mBtnClose = (ImageButton) v.findViewById(R.id.btn_close);
        View mFrameView = v.findViewById(R.id.frame_view);
        iconActive = (ImageView) v.findViewById(R.id.icon_active);
        iconActiveAlert = (ImageView) v.findViewById(R.id.icon_active_alert);
        iconInactive = (ImageView) v.findViewById(R.id.icon_inactive);



        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Traced cases: enabled and trustable shows iconActive; enabled but not trustable shows
        // iconActiveAlert with the operator warning; not enabled shows iconInactive whatever
        // trustable is.
        if (enabled) {
            if (trustable) {
                iconActive.setVisibility(View.VISIBLE);
                String txt = "".concat(getString(R.string.sponsor_active_message));
                if (AppController.DEBUG) {
                    // Debug builds append the upper-cased operator, so operator "abc" turns the
                    // message into the resource text followed by " - ABC".
                    txt = txt.concat(" - ").concat(operator.toUpperCase());
                }
                txtMessage.setText(txt);
            } else {
                iconActiveAlert.setVisibility(View.VISIBLE);
                String txt = "";
                // The warning text is hard-coded in Portuguese, with the upper-cased operator
                // spliced into the middle, unlike the other two messages, which come from string
                // resources.
                txt = txt.concat(
                        "ATENÇÃO! Para garantir que a isenção de internet seja ativada, verifique se o chip da operadora "
                                .concat(operator.toUpperCase())
                                .concat(" está configurado para dados móveis. Caso não esteja, tarifas de dados são aplicáveis.")
                );
                txtMessage.setText(txt);
            }

        } else {
            iconInactive.setVisibility(View.VISIBLE);
            String txt = "".concat(getString(R.string.sponsor_not_active_message));
            txtMessage.setText(txt);
        }

        // The Runnable is created even when it is not posted, so removeCallbacks in close and
        // onDestroyView has a real target once the view exists.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                close();
            }
        };
        // Only the warning state (enabled and not trustable) stays open until the user closes it;
        // the other two close themselves after 12000 ms.
        if (trustable || !enabled) {
            timerHandler.postDelayed(timerRunnable, 12000);
        }


        return v;
    }

    /**
     * Reached from both the timer and the close button; removing callbacks first stops a
     * still-pending timer from calling close a second time.
     */
    public void close() {
        if (AppController.DEBUG) {
            Log.d("SPONSORDIALOGLOG", "close");
        }
        timerHandler.removeCallbacks(timerRunnable);
        try {
            // Skips the host call when the fragment is detached; the catch also absorbs a
            // ClassCastException if the host is not a MyBaseActivity, printing the trace instead
            // of crashing.
            if (getActivity() != null) {
                ((MyBaseActivity) getActivity()).closeSponsorInfo(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
