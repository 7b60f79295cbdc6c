/*
 * Lets the signed-in user edit their profile. initViews fills the name, email, nickname, phone,
 * avatar, birth date and gender from the controller's UserConfig, and wires the password toggles,
 * the date picker, the location switch and the save button. saveProfile checks the fields on the
 * device, starts a request dialog and sends them through the NotificationClient behind
 * cloudStream. onLoginFailed then either shows an error alert, or writes the edited values into
 * UserConfig and finishes with RESULT_OK. The birthDate and gender fields are shared by the input
 * callbacks, saveProfile and onLoginFailed, so the values sent are the same ones later stored.
 */
package tv.ip.my.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ActionListener;
import tv.ip.my.chat.fragments.DateChangeCallback;
import tv.ip.my.chat.fragments.DatePickerFragment;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.BaseAuthActivity;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.DialogType;

/**
 * ActionListener is served by onAction, which asks for READ_PHONE_STATE. DateChangeCallback is
 * served by onTimeChanged, which receives the date chosen in the DatePickerFragment.
 */
public class ProfileActivity extends BaseAuthActivity implements ActionListener, DateChangeCallback {
    public Toolbar toolbar;
    public Button saveButton;
    public AppImageView avatarView;
    public EditText nameEdit, emailEdit, genderEdit;
    public TextView nicknameText;
    public TextView phoneText;
    public TextView birthDateText;
    public EditText passwordEdit;

    public ImageButton hidePasswordButton, viewPasswordButton;

    {
        new Handler(Looper.myLooper());
    }

