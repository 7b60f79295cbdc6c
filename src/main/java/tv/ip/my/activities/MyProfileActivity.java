/*
 * Runs one form that serves either as new-account registration or as profile editing, chosen by
 * the EXTRA_EDIT_PROFILE flag that onCreate reads before calling super.onCreate. initViews binds
 * the layout, attaches a MyProfileClickListener with an integer code to each button, and shows or
 * locks fields by mode; in edit mode it also asks the server for the player's lives count.
 * saveProfile checks the inputs, shows a request dialog through startRequest, then sends either
 * the edit-mode profile fields or a registration JSON body to /device/<id>/set. onLoginFailed
 * cancels that dialog and either turns the server's error into an alert or, when there is no
 * error, stores name and email and finishes with RESULT_OK. toggleLocation stores the location
 * switch state and either offers to enable location or posts zero coordinates on the event bus.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ActionListener;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.BaseAuthActivity;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.NotificationType;

public class MyProfileActivity extends BaseAuthActivity implements ActionListener {

    /**
     * False means the registration form. Set from the intent extras in onCreate and read by
     * initViews, onResume, onBackPressed and saveProfile, so it must be set before any of these
     * run.
     */
    public boolean editMode = false;
    /**
     * Sent as avatar_id in the registration request, but only when it is non-null and non-empty.
     */
    public String avatarId = null;

    public Toolbar toolbar;
    public static final int NO_VALUE = 0;

    public ScrollView scrollView;
    public EditText phoneInput;
    public EditText nickInput;
    public EditText nameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public EditText invitationCodeInput;
    public AppImageView avatarImage;

    public View invitationCodeView;
    public TextView nickErrorText;
    public TextView inviteErrorText;
    public ProgressBar nickProgress;
    public ProgressBar inviteProgress;
    public Button registerButton;
    public Button saveButton;
    public Button phonePermissionButton;
    public SwitchCompat locationSwitch;

    /**
     * Both check tasks are created only in register mode with a guest session, with codes 0 and 1;
     * in every other case they stay null.
     */
    public InvitationCodeRunnable nickCheckTask;
    public InvitationCodeRunnable inviteCheckTask;

    /**
     * Both handlers are bound to the looper of the thread that builds the activity, which for an
     * Android activity is the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    public final Handler uiHandler = new Handler(Looper.myLooper());

    /**
     * Passed to requestPermissionsDefault in onAction, so the READ_PHONE_STATE result is handled
     * by this callback, built with code 15.
     */
    public final com.google.firebase.messaging.AppCallback permissionCallback = new com.google.firebase.messaging.AppCallback(15, this);
    public View lifeCountView;
    public TextView lifeCountText;
    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the activity is started.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> activityResultLauncher;

    /**
     * Binds every view of activity_register_profile and sets it up by editMode: the toolbar title,
     * which buttons are visible and wired, whether nick and phone are editable, and which hints
     * and password text appear. It also caches ChatController.instance in controller, which the
     * later methods read.
     */
    @Override
    public final void initViews() {
        setContentView(R.layout.activity_register_profile);
        controller = ChatController.instance;

        toolbar = findViewById(R.id.app_bar);
        if (toolbar != null) {
            // Picks the profile title in edit mode and the Register title otherwise.
            toolbar.setTitle(editMode ? R.string.profile : R.string.Register);
            this.setSupportActionBar(toolbar);

            if (this.getSupportActionBar() != null) {
                // The up arrow is turned on and then turned off again in register mode, so
                // registration offers no toolbar way out; onBackPressed likewise ignores Back
                // there.
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (editMode) {
                    this.getSupportActionBar().show();
                } else {
                    this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        }

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        phoneInput = (EditText) findViewById(R.id.txt_profile_phone);
        nickInput = (EditText) findViewById(R.id.txt_profile_nickname);
        nameInput = (EditText) findViewById(R.id.txt_profile_name);
        emailInput = (EditText) findViewById(R.id.txt_profile_email);
        passwordInput = (EditText) findViewById(R.id.txt_profile_password);
        avatarImage = (AppImageView) findViewById(R.id.imgAvatar);
        invitationCodeInput = (EditText) findViewById(R.id.txt_invitation_code);
        invitationCodeView = findViewById(R.id.invitation_code_view);

        TextView nickHint = (TextView) findViewById(R.id.hint_profile_nickname);
        TextView nameHint = (TextView) findViewById(R.id.hint_profile_name);

        nickErrorText = (TextView) findViewById(R.id.error_profile_nickname);
        nickProgress = (ProgressBar) findViewById(R.id.progress_profile_nickname);

        inviteErrorText = (TextView) findViewById(R.id.error_profile_invitation);
        inviteProgress = (ProgressBar) findViewById(R.id.progress_profile_invitation);

        registerButton = (Button) findViewById(R.id.btn_register);

        saveButton = (Button) findViewById(R.id.btn_save);

        // Gives the password field the nick field's typeface, so it does not keep the different
        // font that a password input type can bring.
        passwordInput.setTypeface(nickInput.getTypeface());

        // Set profile buttons
        Button btnFollowers = (Button) findViewById(R.id.btn_followers);
        Button btnFollowing = (Button) findViewById(R.id.btn_following);
        Button btnChatSettings = (Button) findViewById(R.id.btn_chat_settings);
        Button btnPrivacy = (Button) findViewById(R.id.btn_privacy);
        Button btnGlassUser = (Button) findViewById(R.id.btn_create_glass_user);
        Button btnBlocked = (Button) findViewById(R.id.btn_blocked);
        phonePermissionButton = (Button) findViewById(R.id.btn_phone_state_permission);
        Button btnWebchat = (Button) findViewById(R.id.btn_webchat);
        Button btnChangeServer = (Button) findViewById(R.id.btn_change_server);
        Button btnAbout = (Button) findViewById(R.id.btn_about);
        ImageButton btnUpload = (ImageButton) findViewById(R.id.btn_upload);
        Button btnViewProfile = (Button) findViewById(R.id.btn_view_public_profile);
        Button btnLabs = (Button) findViewById(R.id.btn_labs);

        View profileButtonsView = findViewById(R.id.profile_buttons_view);
        lifeCountView = findViewById(R.id.life_count_view);
        lifeCountText = (TextView) findViewById(R.id.life_count_txt);

        // Each button gets its own MyProfileClickListener, told apart only by the integer code
        // passed with the activity. The codes used in this method are 0x0 through 0xF, without
        // 0x8.
        if (btnFollowers != null)
            btnFollowers.setOnClickListener(new MyProfileClickListener(this, 0xA));

        if (btnFollowing != null)
            btnFollowing.setOnClickListener(new MyProfileClickListener(this, 0xB));

        if (btnChatSettings != null)
            btnChatSettings.setOnClickListener(new MyProfileClickListener(this, 0xC));

        if (btnPrivacy != null)
            btnPrivacy.setOnClickListener(new MyProfileClickListener(this, 0xD));

        // The glass-user button is shown and wired only when hasGlassPrivileges is set; otherwise
        // it is removed from the layout.
        if (btnGlassUser != null) {
            if (controller.settings.hasGlassPrivileges) {
                btnGlassUser.setVisibility(View.VISIBLE);
                btnGlassUser.setOnClickListener(new MyProfileClickListener(this, 0xE));
            } else {
                btnGlassUser.setVisibility(View.GONE);
            }
        }

        if (btnWebchat != null)
            btnWebchat.setVisibility(View.GONE);

        // The change-server button is made visible only when satSupported is true; otherwise it
        // keeps the visibility it has in the layout.
        if (controller.settings.satSupported && btnChangeServer != null) {
            btnChangeServer.setVisibility(View.VISIBLE);
            btnChangeServer.setOnClickListener(new MyProfileClickListener(this, 0xF));
        }

        if (btnBlocked != null)
            btnBlocked.setOnClickListener(new MyProfileClickListener(this, 0x0));

        if (btnUpload != null)
            btnUpload.setOnClickListener(new MyProfileClickListener(this, 0x1));

        // Labs is shown when the build supports satellite mode or the user's role has realm edit
        // rights.
        if (this.controller.settings.satSupported || ChatController.instance.settings.getUserRoleInfoOrDefault().hasRealmEditRights()) {
            if (btnLabs != null) {
                btnLabs.setVisibility(View.VISIBLE);
                btnLabs.setOnClickListener(new MyProfileClickListener(this, 0x2));
            }
        } else {
            btnLabs.setVisibility(View.GONE);
        }

        if (btnAbout != null)
            btnAbout.setOnClickListener(new MyProfileClickListener(this, 0x3));

        if (this.registerButton != null)
            this.registerButton.setOnClickListener(new MyProfileClickListener(this, 0x4));

        if (this.saveButton != null)
            this.saveButton.setOnClickListener(new MyProfileClickListener(this, 0x5));

        // Edit mode hides the register button and the nick hint and shows the lives counter.
        // Register mode hides the public-profile button and shows both hints.
        if (editMode) {
            if (btnViewProfile != null)
                btnViewProfile.setOnClickListener(new MyProfileClickListener(this, 0x6));

            this.registerButton.setVisibility(View.GONE);

            nickHint.setVisibility(View.GONE);
            lifeCountView.setVisibility(View.VISIBLE);
        } else {
            if (btnViewProfile != null)
                btnViewProfile.setVisibility(View.GONE);

            this.registerButton.setVisibility(View.VISIBLE);
            nameHint.setVisibility(View.VISIBLE);
            nickHint.setVisibility(View.VISIBLE);
        }

        locationSwitch = findViewById(R.id.btn_switch_location);
        // In edit mode the switch follows isAuthenticated(). In register mode it starts checked,
        // and location sharing is also stored as on, so a new account shares location unless the
        // user turns it off.
        if (locationSwitch != null) {
            if (editMode) {
                locationSwitch.setChecked(controller.isAuthenticated());
            } else {
                locationSwitch.setChecked(true);
                controller.settings.userInfo.setSharingLocation(true, true);
            }
        }

        locationSwitch.setOnClickListener(new MyProfileClickListener(this, 0x7));

        UserConfig userInfo = this.controller.settings.userInfo;
        // The phone number is always shown read-only, greyed and in italics, in both modes.
        phoneInput.setText(userInfo.getFullPhoneNumber());
        phoneInput.setEnabled(false);
        phoneInput.setTextColor(0xFF9E9E9E);
        phoneInput.setTypeface(null, Typeface.ITALIC);

        Uri avatarUri = Uri.parse(ChatController.instance.settings.getUserAvatarUrl(userInfo.deviceNick));

        avatarImage.setImageURI(avatarUri);

        // The nick accepts characters that pass CharsetInputFilter(3), up to 24 characters; the
        // name field further down allows up to 40.
        nickInput.setFilters(new InputFilter[]{new CharsetInputFilter(0x3), new InputFilter.LengthFilter(0x18)});

        // Screen density is passed to the focus listeners and text watchers attached below.
        final float displayScale = this.getResources().getDisplayMetrics().density;

        // The nick can be typed only in register mode with a guest session. Every other case shows
        // getOwnNick() locked, and saveProfile still validates and sends that text as the
        // nick.
        if (editMode) {
            nickInput.setText(controller.getOwnNick());
            nickInput.setEnabled(false);
            nickInput.setClickable(false);
            nickInput.setFocusable(false);
            nickInput.setTextColor(0xFF9E9E9E);
            nickInput.setTypeface(null, Typeface.ITALIC);

            nameInput.setText(userInfo.userName);
            emailInput.setText(userInfo.userEmail);

            invitationCodeInput.setVisibility(View.GONE);
            invitationCodeView.setVisibility(View.GONE);

            // A null setting counts as false. When no_account_password is true the hint asks for a
            // password; otherwise a masked hint is shown.
            Boolean prefNoAccountPassword = ChatDatabase.instance.getBooleanSetting("no_account_password");

            if (prefNoAccountPassword != null && prefNoAccountPassword) {
                passwordInput.setHint(getString(R.string.password_placeholder));
            } else {
                passwordInput.setHint("••••••••");
            }
        } else {
            if (!controller.isGuestSession()) {
                nickInput.setText(controller.getOwnNick());
                nickInput.setEnabled(false);
                nickInput.setClickable(false);
                nickInput.setFocusable(false);
                nickInput.setTextColor(0xFF9E9E9E);
                nickInput.setTypeface(null, Typeface.ITALIC);
            } else {
                // Only a guest registering may type a nick, so the nick and invite check tasks and
                // the focus and text listeners for name and nick are attached only here.
                this.nickCheckTask = new InvitationCodeRunnable(this, 0x0);
                this.inviteCheckTask = new InvitationCodeRunnable(this, 0x1);

                nameInput.setOnFocusChangeListener(new MyProfileFocusListener(this, displayScale, 0x0));
                nickInput.setOnFocusChangeListener(new MyProfileFocusListener(this, displayScale, 0x1));
                nickInput.addTextChangedListener(new MyProfileTextWatcher(this, displayScale, 0x0));
            }

            invitationCodeInput.setVisibility(View.VISIBLE);
            invitationCodeView.setVisibility(View.VISIBLE);
            // The invitation-code watcher (code 1) is attached for every registration, guest or
            // not.
            invitationCodeInput.addTextChangedListener(new MyProfileTextWatcher(this, displayScale, 0x1));

            // Registration always stores send_hello_to_contacts_key as true.
            ChatDatabase.instance.setBooleanSetting("send_hello_to_contacts_key", Boolean.TRUE);

            // Registration asks for a password but not an email, and hides the profile buttons and
            // lives counter.
            passwordInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);

            if (profileButtonsView != null)
                profileButtonsView.setVisibility(View.GONE);

            lifeCountView.setVisibility(View.GONE);
        }

        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0x28)});

        // The lives text is replaced only for a positive count; zero or less leaves the layout's
        // own text.
        if (controller.settings.livesCount > 0)
            lifeCountText.setText(String.valueOf(controller.settings.livesCount));

        lifeCountView.setOnClickListener(new MyProfileClickListener(this, 0x9));

        // The counter is visible only in edit mode, so lives are requested only when editing. The
        // GET goes to /quiz/player/<nick>?mas_token=<deviceToken> and its reply goes to
        // ResponseHandler code 0xB; without a deviceId or secret, onSessionMissing is called and
        // nothing is sent.
        if (lifeCountView.getVisibility() == View.VISIBLE) {
            ChatController controller = this.controller;
            tv.ip.my.controller.NotificationClient dataStore = controller.dataStore;
            String nick = controller.getOwnNick();
            ResponseHandler livesHandler = new ResponseHandler(0xB, this);
            if (dataStore.deviceId != null && dataStore.secret != null) {
                dataStore.sendGet(String.format("/quiz/player/%s?mas_token=%s", nick, dataStore.deviceToken),
                        NotificationType.NOTIFICATION_GET_LIVES, livesHandler);
            } else {
                dataStore.sessionListener.onSessionMissing();
            }
        }
    }

    /**
     * All listeners are attached in initViews, so this hook has nothing to do.
     */
    @Override
    public final void initListeners() {

    }

    /**
     * editMode is read before super.onCreate, so anything the base class runs during that call
     * already sees the right mode. It stays false when there are no extras or the key is missing.
     * The soft keyboard stays hidden when the screen opens, and the window resizes when it does
     * appear.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            editMode = bundle.getBoolean("EXTRA_EDIT_PROFILE", false);
        }

        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        activityResultLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new ActivityResultListener(this, 0x1));
    }

    /**
     * Each time the screen returns in edit mode, the images cached for the own nick are cleared
     * and the avatar URI is set again, so a newly uploaded avatar appears. The phone-permission
     * button is always hidden in edit mode.
     */
    @Override
    public final void onResume() {
        super.onResume();
        UserConfig userInfo = controller.settings.userInfo;

        if (editMode) {
            ChatController.clearUserImages(userInfo.deviceNick);

            Uri avatarUri = Uri.parse(ChatController.instance.settings.getUserAvatarUrl(userInfo.deviceNick));
            avatarImage.setImageURI(avatarUri);

            if (phonePermissionButton != null) {
                phonePermissionButton.setVisibility(View.GONE);

                if (this.controller.settings.initialized) {
                    int serverPort = SettingsStore.DEFAULT_SERVER_PORT;
                }
            }
        }

        // When system location is off, the stored sharing flag is set to false and the switch
        // unchecked, so both match the device after the user returns from elsewhere.
        if (!controller.isLocationEnabled()) {
            controller.settings.userInfo.setSharingLocation(false, true);
            locationSwitch.setChecked(false);
        }

        // The screen closes itself on resume whenever controller.username is non-null.
        if (controller.username != null)
            this.finish();
    }

    /**
     * Asks for READ_PHONE_STATE; the result is handled by permissionCallback.
     */
    @Override
    public final void onAction() {
        this.requestPermissionsDefault(permissionCallback, "android.permission.READ_PHONE_STATE");
    }

    /**
     * super is never called, so in register mode Back does nothing and the user cannot leave an
     * unfinished registration; in edit mode it simply finishes.
     */
    @Override
    public final void onBackPressed() {
        if (editMode)
            this.finish();
    }

    /**
     * The menu holds btn_send, which onOptionsItemSelected turns into saveProfile.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.profile_register_menu, menu);
        return true;
    }

    /**
     * Home finishes without saving, btn_send saves, and every other item goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.btn_send) {
            saveProfile();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Static helper that writes a string resource into the nick error line, colours it with the
     * given colour resource and makes it visible.
     */
    public static void showError(MyProfileActivity activity, int colorRes, int messageRes) {
        activity.nickErrorText.setText(activity.getString(messageRes));
        activity.nickErrorText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
        activity.nickErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in this order: name length, nick, then the mode's own rules; the first failure
     * shows an alert and returns before any request, leaving the keyboard open. In edit mode a
     * password of "abc" (3 characters) fails, while an empty one passes and is sent as empty text.
     * In register mode at least 4 characters are required, so "abcd" passes and "" fails.
     */
    public final void saveProfile() {
        String nick = nickInput.getText().toString();
        String name = nameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String invitation = invitationCodeInput.getText().toString();

        if (!ChatController.isValidLength(name)) {
            this.showAlert(getResources().getString(R.string.invalid_name),
                    getResources().getString(R.string.invalid_name_message));
            return;
        }

        if (!ChatController.isValidUsername(nick)) {
            this.showAlert(getResources().getString(R.string.invalid_nick),
                    getResources().getString(R.string.invalid_nick_message));
            return;
        }

        if (editMode) {
            if (passwordInput.getText().length() > 0
                    && passwordInput.getText().length() < 4) {
                this.showAlert("", "Senha muito curta");
                return;
            }

            // The email is checked against Patterns.EMAIL_ADDRESS only when something was typed,
            // so an empty email passes.
            if (emailInput.getText().length() > 0) {
                CharSequence email = emailInput.getText();
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    this.showAlert("", "Email inválido");
                    return;
                }
            }

            // The request dialog opened here is closed by cancelRequest at the start of
            // onLoginFailed.
            this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);

            UserConfig userInfo = controller.settings.userInfo;
            RealmApiClient cloudStream = this.cloudStream;

            ((tv.ip.my.controller.NotificationClient) cloudStream.getTarget()).updateProfileFields(0L,
                    nick,
                    name,
                    emailInput.getText().toString(),
                    passwordInput.getText().toString(),
                    "",
                    userInfo.deviceId,
                    userInfo.devicePassword
            );
        } else {
            if (password.length() < 4) {
                this.showAlert("", getString(R.string.invalid_password_message));
                return;
            }

            this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);

            UserConfig userInfo = controller.settings.userInfo;
            boolean shareLocation = locationSwitch.isChecked();
            RealmApiClient cloudStream = this.cloudStream;

            // Copies the device id and secret from the stored user info when the client has none,
            // so the request path below has an id and the request is sent with credentials.
            tv.ip.my.controller.NotificationClient apiClient = (tv.ip.my.controller.NotificationClient) cloudStream.getTarget();
            if (apiClient.deviceId == null || apiClient.secret == null) {
                apiClient.deviceId = userInfo.deviceId;
                apiClient.setSecret(userInfo.devicePassword);
            }

            // Only non-empty fields go into the body. Example: nick "ana", empty name, password
            // "abcd", switch on, no invite code, default locale en_US gives
            // {"nick":"ana","password":"abcd","location":[0,0],"language":"en_US"}.
            String path = String.format("/device/%s/set", apiClient.deviceId);
            JSONObject request = new JSONObject();
            try {
                if (nick != null && !nick.isEmpty()) {
                    request.put("nick", nick);
                }
                if (name != null && !name.isEmpty()) {
                    request.put("name", name);
                }
                if (!password.isEmpty()) {
                    request.put("password", password);
                }
                if (avatarId != null && !avatarId.isEmpty()) {
                    request.put("avatar_id", avatarId);
                }
                if (shareLocation) {
                    // Placeholder coordinates until a real location is known
                    JSONArray location = new JSONArray();
                    location.put(0);
                    location.put(0);
                    request.put("location", location);
                }
                if (invitation != null && !invitation.isEmpty()) {
                    request.put("inviter", invitation);
                }

                try {
                    // Any hyphen in the locale text becomes an underscore; a failure here drops
                    // only the language key, not the whole request.
                    request.put("language", Locale.getDefault().toString().replace("-", "_"));
                } catch (Exception ignored) {

                }

                // Posts the JSON body to /device/<id>/set with type NOTIFICATION_SET_NICK and no
                // response handler.
                apiClient.sendRequest(null, path,
                        okhttp3.RequestBody.create(request.toString(), BaseApiClient.jsonMediaType()),
                        NotificationType.NOTIFICATION_SET_NICK, null);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Reached only after a request was sent; it hides the keyboard using the name field's
        // window token.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    @Override
    public final void onAccountUpdate(String nick, String email, String password, String device, String phone, String key, String quality, ChatMessage response, ApiException error) {

    }

    /**
     * When isRequest is true, shows the server-error toast for the given dialog.
     */
    @Override
    public final void onRequestStateChanged(ConnectionProgress dialog, boolean isRequest) {
        if (isRequest)
            Toast.makeText(this, R.string.dialog_server_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Closes the request dialog, then decides between an error alert and the success path below.
     * An UnknownHostException message maps to the network error. Otherwise the body must be a JSON
     * array of {field, cause} entries, and each entry is handled.
     */
    @Override
    public final void onLoginFailed(ChatMessage response, ApiException error) {
        this.cancelRequest();

        // No error, or an empty response body, counts as success
        if (error != null && (error.message == null
                || !error.message.equals("org.json.JSONException: End of input at character 0 of "))) {
            int errorMessage;

            if (error.message != null && error.message.contains("UnknownHostException")) {
                errorMessage = R.string.networkError;
            } else if (error.body != null) {
                try {
                    JSONArray body = new JSONArray(error.body.toString());
                    int i = 0;

                    while (i < body.length()) {
                        JSONObject entry = body.getJSONObject(i);

                        // For the nick field, cause "duplicate" and cause "invalid" each get their
                        // own alert, and any other cause gets the 101 alert; entries about other
                        // fields raise no alert.
                        if (entry.getString("field").equals("nick")) {
                            if (entry.getString("cause").equals("duplicate")) {
                                String nickInvalidMessage = getString(R.string.nick_duplicate);
                                String nickInvalidMessage2 = getString(R.string.nick_duplicate_message);
                                this.showAlert(nickInvalidMessage, nickInvalidMessage2);
                            } else if (entry.getString("cause").equals("invalid")) {
                                String nickInvalidMessage = getString(R.string.invalid_nick);
                                String nickInvalidMessage2 = getString(R.string.invalid_nick_message);
                                this.showAlert(nickInvalidMessage, nickInvalidMessage2);
                            } else {
                                this.showAlert("", getString(R.string.unknow_error_101));
                            }
                        }

                        // An expired token runs InvitationCodeRunnable code 2 on the UI thread;
                        // any exception it throws is ignored.
                        if (entry.getString("field").equals("token") && entry.getString("cause").equals("expired")) {
                            try {
                                this.runOnUiThread(new InvitationCodeRunnable(this, 2));
                            } catch (Exception ignored) {

                            }
                        }

                        ++i;
                    }

                    // Once the array has been read the method returns even if no entry raised an
                    // alert, so the generic alert below is not shown. Example:
                    // [{"field":"nick","cause":"duplicate"}] shows the duplicate-nick alert and
                    // stops.
                    return;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // A body that is not a JSON array, or an entry missing field or cause, ends
                    // with the 102 alert; an error with no body ends with 103.
                    errorMessage = R.string.unknow_error_102;
                }
            } else {
                errorMessage = R.string.unknow_error_103;
            }

            this.showAlert("", getString(errorMessage));
            return;
        }

        UserConfig userInfo = controller.settings.userInfo;
        String nickname = nickInput.getText().toString();
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String password = userInfo.devicePassword;

        // On success the typed name and email are stored in the user settings, and the screen
        // closes with RESULT_OK and an empty intent.
        controller.settings.userInfo.setUserName(name, true);
        controller.settings.userInfo.setUserEmail(email, true);

        this.setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public final void onCodeRequestResult(String phone, String message, String nick, ApiException error) {

    }

    @Override
    public final void onSmsResult(String phone, String message, String nick, ChatMessage response, ApiException error) {

    }

    /**
     * Static so listeners can call it with the activity. lastLocationTime is reset to 0 and the
     * switch state is stored before branching. When checked with system location already on,
     * nothing more is done. When checked with it off, the user is asked to enable it, with
     * listener codes 1 for Ok and 0 for Cancel. When unchecked, SET_LOCATION is posted with
     * latitude and longitude 0.
     */
    public static void toggleLocation(MyProfileActivity act) {

        double latitude;
        double longitude;
        Bundle data;
        boolean isChecked = act.locationSwitch.isChecked();

        SettingsStore settings = act.controller.settings;
        settings.lastLocationTime = 0;
        settings.userInfo.setSharingLocation(isChecked, true);
        if (isChecked) {
            if (act.controller.isLocationEnabled()) {
                return;
            }
            try {
                // The dialog is kept in currentDialog. A RuntimeException from show(), such
                // as when the window is no longer valid, is only logged.
                act.currentDialog = new AlertDialog.Builder(act)
                    .setTitle(R.string.app_name)
                    .setMessage("Localização desabilitada, deseja habilitar?")
                    .setPositiveButton("Ok", new ProfileDialogListener(act, 1))
                    .setNegativeButton("Cancelar", new ProfileDialogListener(act, 0))
                    .show();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        } else {
            longitude = 0;
            latitude = 0;
            data = new Bundle();
            data.putDouble("EXTRA_LONGITUDE", longitude);
            data.putDouble("EXTRA_LATITUDE", latitude);
            EventBus.post("SET_LOCATION", data);
        }
    }
}
