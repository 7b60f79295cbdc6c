/*
 * Lets the user edit the current channel's action banner: its text, link and enabled flag.
 * onCreate builds a listener that fills the fields when the banner-read response arrives, and
 * onCreateView creates the fields and then requests that read. On send, the link is trimmed, given
 * a scheme if it has none, checked against a URL pattern, then saved through setChannelBanner;
 * success closes the screen and failure shows a toast.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.NotificationParams;

public class ChangeBannerFragment extends Fragment {

    /**
     * Log tag
     */
    private static final String TAG = "ChangeBannerFragment";

    // Interface
    private ImageButton btnClose;
    private ImageButton btnSend;
    private EditText txtBanner;
    private EditText linkBanner;
    private CheckBox enableBanner;

    public static ChangeBannerFragment newInstance() {
        ChangeBannerFragment fragment = new ChangeBannerFragment();
        return fragment;
    }

    /**
     * Listener for the channel banner response
     */
    private ResponseListener mResponseListener;

    /**
     * Creator
     *
     */
    public ChangeBannerFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before the views exist; it writes to fields that are only assigned
        // in onCreateView.
        mResponseListener = new ResponseListener() {

            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {

                try {
                    // Responses of any other type are ignored. The outer catch also covers
                    // getActivity() being null once the fragment is detached.
                    if (type == NotificationType.NOTIFICATION_GET_CHANNEL_BANNER) {

                        // Views may only be changed on the UI thread, so the field updates are
                        // posted there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // getJSONObject throws when body or action_banner is missing;
                                    // that exception is caught below and the fields stay as they
                                    // are.
                                    JSONObject jsonBanner =
                                            ((JSONObject) response).getJSONObject("body").getJSONObject("action_banner");
                                    if (jsonBanner != null) {
                                        // Missing keys fall back to defaults: an object with only
                                        // text "Sale" gives enabled false and link "".
                                        boolean enabled = jsonBanner.optBoolean("enabled", false);
                                        String text = jsonBanner.optString("text", "");
                                        String link = jsonBanner.optString("link", "");

                                        txtBanner.setText(text);
                                        linkBanner.setText(link);
                                        enableBanner.setChecked(enabled);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } catch (Exception e) { }

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Create view
        View view = inflater.inflate(R.layout.fragment_change_banner, container, false);

        btnClose = (ImageButton) view.findViewById(R.id.btn_back);
        btnSend = (ImageButton) view.findViewById(R.id.btn_send);
        txtBanner = (EditText) view.findViewById(R.id.txt_banner_txt);
        linkBanner = (EditText) view.findViewById(R.id.txt_banner_link);
        enableBanner = (CheckBox) view.findViewById(R.id.checkbox_enable_banner);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read fresh from the views on each tap.
                boolean enabled = enableBanner.isChecked();
                String txtBannerStr = txtBanner.getText().toString();
                String linkBannerStr = linkBanner.getText().toString();


                // An enabled banner needs non-empty text (checked untrimmed) and a non-blank link
                // (checked trimmed). Example: enabled, text "Promo", link made of spaces shows the
                // toast and returns. A disabled banner skips this check, so empty fields may be
                // saved.
                if (enabled && (txtBannerStr.isEmpty() || linkBannerStr.trim().isEmpty())) {
                    Toast.makeText(getContext(), "Para ativar o banner é preciso preencher o texto e o link.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Remove surrounding spaces from the link before it is normalised and checked.
                linkBannerStr = linkBannerStr.trim();

                if (!linkBannerStr.isEmpty() && (!linkBannerStr.toLowerCase().startsWith("http://") && !linkBannerStr.toLowerCase().startsWith("https://")))
                    linkBannerStr = "http://" + linkBannerStr;

                // Update same link in View
                linkBanner.setText(linkBannerStr);

                // Check regex URL
                String regex = "(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+";

                if (!linkBannerStr.isEmpty() && !linkBannerStr.matches(regex)) {
                    Toast.makeText(getContext(), "O link digitado é inválido. Corrija o link e tente novamente", Toast.LENGTH_LONG).show();
                    return;
                }

                // The channel is taken from the controller at send time; the success callback
                // closes the screen without reading the response.
                AppController.getInstance().getMyServicesController().setChannelBanner(AppController.getInstance().getChannel(),
                        txtBannerStr, linkBannerStr, enabled, new ResponseListener() {
                            @Override
                            public void onSuccess(Object response, NotificationType type) throws JSONException {
                                closeView();
                            }

                            @Override
                            public void onError(ResponseError error, Object response, NotificationType type) {
                                // The toast is only shown if the fragment still has a context when
                                // the posted runnable runs; the outer catch covers a detached
                                // fragment with no activity.
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), "Não foi possível salvar o banner. Tente novamente.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                } catch (Exception e) { }
                            }
                        });
            }
        });

        // The read is issued every time the view is created, and its result reaches the fields
        // through mResponseListener.
        AppController.getInstance().getMyServicesController().getChannelBanner(AppController.getInstance().getChannel(), mResponseListener);

        return view;
    }

    /**
     * Exceptions are swallowed, such as a null activity after detach, so a late callback that
     * calls this does nothing.
     */
    public void closeView() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception error) {

        }
    }

}
