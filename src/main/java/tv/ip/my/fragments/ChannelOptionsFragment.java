/*
 * Builds the channel options panel of the live video screen, binds each control to the shared
 * AppController singleton, and keeps those controls in step with channel and engine state.
 * onCreateView inflates the layout, fills the spinners, and attaches listeners that either send
 * channel mode changes and quality or visibility settings to AppController or hand navigation to
 * the host activity through VideoActivityInterface. The host activity receives this fragment in
 * onAttach and calls updateSwitches whenever state changes; that call is debounced and refreshes
 * every switch, spinner and label from AppController. A hidden ten-click gesture on the setup
 * container reveals a statistics panel, which a Handler then refreshes every second while the
 * fragment is resumed.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import tv.ip.my.R;
import tv.ip.my.activities.LabsActivity;
import tv.ip.my.activities.ReportActivity;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.myheart.MyHeartTransmissor;

public class ChannelOptionsFragment extends Fragment implements MyVideoActivity.ChannelOptionsInterface {

    /**
     * Log tag used for the debug-only Log.d calls in this fragment.
     */
    private static final String TAG = "ChannelOptionsFragment";
    /**
     * Prefix of the countdown toast shown between the fifth and ninth hidden clicks; an "m" is
     * appended to it when more than one click remains.
     */
    private static final String DEBUG_ID_TEXT = "Falta";
    /**
     * Label used in the final toast when the tenth click is about to show the statistics panel,
     * and DISABLED_ID_TEXT is used when it is about to hide it.
     */
    private static final String ENABLED_ID_TEXT = "Habilitada";
    private static final String DISABLED_ID_TEXT = "Desabilitada";

    // Click counter, Handler and Runnable to toggle the hidden statistics view
    private int infoClickCount = 0;
    /**
     * Both are created in onCreateView. The Runnable clears infoClickCount, so the ten clicks must
     * all fall within the same five-second window.
     */
    private Handler infoHandler;
    private Runnable infoRunnable;
    // Whether the statistics view is shown
    private boolean infoVisible = false;
    // Statistics text view and its container
    private TextView txtConnetionInfo;
    /**
     * Only shown after the hidden ten-click gesture, or again in onCreateView if infoVisible was
     * already true.
     */
    private ViewGroup connetionInfoContainer;
    // Text to show connection info
    private String mConnetionInfo;
    // Containers for owner and viewer options
    private ViewGroup ownerOptionsContainer;
    /**
     * Shown only to the channel owner or an operator by updateSwitchesRunnable, together with
     * ownerOptionsContainer.
     */
    private ViewGroup ownerOptionsContainer2;
    private ViewGroup viewerOptionsContainer;
    // Text view with the channel modes log
    private TextView txtChanneModes;
    /**
     * Kept so that each later countdown toast can cancel the one before it rather than stack up
     * behind it.
     */
    private Toast toast;
    private Button btnClose;
    private Button btnComplaint;
    private Button btnSetChannelActivity;
    private Button btnSelfCollaboration;
    private SwitchCompat switchSelfCollaboration;
    private View selfCollaborationView;
    private Button btnChannelEvent;
    private View channelEventView;
    private Button btnChannelModes;
    /**
     * Created in onCreate with an onSuccess callback that does nothing.
     */
    private ResponseListener mResponseListener;
    /**
     * Runs updateStatisticsRunnable on the main thread while the statistics panel is visible.
     * onPause stops it and onResume restarts it.
     */
    private Handler updateStatisticsHandler;

    private SwitchCompat switchSpeaker;
    private SwitchCompat switchPersistentChannel;
    private SwitchCompat switchChatHistory;
    private SwitchCompat switchModerate;
    private SwitchCompat switchShowUserList;
    private AppCompatSpinner rxSpinner;
    private AppCompatSpinner txSpinner;
    private AppCompatSpinner visibilitySpinner;
    private AppCompatSpinner voiceMaskSpinner;
    /**
     * Index 0 maps to DOWNLOAD_QUALITY_ORIGINAL and index 1 to DOWNLOAD_QUALITY_LOW in the rx
     * spinner listener, so list order must match those enum ordinals.
     */
    private List<String> rxQualityList = new ArrayList<>();
    /**
     * Filled in onCreateView with one label per transmitter profile, stored at the position given
     * by the profile's index.
     */
    private List<String> txQualityList;
    /**
     * Index 0 is the public broadcast and index 1 the private one. The visibility listener and
     * updateSwitchesRunnable both depend on this order.
     */
    private List<String> visibilityList;
    /**
     * Filled with seven labels in onCreateView. The selected position is passed unchanged as the
     * voice mask preset number.
     */
    private List<String> voiceMaskList;
    /**
     * False while a selection change comes from code rather than from the user, so that the
     * listener skips the next onItemSelected callback. It starts false, which also skips the
     * callback fired when the adapter is first attached.
     */
    private boolean visibilitySpinnerUserSelection = false;
    private EditText txtBufferTime;

    /**
     * Fills the two fixed-label lists once per instance. The transmitter and voice mask lists
     * depend on the engine or on resources, so they are filled in onCreateView.
     */
    public ChannelOptionsFragment() {
        rxQualityList.add("Original");
        rxQualityList.add("Baixa");

        txQualityList = new ArrayList<>();

        visibilityList = new ArrayList<>();
        visibilityList.add("Transmissão pública");
        visibilityList.add("Transmissão privada");

        voiceMaskList = new ArrayList<>();

    }

    /**
     * Creates the statistics Runnable and Handler before any view exists, so onPause, onResume and
     * the hidden click handler can always post or remove the callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppController.DEBUG) Log.d(TAG, "onCreate");

        updateStatisticsRunnable = new Runnable() {
            @Override
            public void run() {
                updateStatistics();
            }
        };

        updateStatisticsHandler = new Handler();

        mResponseListener = new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {
            }
        };

    }

    /**
     * Inflates the layout, looks up every control, sets its first state from AppController and
     * attaches its listener. The method returns the inflated view. updateSwitchesRunnable later
     * overwrites much of this first state whenever the host activity asks for a refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (AppController.DEBUG) Log.d(TAG, "onCreateView");

        // The view is not attached to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_channel_options, container, false);

        // Set click listener for debug
        final ViewGroup setupContainer = view.findViewById(R.id.setup_container);

        // Text View for statistics information
        txtConnetionInfo = view.findViewById(R.id.txt_connection_info);

        // Connection Info View
        connetionInfoContainer = view.findViewById(R.id.connection_info);

        // Container for owner options
        ownerOptionsContainer = view.findViewById(R.id.owner_options_container);
        ownerOptionsContainer2 = view.findViewById(R.id.owner_options_container2);

        // view for watcher options
        viewerOptionsContainer = view.findViewById(R.id.viewer_options_container);

        // Buffer time edit text
        txtBufferTime = view.findViewById(R.id.txt_buffer_time);
        // Applies the number typed into txtBufferTime as the jitter buffer time; the listener is
        // attached near the end of this method.
        Button btnBufferTime = view.findViewById(R.id.btn_buffer_time);

        // Configure Audio and Video
        Button btnSetAv = view.findViewById(R.id.btn_set_av);

        // Advanced Settings
        Button btnAdvancedSettings = view.findViewById(R.id.btn_advanced_settings);

        // Edit Topic
        Button btnEditTopic = view.findViewById(R.id.btn_edit_topic);
        // Edit Welcome Msg
        Button btnEditWelcomeMsg = view.findViewById(R.id.btn_edit_welcome_msg);
        // Edit Banner
        Button btnEditBanner = view.findViewById(R.id.btn_edit_banner);

        // Ban list
        Button btnBanList = view.findViewById(R.id.btn_ban_list);

        // Button to configure channel activity
        btnSetChannelActivity = view.findViewById(R.id.btn_set_chat_activity);

        // The self-collaboration row has a button showing the remaining time and a switch. Both
        // open the host's date picker, and updateSwitchesRunnable fills in their text and checked
        // state.
        btnSelfCollaboration = view.findViewById(R.id.btn_self_colaboration);
        switchSelfCollaboration = view.findViewById(R.id.switch_self_collaboration);
        selfCollaborationView = view.findViewById(R.id.self_voice_view);

        btnChannelEvent = view.findViewById(R.id.btn_channel_event);
        channelEventView = view.findViewById(R.id.channel_event_view);

        txtChanneModes = view.findViewById(R.id.txt_channel_modes);
        btnChannelModes = view.findViewById(R.id.btn_view_modes);
        // Starts empty; the modes log is only loaded when a services admin presses the button that
        // shows it.
        txtChanneModes.setText("");
        // Reads the log at the moment of the click, so a fresh press is needed to see later mode
        // changes.
        btnChannelModes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtChanneModes.setText(AppController.getInstance().getChannelData().getModesLog());
            }
        });

        // The cast to VideoActivityInterface is not guarded here, so the host activity must
        // implement that interface.
        btnSetChannelActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoActivityInterface) getActivity()).showSelectActivityPeriodFragment();
            }
        });

        btnSelfCollaboration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoActivityInterface) getActivity()).showDatePicker();
            }
        });

        // Turning the switch off disables the tribune straight away. Turning it on only opens the
        // date picker, and the tribune starts once a date is chosen.
        switchSelfCollaboration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!switchSelfCollaboration.isChecked()) {
                    AppController.getInstance().disableTribune();
                } else {
                    // Show DatePicker
                    ((VideoActivityInterface) getActivity()).showDatePicker();
                }

                // The switch is forced back to unchecked either way. Its real state is set later
                // by updateSwitchesRunnable from isTribuneEnabled and the remaining duration.
                switchSelfCollaboration.setChecked(false);
            }
        });

        btnChannelEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoActivityInterface) getActivity()).showChannelEventSetupFragment();
            }
        });


        switchSpeaker = view.findViewById(R.id.btn_switch_audio_output);
        switchPersistentChannel = view.findViewById(R.id.btn_switch_persistent_channel);
        switchChatHistory = view.findViewById(R.id.btn_switch_chat_history);
        switchModerate = view.findViewById(R.id.btn_switch_moderate);
        switchShowUserList = view.findViewById(R.id.btn_switch_show_user_list);

        // The rx and tx spinners select download and upload quality. The tx spinner is only
        // enabled while the transmitter is running.
        rxSpinner = view.findViewById(R.id.list_rx_quality);
        txSpinner = view.findViewById(R.id.list_tx_quality);

        visibilitySpinner = view.findViewById(R.id.list_visibility);

        voiceMaskSpinner = view.findViewById(R.id.list_voice_mask);

        // The row is first shown for debug builds only. The isServicesAdmin check further down
        // sets its final visibility.
        View rxQualityRow = view.findViewById(R.id.rx_quality_row);
        if (AppController.DEBUG) {
            rxQualityRow.setVisibility(View.VISIBLE);
        } else {
            rxQualityRow.setVisibility(View.GONE);
        }

        // Opens the audio and video settings through the host. Any exception, such as a failed
        // cast, is swallowed and the click does nothing.
        btnSetAv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VideoActivityInterface mActivity = (VideoActivityInterface) getActivity();
                    mActivity.showAVSettings();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });

        btnAdvancedSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before opening LabsActivity. A failure to start that
                // activity is caught, so the panel stays open.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.btn_labs)
                        .setMessage(R.string.advanced_options_alert_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                Intent intent = new Intent(getContext(), LabsActivity.class);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // We're unable to start a new Activity
                                }

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
            }
        });

        // The welcome message, banner, ban list and topic buttons all follow the same pattern:
        // cast the host, call one navigation method, and ignore any exception.
        btnEditWelcomeMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VideoActivityInterface mActivity = (VideoActivityInterface) getActivity();
                    mActivity.showWelcomeMessageSetupFragment();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });

        btnEditBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VideoActivityInterface mActivity = (VideoActivityInterface) getActivity();
                    mActivity.showBannerSetupFragment();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });

        btnBanList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VideoActivityInterface mActivity = (VideoActivityInterface) getActivity();
                    mActivity.showBanListFragment();
                } catch (Exception e) {
                    // Do nothing
                }

            }
        });

        btnEditTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VideoActivityInterface mActivity = (VideoActivityInterface) getActivity();
                    mActivity.editTopic();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });


        // Speaker button and toggle
        // Based on AppController we need to know if we are using the main speaker
        // to initialize the switch
        switchSpeaker.setChecked(!AppController.getInstance().isHeadesetConnected() && AppController.getInstance().isSpeakerModeOn());
        // When the user flips the switch, the speaker mode is toggled and the switch is then set
        // to the mode AppController reports. That second setChecked calls this listener again, but
        // it stops at the early return because the state now matches.
        switchSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (AppController.DEBUG) Log.d(TAG, "switchSpeaker: " + b);

                // The switch already shows the current speaker mode, so there is nothing to toggle.
                if (b == AppController.getInstance().isSpeakerModeOn()) {
                    // This early return also stops the loop that setChecked calls from
                    // onHeadsetPlugged and updateSwitchesRunnable would otherwise start.
                    return;
                }

                // Toggling can leave the mode different from b. Re-reading isSpeakerModeOn makes
                // the switch show the actual result rather than the requested one.
                AppController.getInstance().toggleSpeakerMode();
                switchSpeaker.setChecked(AppController.getInstance().isSpeakerModeOn());
            }
        });

        // Set channel persistence. Flag +P
        switchPersistentChannel.setChecked(AppController.getInstance().getChannelData().isPersistentEnabled());
        // The switch's checked state after the click decides the sign of the flag sent: "+P" to
        // set it and "-P" to clear it. The switch itself is not reverted here; it is reset from
        // channel data by updateSwitchesRunnable. Chat history (+G) and moderation (+m) below work
        // the same way.
        switchPersistentChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchPersistentChannel.isChecked()) {
                    AppController.getInstance().setChannelMode("+P", AppController.getInstance().getChannel(), "");
                } else {
                    AppController.getInstance().setChannelMode("-P", AppController.getInstance().getChannel(), "");
                }
            }
        });

        // Set chat history. Flag +G
        switchChatHistory.setChecked(AppController.getInstance().getChannelData().isChatHistoryEnabled());
        switchChatHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchChatHistory.isChecked()) {
                    AppController.getInstance().setChannelMode("+G", AppController.getInstance().getChannel(), "");
                } else {
                    AppController.getInstance().setChannelMode("-G", AppController.getInstance().getChannel(), "");
                }
            }
        });

        // toggle channel moderation. Flag +m
        switchModerate.setChecked(AppController.getInstance().getChannelData().isModeratedEnabled());
        switchModerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchModerate.isChecked()) {
                    AppController.getInstance().setChannelMode("+m", AppController.getInstance().getChannel(), "");
                } else {
                    AppController.getInstance().setChannelMode("-m", AppController.getInstance().getChannel(), "");
                }
            }
        });

        // Set show user list. Flag +U
        if (AppController.getInstance().isServicesAdmin()) {

            // Only services admins can see or change the user-list flag. updateSwitchesRunnable
            // also enables or disables this switch based on channel size.
            switchShowUserList.setVisibility(View.VISIBLE);
            switchShowUserList.setChecked(AppController.getInstance().getChannelData().isShowUserList());
            switchShowUserList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (switchShowUserList.isChecked()) {
                        AppController.getInstance().setChannelMode("+U", AppController.getInstance().getChannel(), "");
                    } else {
                        AppController.getInstance().setChannelMode("-U", AppController.getInstance().getChannel(), "");
                    }
                }
            });

            // If service administrator
            btnChannelModes.setVisibility(View.VISIBLE);
        } else {
            switchShowUserList.setVisibility(View.GONE);

            // If not service administrator
            btnChannelModes.setVisibility(View.GONE);
        }


        // Download quality
        ArrayAdapter<String> rxAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, rxQualityList);
        // The dropdown uses the platform's simple spinner layouts, as do the tx, visibility and
        // voice mask spinners below.
        rxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rxSpinner.setAdapter(rxAdapter);

        int currentRxQualityId = AppController.getInstance().getDownloadQuality().ordinal();
        // Whether the download quality row is visible depends only on the admin check.
        if (AppController.getInstance().isServicesAdmin()) {
            rxQualityRow.setVisibility(View.VISIBLE);
        } else {
            rxQualityRow.setVisibility(View.GONE);
        }
        // The ordinal is clamped to the last list index. For example, an ordinal of 3 with two
        // entries selects index 1, so setSelection never gets a position past the end of the list.
        rxSpinner.setSelection(currentRxQualityId > (rxQualityList.size() - 1) ? rxQualityList.size() - 1 : currentRxQualityId);
        // Compares the picked position with the stored quality ordinal, so the callback fired by
        // the initial setSelection above changes nothing.
        rxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (AppController.DEBUG) Log.d(TAG, "onItemSelected RX: " + position);

                int currentRxQualityId = AppController.getInstance().getDownloadQuality().ordinal();

                if (AppController.DEBUG) Log.d(TAG, "currentRxQualityId RX: " + currentRxQualityId);

                if (currentRxQualityId == position) {
                    // Return if not changed
                    return;
                }

                // Positions other than 0 and 1 are ignored. Only those two rows exist in
                // rxQualityList.
                if (position == 0) {
                    AppController.getInstance().setDownloadQuality(AppController.DownloadQuality.DOWNLOAD_QUALITY_ORIGINAL);
                } else if (position == 1) {
                    AppController.getInstance().setDownloadQuality(AppController.DownloadQuality.DOWNLOAD_QUALITY_LOW);
                } else {
                    // nothing to do
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing at this time
            }
        });

        // Get profile level
        txQualityList.clear();
        // Builds one label per transmitter profile from its bitrate and the height of its current
        // video size. For example, 800 kbps with a height of 480 gives "800kbps (480p)". The same
        // label is also stored back on the transmissor as the profile name.
        for (MyHeartTransmissor.Profile profile : AppController.getInstance().getEngine().getTransmissor().getProfiles()) {
            // Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
            String bpsText = String.format(Locale.ENGLISH, "%dkbps (%dp)",
                    profile.getBitrateKbps(),
                    profile.getSize(profile.getVideoQualityIndex()).y
            );
            AppController.getInstance().getEngine().getTransmissor()
                    .setProfileName(
                            profile.getIndex(), bpsText
                    );
            // Inserting at profile.getIndex() throws unless each index is at most the current list
            // size. Profiles therefore need to be listed in order with indices starting at 0, so
            // that list positions equal profile indices for the spinner listener.
            txQualityList.add(profile.getIndex(), bpsText);
        }


        // Upload quality
        ArrayAdapter<String> txAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, txQualityList);
        txAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txSpinner.setAdapter(txAdapter);

        // Upload quality can only be changed while the transmitter is running.
        // updateSwitchesRunnable re-checks this on every refresh.
        if (AppController.getInstance().isTxRunning()) {
            txSpinner.setEnabled(true);
        } else {
            txSpinner.setEnabled(false);
        }
        // Any exception while reading the selected profile, such as none being selected, is
        // ignored and leaves the spinner at its default position.
        try {
            MyHeartTransmissor.Profile selectedProfile = AppController.getInstance().getEngine().getTransmissor().getSelectedProfile();
            txSpinner.setSelection(selectedProfile.getIndex());
        } catch (Exception e) {
            // do nothing
        }
        // Applies the picked profile only if it differs from the current one and its position
        // exists in the profile list. The listener first updates AppController and then asks the
        // host to reconfigure the camera. Errors are swallowed, so a failed change leaves the old
        // profile in place.
        txSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (AppController.DEBUG) Log.d("LOGTXPROFILE", "onItemSelected TX: " + position);
                try {
                    List<MyHeartTransmissor.Profile> profileList = AppController.getInstance().getEngine().getTransmissor().getProfiles();
                    MyHeartTransmissor.Profile currentProfile = AppController.getInstance().getEngine().getTransmissor().getSelectedProfile();
                    if (position != currentProfile.getIndex() && position < profileList.size()) {
                        MyHeartTransmissor.Profile selectedProfile = profileList.get(position);

                        Logger.log(
                                "LOGTXPROFILE",
                                "onItemSelected: selectedProfile: "
                                        + selectedProfile.description());

                        AppController.getInstance().setVideoTxProfile(selectedProfile);
                        ((VideoActivityInterface) getActivity()).changeCameraProfile(selectedProfile);
                    }
                } catch (Exception e) {
                    // Do noting
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

        // Channel visibility
        ArrayAdapter<String> visibilityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, visibilityList);
        // No selection is set here. updateSwitchesRunnable picks 0 or 1 from isChannelPrivate.
        visibilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visibilitySpinner.setAdapter(visibilityAdapter);

        visibilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Callbacks that follow a programmatic selection arrive with the flag false and
                // are skipped. The flag is then set true so that the next change made by the user
                // is applied.
                if (visibilitySpinnerUserSelection) {

                    if (AppController.DEBUG) Log.d(TAG, "onItemSelected Visibility: " + position);

                    // Anyone else who picks a value is ignored. The spinner is also disabled for
                    // them by updateSwitchesRunnable.
                    if (AppController.getInstance().isMyChannelOrCall() ||
                            AppController.getInstance().isIAmOperator()) {
                        // Only the channel owner or an operator may change the visibility
                    } else {
                        return;
                    }

                    // Position 0, the public row, passes false to setChannelVisibility. Position 1
                    // passes true and also stores the current channel password under
                    // "last_password" in the app's private preferences.
                    if (position == 0) {
                        AppController.getInstance().setChannelVisibility(false);
                    } else if (position == 1) {
                        AppController.getInstance().setChannelVisibility(true);

                        // Save password
                        SharedPreferences preferences = getActivity().getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                        // apply() writes the preference in the background without blocking the UI
                        // thread.
                        SharedPreferences.Editor ed = preferences.edit();
                        ed.putString("last_password", AppController.getInstance().getChannelPwd());
                        ed.apply();
                    } else {
                        // Do nothing
                    }
                }

                // Set after any selection, so only the first callback after a reset of the flag is
                // skipped.
                visibilitySpinnerUserSelection = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Re-arms the flag so that user choices are not skipped after the selection is
                // cleared.
                visibilitySpinnerUserSelection = true;
            }
        });

        // Voice mask
        voiceMaskList.clear();
        // Position 0 is the disabled entry and positions 1 to 6 are masks, for seven entries in
        // all. The position is passed unchanged as the preset number.
        voiceMaskList.add(getString(R.string.disabled));
        voiceMaskList.add(getString(R.string.audio_mask_1));
        voiceMaskList.add(getString(R.string.audio_mask_2));
        voiceMaskList.add(getString(R.string.audio_mask_3));
        voiceMaskList.add(getString(R.string.audio_mask_4));
        voiceMaskList.add(getString(R.string.audio_mask_5));
        voiceMaskList.add(getString(R.string.audio_mask_6));
        ArrayAdapter<String> voiceMaskAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, voiceMaskList);
        voiceMaskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        voiceMaskSpinner.setAdapter(voiceMaskAdapter);

        voiceMaskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (AppController.DEBUG) Log.d(TAG, "onItemSelected VoiceMask: " + position);

                // No equality check is made, so the selection fired when the adapter is attached
                // also sends preset 0 to AppController.
                AppController.getInstance().setMaskVoicePreset(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });


        // Click detection to show debug information
        infoHandler = new Handler();
        // Counts taps on the setup container. The first tap starts a five-second reset timer; taps
        // five to nine show a countdown toast, and the tenth toggles the statistics panel. For
        // example, at the seventh tap 10 - 7 = 3 remains, so the plural "Faltam 3 cliques" message
        // is shown. At the ninth tap only 1 remains and the singular form is used.
        setupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset timer is only posted on the first tap of a sequence. Later taps count
                // toward the same five-second window instead of extending it.
                if (infoClickCount == 0) {
                    // This's the first click
                    // Start handler that resets the counter after 5 seconds
                    infoHandler.postDelayed(infoRunnable, 5_000);
                }

                infoClickCount++;

                // From this point a toast reports how many taps remain before the panel is
                // toggled.
                if (infoClickCount >= 5) {

                    // The defaults describe hiding the panel. They are swapped for the show
                    // wording while the panel is hidden.
                    String label = DISABLED_ID_TEXT;
                    String show = "ocultar";

                    if (!infoVisible) {
                        label = ENABLED_ID_TEXT;
                        show = "exibir";
                    }

                    String pluralSuffix = "";
                    String plural = "";
                    // The plural endings are used while more than one tap remains. At exactly one
                    // remaining tap the singular text is kept.
                    if (10 - infoClickCount > 1) {
                        pluralSuffix = "s";
                        plural = "m";
                    }


                    String toastMessage = DEBUG_ID_TEXT + plural + " "
                            + (10 - infoClickCount) + " clique"
                            + pluralSuffix + " para " + show + " estatisticas.";

                    // At the tenth tap the countdown message is replaced by a confirmation naming
                    // the state the panel is about to enter.
                    if (infoClickCount >= 10) {
                        toastMessage = label + " tela de estatísticas.";
                    }

                    // The first toast, at the fifth tap, has nothing earlier to cancel. From the
                    // sixth tap on, the toast kept in the field is cancelled so that the new one
                    // appears at once.
                    if (infoClickCount > 5) {
                        toast.cancel();
                    }

                    toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
                    toast.show();

                }

                // Toggles the panel and starts or stops the one-second statistics refresh to
                // match. The counter then goes back to zero and the pending reset timer is
                // removed, so the next sequence starts fresh.
                if (infoClickCount >= 10) {
                    // Show part of screen with information about id during conference
                    if (infoVisible) {
                        connetionInfoContainer.setVisibility(View.GONE);
                        infoVisible = false;
                        updateStatisticsHandler.removeCallbacks(updateStatisticsRunnable);
                    } else {
                        connetionInfoContainer.setVisibility(View.VISIBLE);
                        // Start statistic update after text is visible
                        infoVisible = true;
                        updateStatisticsHandler.postDelayed(updateStatisticsRunnable, 1_000);
                    }
                    infoClickCount = 0;

                    // Tells the host whether to show media ids in the conference list. Any failure
                    // in the cast or the call is ignored.
                    try {
                        ((VideoActivityInterface) getActivity()).showMediaIdOnConfernceList(infoVisible);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    // Remove callback
                    infoHandler.removeCallbacks(infoRunnable);
                }
            }
        });

        // Runs five seconds after the first tap of a sequence and clears the count, so taps spread
        // over a longer time never reach ten.
        infoRunnable = new Runnable() {
            @Override
            public void run() {
                infoClickCount = 0;

                // Remove callback
                infoHandler.removeCallbacks(infoRunnable);
            }
        };

        // infoVisible survives view recreation as an instance field, so a rebuilt view shows the
        // panel again if it was open.
        if (infoVisible) {
            // Show part of screen with information about id during conference
            connetionInfoContainer.setVisibility(View.VISIBLE);
        }


        // Jitter buffer time
        txtBufferTime.setText(String.valueOf(AppController.getInstance().getAppSettings().getJitterBufferTime()));
        // Input that does not parse as an int, including an empty field, makes the click do
        // nothing. Otherwise the value is stored and the field is rewritten with whatever the
        // settings object returns afterwards. The keyboard is then hidden and a toast says the
        // buffer change takes a moment.
        btnBufferTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int jbTime;
                try {
                    jbTime = Integer.parseInt(String.valueOf(txtBufferTime.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                AppController.getInstance().getAppSettings().setJitterBufferTime(jbTime);
                // Update text
                txtBufferTime.setText(String.valueOf(AppController.getInstance().getAppSettings().getJitterBufferTime()));
                // Hide keyboard
                View focusView = getActivity().getCurrentFocus();
                // getCurrentFocus can be null when no view has focus. In that case there is no
                // window token to hide the keyboard from.
                if (focusView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }

                Toast.makeText(getContext(), "Alterando tamanho de buffer. Aguarde uns instantes.", Toast.LENGTH_LONG).show();
            }
        });

        // Close Button
        btnClose = view.findViewById(R.id.btn_exit);
        // The owner or an operator must confirm before the channel is closed for everyone. Other
        // users simply leave the channel and the host activity finishes without a prompt.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().isMyChannelOrCall() ||
                        AppController.getInstance().isIAmOperator()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle("Encerrar transmissão")
                            .setMessage("Todos os usuários serão expulsos do canal e todo o histórico do chat será excluído. Confirma?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Clear saved password
                                    SharedPreferences preferences = getActivity().getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                                    // Writing null removes the stored password, so a later private
                                    // broadcast does not reuse it.
                                    SharedPreferences.Editor ed = preferences.edit();
                                    ed.putString("last_password", null);
                                    ed.apply();
                                    // The close request is sent before finish(), because the
                                    // activity is being torn down right after.
                                    AppController.getInstance().requestCloseChannel();
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    // The false argument is passed unchanged to requestLeaveChannel.
                    AppController.getInstance().requestLeaveChannel(false);

                    getActivity().finish();
                }
            }
        });

        // Complaint Button
        btnComplaint = view.findViewById(R.id.btn_complaint);
        // Opens ReportActivity with no extras. This button's parent is hidden by
        // updateSwitchesRunnable for viewers of channels not ending in the user channel suffix.
        btnComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show Complaint Screen
                Intent intent = new Intent(getContext(), ReportActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Stops the once-a-second statistics loop so it does not keep running while the fragment is
     * not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (AppController.DEBUG) Log.d(TAG, "onPause");

        updateStatisticsHandler.removeCallbacks(updateStatisticsRunnable);
    }

    /**
     * Restarts the statistics loop only if the panel was left open. The first update comes one
     * second later.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppController.DEBUG) Log.d(TAG, "onResume");

        if (infoVisible) {
            updateStatisticsHandler.postDelayed(updateStatisticsRunnable, 1_000);
        }
    }

    /**
     * The host activity must implement VideoActivityInterface or this cast throws. Registering
     * here lets the activity call updateSwitches, onHeadsetPlugged and setSelectionTxSpinner on
     * this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((VideoActivityInterface) getActivity()).onChannelOptionsFragmentAttach(this);
    }

    /**
     * Assigned in onCreate. It calls updateStatistics, which re-posts this same Runnable, so once
     * started it repeats until removed.
     */
    private Runnable updateStatisticsRunnable;

    /**
     * Shows the current statistics text, then schedules itself again one second later.
     */
    private void updateStatistics() {

        if (AppController.DEBUG) Log.d("LOGSTATS", "updateStatistics");

        // The text view only exists after onCreateView. Before that, the loop still re-posts but
        // updates nothing.
        if (txtConnetionInfo != null) {
            String textForUI = AppController.getInstance().getStatistics().getStatsText();
            txtConnetionInfo.setText(textForUI);
        }

        // Removing any pending copy first keeps exactly one callback queued, even if onResume and
        // the tap handler both started the loop.
        updateStatisticsHandler.removeCallbacks(updateStatisticsRunnable);
        updateStatisticsHandler.postDelayed(updateStatisticsRunnable, 1_000);
    }

    /**
     * switchSpeaker is null until onCreateView runs. When the state changes, setChecked fires the
     * checked-change listener, which calls toggleSpeakerMode() if the new state differs from the
     * current speaker mode.
     */
    @Override
    public void onHeadsetPlugged(boolean headsetPlugged) {
        if (switchSpeaker != null)
            switchSpeaker.setChecked(!headsetPlugged);
    }

    /**
     * Created with the fragment and bound to the looper of the constructing thread. It only serves
     * to delay updateSwitchesRunnable.
     */
    private Handler updateSwitchesHandler = new Handler();

    /**
     * Debounces refresh requests. Each call cancels the pending run and schedules a new one 500 ms
     * later, so a burst of calls within that window leads to a single refresh.
     */
    @Override
    public void updateSwitches() {
        updateSwitchesHandler.removeCallbacks(updateSwitchesRunnable);
        updateSwitchesHandler.postDelayed(updateSwitchesRunnable, 500);
    }

    /**
     * Assumes onCreateView has already run. Before that, txSpinner is null. The resulting
     * onItemSelected only changes the profile if the position differs from the selected one.
     */
    @Override
    public void setSelectionTxSpinner(int position) {
        txSpinner.setSelection(position);
    }

    /**
     * Reads the current state from AppController and refreshes every control: speaker, quality
     * spinners, owner or viewer containers, mode switches, visibility, tribune time, event date
     * and notification period. Any exception, such as a null view before onCreateView, aborts the
     * rest of the refresh and is only printed.
     */
    private Runnable updateSwitchesRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppController.DEBUG) Log.d(TAG, "updateSwitches");

            try {

                // Setting the switch triggers its listener, which returns early because the state
                // already matches the speaker mode.
                switchSpeaker.setChecked(AppController.getInstance().isSpeakerModeOn());

                int currentRxQualityId = AppController.getInstance().getDownloadQuality().ordinal();

                if (AppController.DEBUG)
                    Log.d(TAG, "onSignedIn - currentRxQualityId: " + currentRxQualityId);

                // Uses the same clamp as in onCreateView, so an ordinal past the last row selects
                // the last row.
                rxSpinner.setSelection(currentRxQualityId > (rxQualityList.size() - 1) ? rxQualityList.size() - 1 : currentRxQualityId);

                // The voice mask spinner is tied to the transmitter state along with the upload
                // quality spinner. Both are disabled while nothing is being sent.
                if (AppController.getInstance().isTxRunning()) {
                    txSpinner.setEnabled(true);
                    try {
                        MyHeartTransmissor.Profile selectedProfile = AppController.getInstance().getEngine().getTransmissor().getSelectedProfile();
                        txSpinner.setSelection(selectedProfile.getIndex());
                    } catch (Exception e) {
                        // Do noting
                    }
                    voiceMaskSpinner.setEnabled(true);
                } else {
                    txSpinner.setEnabled(false);
                    voiceMaskSpinner.setEnabled(false);
                }

                // Owners and operators get the close-broadcast label and the owner containers. The
                // switch states are re-read from channel data, which undoes any click whose mode
                // change was not applied.
                if (AppController.getInstance().isMyChannelOrCall() ||
                        AppController.getInstance().isIAmOperator()) {
                    btnClose.setText("Encerrar esta transmissão");
                    ownerOptionsContainer.setVisibility(View.VISIBLE);
                    ownerOptionsContainer2.setVisibility(View.VISIBLE);
                    switchPersistentChannel.setChecked(AppController.getInstance().getChannelData().isPersistentEnabled());
                    switchChatHistory.setChecked(AppController.getInstance().getChannelData().isChatHistoryEnabled());
                    switchModerate.setChecked(AppController.getInstance().getChannelData().isModeratedEnabled());

                    // A user-list switch that is already on can always be turned off. Turning it
                    // on is only allowed while the channel has fewer than 100 users.
                    int usersOnChannel = AppController.getInstance().getChannelData().getUserCount();

                    if (switchShowUserList.isChecked()) {
                        switchShowUserList.setEnabled(true);
                    } else if (usersOnChannel < 100) {
                        switchShowUserList.setEnabled(true);
                    } else {
                        switchShowUserList.setEnabled(false);
                    }
                    // Non-admins never see this switch, even when they are owners or operators.
                    if (AppController.getInstance().isServicesAdmin()) {
                        switchShowUserList.setVisibility(View.VISIBLE);
                        switchShowUserList.setChecked(AppController.getInstance().getChannelData().isShowUserList());
                    } else {
                        switchShowUserList.setVisibility(View.GONE);
                    }
                    // Only owners and operators can change visibility. The listener repeats this
                    // check.
                    visibilitySpinner.setEnabled(true);
                } else {
                    // Viewers get the leave-broadcast label and the viewer container, and the
                    // owner options are hidden.
                    btnClose.setText(R.string.menu_exit_live_stream);
                    ownerOptionsContainer.setVisibility(View.GONE);
                    ownerOptionsContainer2.setVisibility(View.GONE);
                    visibilitySpinner.setEnabled(false);

                    viewerOptionsContainer.setVisibility(View.VISIBLE);

                    // Hide the complaint button unless this is a user channel
                    try {
                        // The complaint button's parent is hidden when the channel name does not
                        // end with the configured user-channel suffix. A null channel or settings
                        // value throws here, the exception is caught, and the button keeps its
                        // current visibility.
                        if (!AppController.getInstance().getChannel().endsWith(AppController.getInstance().getAppSettings().getUserChannelSuffix())) {
                            ((View) btnComplaint.getParent()).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }

                }

                // The spinner is only moved when it disagrees with the channel state. The
                // user-selection flag is cleared first so that the listener ignores the resulting
                // callback instead of sending the visibility back to the server.
                if (AppController.getInstance().isChannelPrivate()) {
                    // Changing spinner
                    if (visibilitySpinner.getSelectedItemPosition() != 1) {
                        // Cleared only when a change is about to happen. Clearing it without a
                        // selection change would make the next real user choice be skipped.
                        visibilitySpinnerUserSelection = false;
                        visibilitySpinner.setSelection(1);
                    }
                } else {
                    // Changing spinner
                    if (visibilitySpinner.getSelectedItemPosition() != 0) {
                        visibilitySpinnerUserSelection = false;
                        visibilitySpinner.setSelection(0);
                    }
                }

                // Self voice
                if (AppController.getInstance().getChannelData() != null) {
                    // The self-collaboration and event rows are shown to owners, operators and any
                    // role other than USER. Only owners and operators can actually use them, as
                    // enforced further down.
                    if (AppController.getInstance().isMyChannelOrCall() ||
                            AppController.getInstance().isIAmOperator() ||
                            AppController.getInstance().getUserRole() != AppController.UserRole.USER) {
                        selfCollaborationView.setVisibility(View.VISIBLE);

                        // Splits the seconds into hours, minutes and seconds by integer division.
                        // For example, 3725 gives 1 hour with 125 left, then 2 minutes and 5
                        // seconds, shown as "1h 2m 5s".
                        int remainingSeconds = AppController.getInstance().getChannelData().getTribuneDuration();

                        int hours = remainingSeconds / 3600;
                        int remainder = remainingSeconds - hours * 3600;
                        int mins = remainder / 60;
                        remainder = remainder - mins * 60;
                        int secs = remainder;

                        // The remaining time is only shown while the tribune is enabled and has
                        // time left. A zero or negative duration shows the disabled label with the
                        // switch off.
                        if (AppController.getInstance().getChannelData().isTribuneEnabled() &&
                                remainingSeconds > 0) {
                            String textDuration;
                            // Leading units that are zero are left out. For example, 45 seconds
                            // shows "45s" and 125 seconds shows "2m 5s".
                            if (remainingSeconds < 60) {
                                textDuration = String.format(Locale.getDefault(), "%ds", secs);
                            } else if (remainingSeconds < 3600) {
                                textDuration = String.format(Locale.getDefault(), "%dm %ds", mins, secs);
                            } else {
                                textDuration = String.format(Locale.getDefault(), "%dh %dm %ds", hours, mins, secs);
                            }
                            btnSelfCollaboration.setText(textDuration);
                            switchSelfCollaboration.setChecked(true);
                        } else {
                            btnSelfCollaboration.setText(R.string.disabled);
                            switchSelfCollaboration.setChecked(false);
                        }
                        channelEventView.setVisibility(View.VISIBLE);
                        // The timestamp is in milliseconds, which both formatters below accept.
                        long eventTimestamp = AppController.getInstance().getChannelData().getEventTimestamp();
                        if (AppController.getInstance().getChannelData().isEventEnabled()) {
                            // The date uses the locale's short numeric style and the time follows
                            // the device's 12-hour or 24-hour setting. The two are joined with a
                            // single space.
                            DateFormat numericDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                            String dateString = numericDateFormat.format(eventTimestamp);

                            // Check if 24 hours or AM/PM format
                            String timeString;
                            String outputFormat;
                            // Both 24-hour branches show hours, minutes and seconds. Only the hour
                            // pattern letter depends on the API level.
                            if (android.text.format.DateFormat.is24HourFormat(getContext())) {
                                // 24-hour format
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    outputFormat = "HH:mm:ss";
                                } else {
                                    outputFormat = "kk:mm:ss";
                                }
                            } else {
                                outputFormat = "hh:mm:ss a";
                            }
                            timeString = android.text.format.DateFormat.format(outputFormat, eventTimestamp).toString();

                            btnChannelEvent.setText(dateString.concat(" ").concat(timeString));
                        } else {
                            btnChannelEvent.setText(R.string.disabled);
                        }

                        // Non-owners can see the tribune and event values but cannot change them.
                        if (AppController.getInstance().isMyChannelOrCall() ||
                                AppController.getInstance().isIAmOperator()) {
                            btnSelfCollaboration.setEnabled(true);
                            switchSelfCollaboration.setEnabled(true);
                            btnChannelEvent.setEnabled(true);
                        } else {
                            btnSelfCollaboration.setEnabled(false);
                            switchSelfCollaboration.setEnabled(false);
                            btnChannelEvent.setEnabled(false);
                        }

                    } else {
                        // Plain users see neither row, and the controls are also disabled.
                        selfCollaborationView.setVisibility(View.GONE);
                        btnSelfCollaboration.setEnabled(false);
                        switchSelfCollaboration.setEnabled(false);
                        channelEventView.setVisibility(View.GONE);
                        btnChannelEvent.setEnabled(false);
                    }
                }

                // Activity notification
                String periodText;
                // -1 stands for notifications being off or channel data missing. 0 and above is
                // the period in minutes.
                final int totalMinutes = AppController.getInstance().getChannelData() != null && AppController.getInstance().getChannelData().isNotificationEnabled() ? AppController.getInstance().getChannelData().getNotificationPeriod() : -1;
                // Picks the label by range. A negative value means never, 0 means always, 1 to 59
                // is shown in minutes, 60 in the singular hour form, and up to 1439 in whole
                // hours. For example, 180 shows "every 3 hours". A value of 1440 or more shows
                // "once a day".
                if (totalMinutes < 0) {
                    periodText = getString(R.string.never_receive);
                } else if (totalMinutes == 0) {
                    periodText = getString(R.string.allways_receive);
                } else if (totalMinutes == 1) {
                    periodText = String.format("%s %d %s", getString(R.string.every), totalMinutes, getString(R.string.minute));
                } else if (totalMinutes < 60) {
                    periodText = String.format("%s %d %s", getString(R.string.every), totalMinutes, getString(R.string.minutes));
                } else if (totalMinutes == TimeUnit.HOURS.toMinutes(1)) {
                    periodText = String.format("%s %d %s", getString(R.string.every), TimeUnit.MINUTES.toHours(totalMinutes), getString(R.string.hour));
                } else if (totalMinutes < TimeUnit.DAYS.toMinutes(1)) {
                    // toHours truncates, so minutes that do not make a whole hour are dropped from
                    // the label.
                    periodText = String.format("%s %d %s", getString(R.string.every), TimeUnit.MINUTES.toHours(totalMinutes), getString(R.string.hours));
                } else {
                    periodText = getString(R.string.once_a_day);
                }
                // The button shows the period and opens the period picker through the host when
                // clicked.
                btnSetChannelActivity.setText(periodText);

            } catch (Exception e) {
                // The stack trace is printed and the run ends. Controls that come after the
                // failing step keep their previous state until the next refresh.
                e.printStackTrace();
            }
        }
    };

}
