/*
 * A settings screen for experimental audio, video and device options. onCreate asks the controller
 * which hardware AVC/HEVC decoders and encoders exist and shows only the matching switches and
 * encoder choices. It also fills the views from controller.settings and attaches toggle, spinner
 * and seek-bar listeners, each built with this activity and an index. onResume reloads the
 * decoder, encoder and Camera2 switch states from ChatDatabase boolean settings, so the switches
 * show stored values every time the screen returns. The Camera2, hidden-preview, satellite,
 * echo-fix and start-on-boot options appear only when settings.isSpecialUser is true.
 */
package tv.ip.my.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.database.ChatDatabase;

public class LabsActivity extends BaseActivity
{
    public Toolbar toolbar;
    public SwitchCompat optimizeForSatelliteSwitch, echoFixSwitch, startOnBootSwitch;
    public SwitchCompat hwDecoderAvcSwitch, hwDecoderHevcSwitch, hwEncoderSwitch, forceEncoderSwitch,
            camera2Switch, hideCameraPreviewSwitch;
    public AppCompatSpinner audioInputSpinner, encoderTypeSpinner;
    public TextView micGainText, outGainText;
    public SeekBar micGainSeekBar, outGainSeekBar;
    public ColorStateList accentTint, errorTint;

    public View encoderTypeView;

    /**
     * All four start false and are set once in onCreate from the codec checks.
     */
    public boolean hwAvcSupported = false, hwHevcSupported = false, avcEncoderSupported = false,
    hevcEncoderSupported = false;