    public AppCompatSpinner genderSpinner;
    public SwitchCompat locationSwitch;
    public boolean isLocationPending = false;
    /**
     * Marks "no birth date": showBirthDate clears the label for this value and does not format it.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Only saveProfile writes this. Spinner position 0 leaves the earlier value in place, so the
     * value sent and later stored can come from a previous save attempt.
     */
    public String gender = "";

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_profile);

        controller = ChatController.instance;

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.edit_profile);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().show();
            }
        }

        phoneText = findViewById(R.id.txt_profile_phone);
        nicknameText = findViewById(R.id.txt_profile_nickname);

        nameEdit = findViewById(R.id.txt_profile_name);
        emailEdit = findViewById(R.id.txt_profile_email);
        passwordEdit = findViewById(R.id.txt_profile_password);
        avatarView = findViewById(R.id.imgAvatar);
        saveButton = findViewById(R.id.btn_save);

        birthDateText = findViewById(R.id.txt_profile_birth_date);
        birthDateText.setOnClickListener(v -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            DatePickerFragment fragment = new DatePickerFragment();

            // The tag check stops repeated taps from stacking a second picker. Adding it to the
            // back stack lets Back remove it.
            if (fragmentManager.findFragmentByTag("DATE_PICKER") == null) {
                // Commits even if the activity state was already saved, so a tap during a state
                // change still opens the picker.
                fragmentManager.beginTransaction().add(android.R.id.content, fragment, "DATE_PICKER").addToBackStack("DATE_PICKER").commitAllowingStateLoss();
            }
        });

        // Gives the password field the same typeface as the name field, so both look alike
        // whichever password input type is set.
        passwordEdit.setTypeface(nameEdit.getTypeface());

        ImageButton uploadButton = findViewById(R.id.btn_upload);
        viewPasswordButton = findViewById(R.id.btn_view_password);
        hidePasswordButton = findViewById(R.id.btn_hide_password);

        if (uploadButton != null) {
            // the avatar menu: pick, shoot or view the avatar
            uploadButton.setOnClickListener(new ProfileClickListener(this, 1));
        }

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides both toggles. Typing makes the show toggle visible unless
                // the hide toggle already is.
                if (s.length() == 0) {
                    viewPasswordButton.setVisibility(View.GONE);
                    hidePasswordButton.setVisibility(View.GONE);
                } else if (hidePasswordButton.getVisibility() != View.VISIBLE) {
                    viewPasswordButton.setVisibility(View.VISIBLE);
                }
            }
        });

        if (viewPasswordButton != null) {
            viewPasswordButton.setOnClickListener(view -> {
                viewPasswordButton.setVisibility(View.GONE);
                hidePasswordButton.setVisibility(View.VISIBLE);
                // Swaps the input type to show plain text. The hide button restores the masked
                // variation, so the text itself is kept while the masking flips.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            });
        }

        if (hidePasswordButton != null) {
            hidePasswordButton.setOnClickListener(view -> {
                hidePasswordButton.setVisibility(View.GONE);
                viewPasswordButton.setVisibility(View.VISIBLE);
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            });
        }

        if (saveButton != null) {
            // Hiding the button is not enough on its own: the menu's btn_send also calls
            // saveProfile, so that method checks read-only again.
            if (controller.settings.isReadOnly()) {
                saveButton.setVisibility(View.GONE);
            }
            saveButton.setOnClickListener(view -> {
                saveProfile();
            });
        }

        locationSwitch = findViewById(R.id.btn_switch_location);
        if (locationSwitch != null) {
            boolean isAuthenticated = controller.isAuthenticated();
            // The switch starts from the stored sharing-location flag, which isAuthenticated
            // returns.
            locationSwitch.setChecked(isAuthenticated);
            // The static toggleLocation receives this activity and reads the switch's new checked
            // state after the click.
            locationSwitch.setOnClickListener(view -> toggleLocation(this));
        }

        UserConfig userConfig = controller.settings.userInfo;

        phoneText.setText(userConfig.getFullPhoneNumber());

        String accountNick = userConfig.deviceNick;

        // The avatar URL is built from the stored deviceNick. onResume builds the same URL again
        // after clearing that nick's images.
        String avatarUrl = ChatController.instance.settings.getUserAvatarUrl(accountNick);
        Uri avatarUri = Uri.parse(avatarUrl);
        avatarView.setImageURI(avatarUri);

        // The nickname label shows getOwnNick. saveProfile reads this label back and sends it as
        // the phoneNumber argument, so it is validated as a username.
        String svrId = controller.getOwnNick();
        nicknameText.setText(svrId);

        nameEdit.setText(controller.settings.userInfo.userName);
        emailEdit.setText(controller.settings.userInfo.userEmail);

        // The setting comes back as a Boolean that may be null. Null and false both lead to the
        // masked dots hint; only true shows the placeholder text.
        Boolean noAccountPassword = ChatDatabase.instance.getBooleanSetting("no_account_password");


        if(noAccountPassword != null && noAccountPassword){
            passwordEdit.setHint(getString(R.string.password_placeholder));
        }else{
            passwordEdit.setHint("••••••••");
        }

        // Caps the name at 40 characters while typing. Longer pasted text is cut at 40.
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40)
        });

        List<String> spinnerData = new ArrayList<>();


        // Index order is relied on elsewhere: 1 means "M", 2 means "F" and 3 means custom text
        // from genderEdit, both when restoring here and in saveProfile.
        spinnerData.add(0, getString(R.string.select));
        spinnerData.add(1, getString(R.string.male));
        spinnerData.add(2, getString(R.string.female));
        spinnerData.add(3, getString(R.string.custom));


        genderSpinner = findViewById(R.id.spinner_profile_gender);
        genderEdit = findViewById(R.id.txt_profile_gender);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerData);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (genderSpinner != null) {
            genderSpinner.setAdapter(spinnerAdapter);
            genderSpinner.setOnItemSelectedListener(new androidx.appcompat.widget.SpinnerSelectionListener(3, this));
        }

        // Copies the stored date into the field sent by saveProfile. 0 leaves the label as the
        // layout sets it.
        birthDate = userConfig.birthDate;

        if (birthDate != 0) {
            showBirthDate(birthDate);
        }

        String genderProfile = userConfig.gender;

        // "m" or "M" selects 1, "f" or "F" selects 2, and any other non-empty text selects custom
        // and shows it in genderEdit. For example, "NB" gives position 3 with "NB" in the edit
        // field. Null or empty selects "Select".
        if (genderProfile != null && !genderProfile.isEmpty()) {
            if (genderProfile.equalsIgnoreCase("M")) {
                genderSpinner.setSelection(1);
            } else if (genderProfile.equalsIgnoreCase("F")) {
                genderSpinner.setSelection(2);
            } else {
                genderSpinner.setSelection(3);
                genderEdit.setVisibility(View.VISIBLE);
                genderEdit.setText(genderProfile);
            }
        } else {
            genderSpinner.setSelection(0);
        }
    }

    public final void saveProfile() {
        // Second read-only guard, for calls from the toolbar menu as well as the save button.
        if (controller.settings.isReadOnly()) {
            showAlert("", getResources().getString(R.string.edit_profile_disabled_message));
            return;
        }

        // phoneNumber holds the nickname label text and nickname holds the name field text. Checks
        // run in this order: name length, username, password length, email. The first one that
        // fails shows an alert and returns before any request starts.
        String phoneNumber = nicknameText.getText().toString();
        String nickname = nameEdit.getText().toString();

        if (genderSpinner.getSelectedItemPosition() == 1) {
            gender = "M";
        } else if (genderSpinner.getSelectedItemPosition() == 2) {
            gender = "F";
        } else if (genderSpinner.getSelectedItemPosition() == 3) {
            gender = genderEdit.getText().toString();
        }

        boolean isValid = controller.isValidLength(nickname);

        if (!isValid) {
            showAlert(getResources().getString(R.string.invalid_name), getResources().getString(R.string.invalid_name_message));
            return;
        }

        isValid = controller.isValidUsername(phoneNumber);

        if (!isValid) {
            showAlert(getResources().getString(R.string.invalid_nick), getResources().getString(R.string.invalid_nick_message));
            return;
        }

        // An empty password passes, and so does one of 4 or more characters. For example, "abc"
        // (length 3) is rejected and "abcd" is accepted.
        if (passwordEdit.getText().length() > 0 && passwordEdit.getText().length() < 4) {
            showAlert("", "Senha muito curta");
            return;
        }

        if (emailEdit.getText().length() > 0) {
            boolean emailValid = false;

            Editable text = emailEdit.getText();

            if (!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                emailValid = true;
            }

            if (!emailValid) {
                showAlert("", "Email inválido");
                return;
            }
        }

        // Starts the request dialog only after every check has passed. onLoginFailed calls
        // cancelRequest to dismiss it.
        startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);

        String password = passwordEdit.getText().toString();
        String email = emailEdit.getText().toString();

        UserConfig userInfo = controller.settings.userInfo;

        // The stored deviceId and devicePassword are sent with the edited fields. The password
        // argument is the typed text, which may be empty.
        String deviceId = userInfo.deviceId;
        String devicePassword = userInfo.devicePassword;

        ((NotificationClient) cloudStream.getTarget()).updateProfileFields(
                birthDate,
                phoneNumber,
                nickname,
                email,
                password,
                gender,
                deviceId,
                devicePassword
        );

        // Hides the keyboard after sending so the request dialog and any alert are not covered.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    public final void showBirthDate(long date) {
        if (date == DEFAULT_VALUE) {
            birthDateText.setText("");
            return;
        }

        // The value is treated as epoch milliseconds and shown in the default locale's long date
        // style.
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String dateString = dateInstance.format(date);

        birthDateText.setText(dateString);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void onRequestStateChanged(ConnectionProgress state, boolean error) {
        // Only errors get a message. The state value itself is not used here.
        if (error) {
            Toast.makeText(this, R.string.dialog_server_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onLoginFailed(ChatMessage message, ApiException error) {
        // Dismisses the dialog from saveProfile first, so every branch below starts with it
        // closed.
        cancelRequest();

        if (error != null) {
            // A null error, or a message equal to this exact org.json end-of-input text, skips the
            // error handling. Control then falls through to the success path below.
            if (error.message == null || !error.message.equals("org.json.JSONException: End of input at character 0 of ")) {
                // Error code choice: 101 by default, networkError for UnknownHostException, 102
                // when the body is not a JSON array of the expected objects, and 103 when there is
                // no body.
                int resId = R.string.unknow_error_101;

                if (error.message != null && error.message.contains("UnknownHostException")) {
                    resId = R.string.networkError;
                } else {
                    if (error.body != null) {
                        try {
                            String response = error.body.toString();
                            // The body must be a JSON array of objects with "field" and "cause".
                            // For example, [{"field":"nick","cause":"duplicate"}] shows the
                            // duplicate-nick alert. An entry missing either key throws
                            // JSONException and leads to code 102.
                            JSONArray erroResponse = new JSONArray(response);
                            boolean alertShown = false;
                            for (int i = 0; i < erroResponse.length(); i++) {
                                JSONObject jObj = erroResponse.getJSONObject(i);

                                // Entries for other fields are skipped. Several "nick" entries
                                // each show their own alert.
                                if (jObj.getString("field").equals("nick")) {
                                    String causeType = jObj.getString("cause");

                                    String title, message1;

                                    if (causeType.equals("duplicate")) {
                                        title = getString(R.string.nick_duplicate);
                                        message1 = getString(R.string.nick_duplicate_message);
                                    } else {
                                        if (causeType.equals("invalid")) {
                                            title = getString(R.string.invalid_nick);
                                            message1 = getString(R.string.invalid_nick_message);
                                        } else {
                                            title = "";
                                            message1 = getString(R.string.unknow_error_101);
                                        }
                                    }

                                    showAlert(title, message1);
                                    alertShown = true;
                                }
                            }

                            // Once the array parses, the method returns without the generic alert
                            // only if some entry concerned "nick".
                            if (alertShown) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resId = R.string.unknow_error_102;
                        }
                    } else {
                        resId = R.string.unknow_error_103;
                    }
                }

                showAlert("", getString(resId));

                return;
            }
        }

        // Success path. The name, email, birth date and gender are stored from the on-screen
        // values and the field values used by saveProfile. The nickname and the typed password are
        // not stored here.
        UserConfig userInfo = controller.settings.userInfo;

        String nick = nicknameText.getText().toString();
        String userName = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = userInfo.devicePassword;
        long birthDate = this.birthDate;
        String gender = this.gender;

        controller.settings.userInfo.setUserName(userName, true);
        controller.settings.userInfo.setUserEmail(email, true);
        controller.settings.userInfo.setBirthDate(birthDate, true);
        controller.settings.userInfo.setGender(gender, true);

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Birth date in epoch milliseconds, with 0 meaning none. initViews sets it from UserConfig and
     * onTimeChanged sets it from the picker.
     */
    public long birthDate = 0;

    @Override
    public final void onAccountUpdate(String deviceId, String nick, String phoneNumber, String userName, String userEmail, String password, String status, ChatMessage message, ApiException error) {
    }


    @Override
    public final void onCodeRequestResult(String nickname, String phoneNumber, String password, ApiException error) {
    }

    @Override
    public final void onSmsResult(String deviceId, String nickname, String password, ChatMessage message, ApiException error) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        super.onCreate(savedInstanceState);

        String status = controller.settings.userInfo.userName;

        // Resizes the layout for the keyboard and keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            // Only request code 1 is handled. A result without EXTRA_FILE_ID, or one that was
            // cancelled, keeps the current avatar.
            case 1:
                if (resultCode == RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.hasExtra("EXTRA_FILE_ID")) {
                    String fileId = imageReturnedIntent.getStringExtra("EXTRA_FILE_ID");
                    String imageUrl = ChatController.instance.settings.getAvatarUrl(fileId);

                    avatarView.setImageURI(Uri.parse(imageUrl));
                }
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        UserConfig userInfo = controller.settings.userInfo;

        // Runs on every resume, so the avatar is reloaded after returning from another screen,
        // such as the avatar menu.
        ChatController.clearUserImages(userInfo.deviceNick);
        avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserAvatarUrl(userInfo.deviceNick)));

        // If location services are off, sharing is turned off in settings and the switch is
        // unchecked to match.
        if (!controller.isLocationEnabled()) {
            controller.settings.userInfo.setSharingLocation(false, true);
            locationSwitch.setChecked(false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar send action goes through the same checks as the save button.
            case R.id.btn_send:
                saveProfile();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onTimeChanged(long date) {
        // A date after the current time is rejected: a UI task runs and birthDate keeps its old
        // value. For example, picking tomorrow leaves the earlier date on screen.
        if (date > Calendar.getInstance().getTimeInMillis()) {
            runOnUiThread(new UiTaskRunnable(17, this));

        } else {
            this.birthDate = date;
            showBirthDate(date);
        }
    }

    /**
     * Passed to requestPermissionsDefault in onAction as the callback for the READ_PHONE_STATE
     * request.
     */
    public final com.google.firebase.messaging.AppCallback permissionCallback = new com.google.firebase.messaging.AppCallback(17, this);

    @Override
    public final void onAction() {
        requestPermissionsDefault(permissionCallback, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Static and given the activity explicitly. It reads the switch after its checked state has
     * already changed.
     */
    public static void toggleLocation(ProfileActivity context) {
        boolean isChecked = context.locationSwitch.isChecked();
        // Read-only accounts may turn sharing off but not on. An attempt to turn it on unchecks
        // the switch and returns before any setting changes.
        if (isChecked && context.controller.settings.isReadOnly()) {
            context.locationSwitch.setChecked(false);
            context.showAlert("", context.getResources().getString(R.string.edit_profile_disabled_message));
            return;
        }

        // Every accepted toggle resets lastLocationTime to 0 before the sharing flag is stored.
        context.controller.settings.lastLocationTime = 0L;

        context.controller.settings.userInfo.setSharingLocation(isChecked, true);
        // Turning on with location services off asks whether to enable them, using listener index
        // 1 for Ok and 0 for Cancel. Turning off posts SET_LOCATION with zero coordinates.
        if (isChecked) {
            if (!context.controller.isLocationEnabled()) {
                try {
                    // The dialog is kept in currentDialog. If show throws, the exception is logged
                    // and the sharing flag stays as stored above.
                    context.currentDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage("Localização desabilitada, deseja habilitar?")
                            .setPositiveButton("Ok", new ProfileDialogClickListener(context, 1))
                            .setNegativeButton("Cancelar", new ProfileDialogClickListener(context, 0)).show();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Bundle data = new Bundle();
            data.putDouble("EXTRA_LONGITUDE", 0d);
            data.putDouble("EXTRA_LATITUDE", 0d);
            EventBus.post("SET_LOCATION", data);
        }
    }
}
