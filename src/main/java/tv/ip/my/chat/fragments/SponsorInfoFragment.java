package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;

/**
 * Shows the sponsorship state chosen from the arguments and may hide itself after a delay.
 */
public class SponsorInfoFragment extends Fragment {

    /** The handler of the main thread. */
    public final Handler handler = new Handler(Looper.myLooper());

    /** The task that hides the message. */
    public Runnable hideRunnable;

    /** The operator name. */
    public String operator;

    /** The result of the sponsorship validation. */
    public boolean enabled;

    /** Indicates if the user is using a trustable interface. */
    public boolean trustable;

    /** Indicates if the current active interface is WiFi. */
    public boolean isWifi;

    /** The icon image view for trustable WiFi. */
    public ImageView activeIcon;

    /** The icon image view for untrustable WiFi. */
    public ImageView activeAlertIcon;

    /** The icon image view for inactive sponsor. */
    public ImageView inactiveIcon;

    /** The <code>{@link TextView}</code> to display the message. */
    public TextView messageView;

    @Override
    public final void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Missing arguments default to "" and false, so the inactive, non-WiFi message is the
        // fallback.
        operator = arguments.getString("operator", "");
        enabled = arguments.getBoolean("enabled", false);
        trustable = arguments.getBoolean("trustable", false);
        isWifi = arguments.getBoolean("isWifi", false);
    }

    @Override
    public final View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sponsor_info, container, false);
        messageView = view.findViewById(R.id.txt_message);
        final ImageButton btnClose = view.findViewById(R.id.btn_close);
        final View frameView = view.findViewById(R.id.frame_view);
        activeIcon = view.findViewById(R.id.icon_active);
        activeAlertIcon = view.findViewById(R.id.icon_active_alert);
        inactiveIcon = view.findViewById(R.id.icon_inactive);

        btnClose.setOnClickListener(p1 -> dismissSponsorInfo());

        final String message;
        if (enabled) {
            if (trustable) {
                activeIcon.setVisibility(View.VISIBLE);
                message = getString(R.string.sponsor_active_message);
            } else {
                activeAlertIcon.setVisibility(View.VISIBLE);
                // The operator name appears in upper case. An empty operator still yields a full
                // sentence.
                message = "ATENÇÃO! Para garantir que a isenção de internet seja ativada, verifique se o chip da operadora "+ operator.toUpperCase() +" está configurado para dados móveis. Caso não esteja, tarifas de dados são aplicáveis.";
            }
        } else {
            inactiveIcon.setVisibility(View.VISIBLE);
            if (isWifi) {
                message = getContext().getString(R.string.sponsor_not_active_wifi_message);
            } else {
                message = getContext().getString(R.string.sponsor_not_active_message);
            }
        }
        messageView.setText("" +message);

        hideRunnable = () -> dismissSponsorInfo();
        // The untrusted-interface alert is never auto-hidden and stays until the close button is
        // pressed. The auto-hide delay is 12000 ms, that is 12 s.
        if (trustable || !enabled) {
            handler.postDelayed(hideRunnable, 12000);
        }

        return view;
    }

    @Override
    public final void onDestroy () {
        super.onDestroy();
    }

    /**
     * Dismisses the sponsor info view.
     */
    public final void dismissSponsorInfo () {
        // Removing the pending hide first keeps a close press before 12 s from dismissing a second
        // time when the timer fires. Failures while removing the fragment are only logged.
        handler.removeCallbacks(hideRunnable);
        try {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).removeCurrentFragment(true);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
