/*
 * Shows a share overlay with a close button, two share choices and a tappable backdrop, and each
 * of these removes the overlay by popping the activity's fragment back stack. Sharing to followers
 * hands off to the hosting activity, which must implement VideoActivityInterface. Sharing to other
 * apps goes through the AppController singleton with an empty string argument.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import tv.ip.my.R;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;

public class ShareFragment extends Fragment {
    private static final String TAG = "ShareFragment";

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_share, container, false);
        ImageButton mBtnClose = (ImageButton) v.findViewById(R.id.btn_close);
        Button mBtnShareFollowers = (Button) v.findViewById(R.id.btn_share_followers);
        Button mBtnShareApps = (Button) v.findViewById(R.id.btn_share_apps);
        View mFrameView = v.findViewById(R.id.frame_view);


        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShareView();
            }
        });

        mBtnShareFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first and only then asks the host for its user list; the cast below
                // throws ClassCastException if the host activity does not implement
                // VideoActivityInterface.
                closeShareView();
                ((VideoActivityInterface) getActivity()).showUserListToResult();
            }
        });

        mBtnShareApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the share call runs before closing, while getActivity() still returns the
                // attached activity.
                AppController.getInstance().onShareClick(getActivity(), "");
                closeShareView();
            }
        });

        // A tap on the surrounding frame counts as a dismissal, the same as the close button.
        mFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShareView();
            }
        });

        return v;
    }

    /**
     * Pops only the top back-stack entry, so this overlay goes away only if its transaction is on
     * top; getActivity() is null once detached, which would throw here.
     */
    public void closeShareView() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