    @Override
    public final void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_labs);

        toolbar = findViewById (R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.btn_labs));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        hwDecoderAvcSwitch = findViewById (R.id.switch_hw_decoder_avc);
        hwDecoderHevcSwitch = findViewById (R.id.switch_hw_decoder_hevc);

        hwEncoderSwitch = findViewById (R.id.switch_hw_encoder);
        forceEncoderSwitch = findViewById (R.id.switch_force_encoder);
        camera2Switch = findViewById (R.id.switch_camera2);
        hideCameraPreviewSwitch = findViewById (R.id.switch_hide_camera_preview);
        audioInputSpinner = findViewById (R.id.spinner_audio_input);
        encoderTypeSpinner = findViewById (R.id.spinner_encoder_type);
        encoderTypeView = findViewById (R.id.view_encoder_type);

        // The results with false as the second argument decide which decoder switches are visible.
        // The results with true build the encoder list below.
        hwAvcSupported = controller.hasCodecSupport (MediaFormat.MIMETYPE_VIDEO_AVC, false);
        hwHevcSupported = controller.hasCodecSupport (MediaFormat.MIMETYPE_VIDEO_HEVC, false);
        controller.hasCodecSupport (MediaFormat.MIMETYPE_VIDEO_VP9, false);
        avcEncoderSupported = controller.hasCodecSupport (MediaFormat.MIMETYPE_VIDEO_AVC, true);
        hevcEncoderSupported = controller.hasCodecSupport (MediaFormat.MIMETYPE_VIDEO_HEVC, true);

        // Habilita spinner para seleção de tipo de encoding.
        ArrayList<String> dataSet = new ArrayList<> ();

        // If neither encoder is found, the whole encoder-type row is hidden and dataSet stays
        // empty. The selection loop further down then runs zero times.
        if (avcEncoderSupported || hevcEncoderSupported)
        {
            if (avcEncoderSupported)
            {
                // These labels are matched later by a case-insensitive substring test against the
                // stored encoder type name. A renamed label must still contain that name, or the
                // saved choice will not be reselected.
                dataSet.add ("h264 (padrão)");
            }

            if (hevcEncoderSupported)
            {
                dataSet.add ("h265");
            }
            // Cria o adapter (os dados virão de um preenchimento manual)
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, dataSet);
            // Both lists are filled here, so the spinner shows only the encoders this device
            // reported.
            arrayAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);

            // Atribui adapter criado ao spinner
            encoderTypeSpinner.setAdapter (arrayAdapter);
            encoderTypeView.setVisibility (View.VISIBLE);
        }
        else
        {
            encoderTypeView.setVisibility (View.GONE);
        }
        // Habilita spinner conforme a configuração.
        encoderTypeSpinner.setEnabled (controller.settings.hwEncoderSupported);

        // A hidden decoder switch still gets its checked state in onResume. Visibility only
        // controls whether the user can see it.
        if (hwAvcSupported)
            hwDecoderAvcSwitch.setVisibility (View.VISIBLE);
        else
            hwDecoderAvcSwitch.setVisibility (View.GONE);

        if (hwHevcSupported)
            hwDecoderHevcSwitch.setVisibility (View.VISIBLE);
        else
            hwDecoderHevcSwitch.setVisibility (View.GONE);

        // The codec name is appended to the text from the layout. Since this runs in onCreate, a
        // recreated activity starts again from the layout text instead of adding the suffix twice.
        hwDecoderAvcSwitch.setText (hwDecoderAvcSwitch.getText() + " h264 (avc)");
        hwDecoderHevcSwitch.setText (hwDecoderHevcSwitch.getText() + " h265 (hevc)");

        // Each switch gets its own listener index. Indices 0 to 8 are spread over the nine toggles
        // in this method, and none is reused.
        hwDecoderAvcSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 3));

        hwDecoderHevcSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 4));

        hwEncoderSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 5));

        forceEncoderSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 6));

        // Mostra ou oculta a opção para usar a Câmera2
        if (controller.settings.isSpecialUser) {
            camera2Switch.setVisibility (View.VISIBLE);
            camera2Switch.setOnCheckedChangeListener (new MyToggleListener(this, 7));

            hideCameraPreviewSwitch.setVisibility (View.VISIBLE);
            // The hide-preview switch is set only here. onResume does not refresh it, unlike the
            // Camera2 switch.
            hideCameraPreviewSwitch.setChecked (controller.settings.hideCameraPreview);
            hideCameraPreviewSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 8));

        } else {
            camera2Switch.setVisibility (View.GONE);
            hideCameraPreviewSwitch.setVisibility (View.GONE);
        }

        // The spinner position is the ordinal of the stored audio input type, so the spinner
        // entries must be in the same order as those ordinals.
        audioInputSpinner.setSelection (androidx.compose.ui.node.IntEnum.ordinal (controller.settings.audioInputType));
        audioInputSpinner.setOnItemSelectedListener (new LabsSpinnerListener(this, 0));

        // Example: if encoderTypeName gives "h265" and both encoders are present, entry 1 "h265"
        // matches and is selected. If no entry contains the name, the spinner keeps its first
        // item.
        int encodingType = controller.settings.hwEncoderType;
        for (int i = 0; i < dataSet.size(); i++)
        {
            if(dataSet.get(i).toLowerCase().contains(com.google.gson.stream.IntEnumHelpers.encoderTypeName(encodingType).toLowerCase())) {
                encoderTypeSpinner.setSelection(i);
                break;
            }
        }

        encoderTypeSpinner.setOnItemSelectedListener (new LabsSpinnerListener(this, 1));

        // These two tints are the only colors updateThumbTint switches between.
        accentTint = ColorStateList.valueOf (ContextCompat.getColor(this, R.color.accentColor));
        errorTint = ColorStateList.valueOf (Color.RED);

        micGainText = findViewById (R.id.txt_mic_gain);
        micGainSeekBar = findViewById (R.id.seekbar_mic_gain);
        // The label and the seek bar share the same integer. A gain of 75 shows "75%" and sets
        // progress 75.
        micGainText.setText (String.valueOf (controller.settings.defaultMicGain) + "%");
        micGainSeekBar.setProgress (controller.settings.defaultMicGain);
        // The tint is applied from the initial progress so that a stored gain above 80 already
        // appears red when the screen opens.
        updateThumbTint (micGainSeekBar, micGainSeekBar.getProgress());
        micGainSeekBar.setOnSeekBarChangeListener (new LabsSeekBarListener(this, 1));

        outGainText = findViewById (R.id.txt_out_gain);
        outGainSeekBar = findViewById (R.id.seekbar_out_gain);
        outGainText.setText (String.valueOf (controller.settings.defaultOutGain) + "%");
        outGainSeekBar.setProgress (controller.settings.defaultOutGain);
        updateThumbTint (outGainSeekBar, outGainSeekBar.getProgress());
        // The output seek bar uses listener index 0 and the mic seek bar uses index 1.
        outGainSeekBar.setOnSeekBarChangeListener (new LabsSeekBarListener(this, 0));

        // These three views are looked up only for special users. For everyone else the fields
        // stay null, so any code using them must check for null.
        if (controller.settings.isSpecialUser) {
            optimizeForSatelliteSwitch = findViewById (R.id.btn_switch_optimize_for_satellite);
            echoFixSwitch = findViewById (R.id.btn_switch_box_echo_fix);
            startOnBootSwitch = findViewById (R.id.btn_switch_start_on_boot);

            // Each view is null-checked because the layout may not contain these ids.
            if (optimizeForSatelliteSwitch != null) {
                optimizeForSatelliteSwitch.setVisibility (View.VISIBLE);
                optimizeForSatelliteSwitch.setChecked (controller.settings.isOptimizedForSatellite());
                optimizeForSatelliteSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 0));
            }
            if (echoFixSwitch != null) {
                echoFixSwitch.setVisibility (View.VISIBLE);
                echoFixSwitch.setChecked (controller.settings.boxEchoFix);
                echoFixSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 1));
            }
            if (startOnBootSwitch != null) {
                startOnBootSwitch.setVisibility (View.VISIBLE);
                startOnBootSwitch.setChecked (controller.settings.startOnBoot);
                startOnBootSwitch.setOnCheckedChangeListener (new MyToggleListener(this, 2));
            }
        }


        // The command section is shown for every user, unlike the special-user block above.
        View view = findViewById (R.id.exec_command_view);
        view.setVisibility (View.VISIBLE);

        EditText onExecCommand = findViewById (R.id.txt_on_network_change_exec_command);
        EditText onInitExecCommand = findViewById (R.id.txt_on_init_exec_command);

        SwitchCompat onExecCommandSwitch = findViewById (R.id.btn_on_network_change_exec_command);
        SwitchCompat onInitExecCommandSwitch = findViewById (R.id.btn_on_init_exec_command);

        // The switch states come from settings flags. The command texts come from the settings
        // getters just below.
        onExecCommandSwitch.setChecked (controller.settings.execOnNetworkChange);
        onInitExecCommandSwitch.setChecked (controller.settings.execOnInit);

        onExecCommand.setText (controller.settings.getNetworkChangeCommand());
        onInitExecCommand.setText (controller.settings.getInitCommand());

        // Each toggle listener is given the EditText it belongs to, so the switch is tied to its
        // own command box.
        onExecCommandSwitch.setOnCheckedChangeListener (new TextToggleListener(this, onExecCommand, 0));

        onInitExecCommandSwitch.setOnCheckedChangeListener (new TextToggleListener(this, onInitExecCommand, 1));

    }


    @Override
    public final void onResume ()
    {
        super.onResume ();

        // A null result means the key has never been stored. In that case the switch is shown
        // unchecked below.
        Boolean bHwDecoderAvcEnabled = ChatDatabase.instance.getBooleanSetting ("hw_decoder_avc_v3_key");
        Boolean bHwDecoderHevcEnabled = ChatDatabase.instance.getBooleanSetting ("hw_decoder_hevc_v3_key");

        Boolean bHwEncoderEnabled = ChatDatabase.instance.getBooleanSetting ("hw_encoder_v4_key");

        if (bHwDecoderAvcEnabled != null)
        {
            hwDecoderAvcSwitch.setChecked (bHwDecoderAvcEnabled.booleanValue ());

        } else {
            hwDecoderAvcSwitch.setChecked (false);
        }

        if (bHwDecoderHevcEnabled != null)
        {
            hwDecoderHevcSwitch.setChecked (bHwDecoderHevcEnabled.booleanValue ());

        } else {
            hwDecoderHevcSwitch.setChecked (false);
        }

        if (bHwEncoderEnabled != null)
        {
            hwEncoderSwitch.setChecked (bHwEncoderEnabled.booleanValue ());
        } else {
            hwEncoderSwitch.setChecked (false);
        }

        // Usa o valor do forceHwCodec das configurações.
        forceEncoderSwitch.setChecked (controller.settings.forceEncoder);

        // Camera2 is handled only for special users, matching the visibility set in onCreate.
        if (controller.settings.isSpecialUser) {
            Boolean _camera2Enabled = ChatDatabase.instance.getBooleanSetting ("camera_2_key");

            if (_camera2Enabled != null) {
                camera2Switch.setChecked (_camera2Enabled.booleanValue ());

            } else {
                camera2Switch.setChecked (false);
            }
            // This runs after the hardware encoder switch has been set above, so Camera2 can be
            // turned on only while that switch is checked. Reversing the order would use the
            // previous state.
            camera2Switch.setEnabled (hwEncoderSwitch.isChecked ());
        }

        // The audio selection is applied again so a value changed since onCreate is shown.
        audioInputSpinner.setSelection (androidx.compose.ui.node.IntEnum.ordinal (controller.settings.audioInputType));

        // Nothing in this class enables the switch again, so once callState matches 5 it stays
        // disabled for this instance.
        if (androidx.compose.ui.node.IntEnum.same (controller.callState, 5)) {
            forceEncoderSwitch.setEnabled (false);
        }

    }

    @Override
    public final boolean onOptionsItemSelected (MenuItem item)
    {
        // The toolbar's up arrow closes the screen. Other items go to the base class.
        switch (item.getItemId ()) {
            case android.R.id.home:
                finish ();
                return true;
            default:
                return super.onOptionsItemSelected (item);
        }
    }

    /**
     * The thumb turns red only above 80. Example: 81 gives errorTint and 80 gives accentTint.
     */
    public final void updateThumbTint (SeekBar seekBar, int value)
    {
        if (value > 80)
            seekBar.setThumbTintList (errorTint);
        else
            seekBar.setThumbTintList (accentTint);
    }

}
