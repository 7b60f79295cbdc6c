/*
 * Drives the sign-in and sign-up screens: phone registration with an SMS code, login with a stored
 * or typed account, a third-party account, a server and device account, and the profile step that
 * follows. initViews binds every page of one ViewAnimator and loads the per-country phone rules
 * from an asset, and setViewState is the single way pages change, because it also records
 * analytics type and new-user flags. Submit methods disable their inputs, start a request and post
 * JSON, and the result callbacks re-enable those inputs, store the account, then show the terms or
 * open the main activity. Country codes, digit limits, timers and the pending SMS flag live in
 * fields that these methods share.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.box.R.color;
import tv.ip.box.R.id;
import tv.ip.box.R.string;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.my.chat.fragments.DateChangeCallback;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.util.AnalyticsTracker;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.BaseAuthActivity;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.NotificationType;

/**
 * Its result callbacks are invoked from the listener returned by createControllerListener and must
 * run on the UI thread, since they touch views directly.
 */
public class MyRegistrationActivity extends BaseAuthActivity implements DateChangeCallback {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Unregistered in onDestroy, with any failure there ignored.
     */
    public final androidx.appcompat.app.AppBroadcastReceiver unregisterReceiverHook = new androidx.appcompat.app.AppBroadcastReceiver(4, this);
    public EditText countrySelectorInput;
    public EditText ddiInput;
    public InputTextWatcher phoneTextWatcher;
    public EditText phoneInput;
    public Button phoneRegisterButton;
    public EditText smsCodeInput;
    public Button smsConfirmButton;
    public TextView smsResentText;
    public EditText nickInput;
    public EditText nameInput;
    public EditText passwordInput;
    public Button registerNextButton;
    public EditText invitationInput;
    public TextView invitationError;
    public ProgressBar invitationProgress;
    public TextView nicknameError;
    public EditText thirdPartNickInput;
    public EditText thirdPartNameInput;
    public Button thirdPartSubmitButton;
    public EditText thirdPartUserInput;
    public EditText thirdPartPasswordInput;
    public Button thirdPartLoginButton;
    public TextView thirdPartSwitchText;
    public ScrollView thirdPartScrollView;
    public TextView thirdPartNicknameError;
    public ProgressBar thirdPartNicknameProgress;
    public EditText tvUserInput;
    public EditText tvPasswordInput;
    public EditText tvServerInput;
    public SwitchCompat dataEconomySwitch;
    public Button loginTvButton;
    public EditText projectInput;
    public EditText projectPassword;
    public Button loginProjectButton;
    public EditText genderInput;
    public AppCompatSpinner genderSpinner;
    public TextView birthDateText;
    public SwitchCompat locationSwitch;
    /**
     * Parallel to iso3Codes and to the entries of phoneCodes: index i of each list describes the
     * same country, and findCountryIndex searches this list.
     */
    public ArrayList e164Codes;
    public ArrayList iso3Codes;
    public AlertDialog dialog;
    /**
     * Keyed by country calling code; each PageState holds page as the minimum digits, total as the
     * maximum digits and loaded as the enable_call flag.
     */
    public TreeMap countryRules;
    /**
     * Calling code of the last phone number that passed validation and was sent.
     */
    public int countryCode;
    /**
     * Child i of the animator shows view state i + 1.
     */
    public ViewAnimator viewAnimator;
    public TextView phoneLabel;
    public RegistrationErrorRunnable invitationTask;
    public String pendingText = "";
    /**
     * Birth date in epoch milliseconds; 0 means no date chosen.
     */
    public long birthDate = 0L;
    public String nickSuffix = "";
    public ProgressBar nicknameProgress2;
    public RegistrationErrorRunnable thirdPartNicknameTask;
    public NicknameWatcher thirdPartNicknameWatcher;
    /**
     * These handlers bind to the looper of the thread that builds the activity.
     */
    public final Handler nicknameHandler = new Handler(Looper.myLooper());
    public final Handler invitationHandler = new Handler(Looper.myLooper());
    public final Handler thirdPartNicknameHandler = new Handler(Looper.myLooper());
    /**
     * Current page, always at least 1; previousViewState keeps the page shown before the last
     * change.
     */
    public int viewState;
    public int previousViewState;
    /**
     * Registration type for analytics: 0 means none yet, and setViewState sets 1 or 2 from the
     * page being entered.
     */
    public int selectedType = 0;
    public int pendingState = 0;
    /**
     * Set once the server accepts a phone number or returns a backoff, so that a code is on its
     * way.
     */
    public boolean codeSent = false;
    /**
     * Counts down before a code may be requested again; onNetworkError replaces it with a new
     * timer on each success or backoff.
     */
    public TickTimer resendTimer;
    public boolean newUser = false;
    public boolean isPortuguese = false;
    public JSONArray phoneCodes;
    public RegistrationErrorRunnable nicknameErrorTask;
    public NicknameWatcher nicknameWatcher;
    public String phoneNumber;

    @Override
    public final void initViews() {
        // The start page depends on stored accounts: if any stored UserConfig has device
        // credentials the account list page (8) opens, otherwise page 7.
        this.setContentView(R.layout.activity_registration);
        this.viewAnimator = (ViewAnimator)this.findViewById(id.loginViewAnimator);
        this.newUser = false;
        int defaultPort = SettingsStore.DEFAULT_SERVER_PORT;
        boolean hasCredentials = false;
        Iterator iterator = UserDatabaseHelper.instance.getAllUserConfigs().iterator();
        while (iterator.hasNext()) {
            UserConfig userConfig = (UserConfig)iterator.next();
            if (userConfig.hasDeviceCredentials()) {
                hasCredentials = true;
                break;
            }
        }
        if (hasCredentials) {
            this.setViewState(8);
        } else {
            this.setViewState(7);
        }

        // Marks a Portuguese device language; the check ignores the region, so both pt_BR and
        // pt_PT match.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) {
            this.isPortuguese = true;
        }

        this.e164Codes = new ArrayList<Integer>();
        this.iso3Codes = new ArrayList<String>();
        this.countryRules = new TreeMap<Integer, PageState>();

        try {
            // Reads the whole asset into one buffer and parses it as a JSON array; an IO or JSON
            // error is only logged, leaving the lists with whatever entries were added before the
            // failure.
            InputStream is = this.getAssets().open("phone_code.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String jsonString = new String(buffer, "UTF-8");
            this.phoneCodes = new JSONArray(jsonString);

            for(int i = 0; i < this.phoneCodes.length(); ++i) {
                JSONObject obj = this.phoneCodes.getJSONObject(i);
                this.e164Codes.add(obj.getInt("e164"));
                this.iso3Codes.add(obj.getString("iso3"));
                PageState pageState = new PageState();
                pageState.page = 0;
                pageState.total = 0;
                pageState.loaded = false;
                // Missing limits default to 4 to 16 digits and calling is enabled; for an entry
                // with min_digits 8 and max_digits 9 a number must have 8 or 9 digits.
                pageState.total = obj.optInt("max_digits", 16);
                pageState.page = obj.optInt("min_digits", 4);
                pageState.loaded = obj.optBoolean("enable_call", true);
                int e164;
                // Entries whose e164 is 0 still land in the lists but get no rules, so validation
                // falls back to the 4 to 16 defaults.
                if ((e164 = obj.optInt("e164", 0)) != 0) {
                    this.countryRules.put(e164, pageState);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.findViewById(id.btn_select_country).setOnClickListener(new MyRegistrationClickListener(this, 24));
        this.countrySelectorInput = this.findViewById(id.phoneCountrySelector);
        this.ddiInput = this.findViewById(id.phoneDDIInput);
        this.ddiInput.setEnabled(false);
        this.phoneTextWatcher = new InputTextWatcher(this, DEFAULT_FLAG);
        // The watcher is removed and added again in onActivityResult so that filling the field
        // from the country picker does not trigger it.
        this.ddiInput.addTextChangedListener(this.phoneTextWatcher);
        final ValidationInputFilter phoneDDIInputFilter = new ValidationInputFilter(4);

        try {
            Locale locale = getResources().getConfiguration().locale;
            // A device whose locale has ISO3 country BRA starts with 55 in the calling-code field;
            // a locale without a three-letter country code throws, and that is ignored.
            if (locale.getISO3Country() != null && locale.getISO3Country().equalsIgnoreCase("BRA")) {
                this.ddiInput.setText("55");
            }
        } catch (Exception e) {
            // ignore
        }

        // The filters are set after the prefill, so the prefilled text is not passed through them;
        // from here on typed codes are capped at 3 characters.
        this.ddiInput.setFilters(new InputFilter[]{phoneDDIInputFilter, new InputFilter.LengthFilter(3)});
        this.phoneInput = (EditText)this.findViewById(id.phoneRegisterInput);
        this.phoneInput.setOnEditorActionListener(new RegistrationEditorActionListener(this, DEFAULT_FLAG));
        this.phoneRegisterButton = (Button)this.findViewById(id.phoneRegisterBtn);
        this.phoneRegisterButton.setOnClickListener(new MyRegistrationClickListener(this, DEFAULT_FLAG));
        ((TextView)this.findViewById(id.loginSwitchProjectTxt)).setOnClickListener(new MyRegistrationClickListener(this, 1));
        this.smsCodeInput = (EditText)this.findViewById(id.smsConfirmInput);
        this.smsCodeInput.setOnEditorActionListener(new RegistrationEditorActionListener(this, 1));
        this.smsResentText = (TextView)this.findViewById(id.smsConfirmResentTxt);
        this.smsResentText.setOnClickListener(new MyRegistrationClickListener(this, 2));
        // First timer of 60 seconds; each success or backoff in onNetworkError creates a fresh
        // one.
        this.resendTimer = new TickTimer(this, 60000L, 1);
        this.smsConfirmButton = (Button)this.findViewById(id.smsConfirmBtn);
        this.smsConfirmButton.setOnClickListener(new MyRegistrationClickListener(this, 3));
        this.phoneLabel = (TextView)this.findViewById(id.label_phone_number);
        ((TextView)this.findViewById(id.loginSwitchProjectTxt2)).setOnClickListener(new MyRegistrationClickListener(this, 4));
        this.nickInput = (EditText)this.findViewById(id.registerNick);
        this.nameInput = (EditText)this.findViewById(id.registerName);
        this.passwordInput = (EditText)this.findViewById(id.registerPassword);
        this.registerNextButton = (Button)this.findViewById(id.registerNext);
        this.nicknameError = (TextView)this.findViewById(id.error_profile_nickname);
        this.nicknameProgress2 = (ProgressBar)this.findViewById(id.progress_profile_nickname);
        final ValidationInputFilter nicknameInputFilter = new ValidationInputFilter(0);
        // Nicknames are checked by the filter and capped at 24 characters; nicknameWatcher reacts
        // to each change.
        this.nickInput.setFilters(new InputFilter[]{nicknameInputFilter, new InputFilter.LengthFilter(24)});
        this.nicknameErrorTask = new RegistrationErrorRunnable(this, 0);
        this.nicknameWatcher = new NicknameWatcher(this, 0);
        this.nickInput.addTextChangedListener(this.nicknameWatcher);
        this.registerNextButton.setOnClickListener(new MyRegistrationClickListener(this, 5));
        this.birthDateText = (TextView)this.findViewById(id.txt_profile_birth_date);
        this.birthDateText.setOnClickListener(new MyRegistrationClickListener(this, 6));
        // Index 0 is the placeholder prompt, followed by male, female and custom at indexes 1 to
        // 3.
        ArrayList genders = new ArrayList();
        genders.add(0, this.getString(string.select));
        genders.add(1, this.getString(string.male));
        genders.add(2, this.getString(string.female));
        genders.add(3, this.getString(string.custom));
        this.genderSpinner = (AppCompatSpinner)this.findViewById(id.spinner_profile_gender);
        this.genderInput = (EditText)this.findViewById(id.txt_profile_gender);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, genders);
        adapter.setDropDownViewResource(17367049);
        // The gender spinner and the location switch may be absent from the layout, in which case
        // findViewById returns null and they are left unbound.
        if (this.genderSpinner != null) {
            this.genderSpinner.setAdapter(adapter);
            this.genderSpinner.setOnItemSelectedListener(new androidx.appcompat.widget.SpinnerSelectionListener(2, this));
        }

        this.locationSwitch = (SwitchCompat)this.findViewById(id.btn_switch_location);
        if (this.locationSwitch != null) {
            this.locationSwitch.setOnClickListener(new MyRegistrationClickListener(this, 7));
        }

        this.findViewById(id.registerNext2).setOnClickListener(new MyRegistrationClickListener(this, 8));
        TextView invitationTextView = (TextView)this.findViewById(id.invitation_code_message);
        String formatedHtmlMsg = this.getString(string.registration_extra_life_html_msg);
        // Replaces #COLOR# with the main color as an RGB hex string: for an opaque color such as
        // 0xFF2196F3 the format gives ff2196f3, and substring(2) drops the alpha byte to leave
        // #2196f3.
        formatedHtmlMsg = formatedHtmlMsg.replaceAll("#COLOR#", "#" + String.format("%x", ContextCompat.getColor(this, color.mainColor)).substring(2));
        invitationTextView.setText(Html.fromHtml(formatedHtmlMsg));
        this.invitationInput = (EditText) this.findViewById(id.txt_invitation_code);
        this.findViewById(id.invitation_code_view);
        this.invitationError = (TextView)this.findViewById(id.error_profile_invitation);
        this.invitationProgress = (ProgressBar)this.findViewById(id.progress_profile_invitation);
        this.invitationTask = new RegistrationErrorRunnable(this, 1);
        this.invitationInput.addTextChangedListener(new NicknameWatcher(this, 1));
        this.findViewById(id.registerFinish).setOnClickListener(new MyRegistrationClickListener(this, 9));
        this.thirdPartSwitchText = (TextView)this.findViewById(id.thirdPartSwitchToLogin);
        this.thirdPartSwitchText.setOnClickListener(new MyRegistrationClickListener(this, 10));
        // Starts disabled and hidden; updateScrollHint keeps a disabled hint hidden, so this text
        // stays out of view until something enables it.
        this.thirdPartSwitchText.setEnabled(false);
        this.thirdPartSwitchText.setVisibility(View.GONE);
        this.findViewById(id.third_part_root_view).setOnClickListener(new MyRegistrationClickListener(this, 11));
        this.thirdPartUserInput = (EditText)this.findViewById(id.thirdPartLoginInput);
        this.thirdPartPasswordInput = (EditText)this.findViewById(id.thirdParLloginPassword);
        this.thirdPartPasswordInput.setOnEditorActionListener(new RegistrationEditorActionListener(this, 2));
        this.thirdPartLoginButton = (Button)this.findViewById(id.thirdPartLoginSubmit);
        this.thirdPartLoginButton.setOnClickListener(new MyRegistrationClickListener(this, 12));
        this.thirdPartNickInput = (EditText)this.findViewById(id.registerNickThirdPart);
        this.thirdPartNameInput = (EditText)this.findViewById(id.registerNameThirdPart);
        this.thirdPartSubmitButton = (Button)this.findViewById(id.registerSubmitThirdPart);
        this.thirdPartScrollView = (ScrollView)this.findViewById(id.thirdPartRegistrationScrollView);
        this.thirdPartScrollView.getViewTreeObserver().addOnScrollChangedListener(new RegistrationScrollListener(this));
        this.thirdPartNicknameError = (TextView)this.findViewById(id.error_profile_nickname_third_part);
        this.thirdPartNicknameProgress = (ProgressBar)this.findViewById(id.progress_profile_nickname_third_part);
        final ValidationInputFilter thirdPartNicknameValidationInputFilter = new ValidationInputFilter(1);
        // Third-party nicknames are capped at 21 characters, three fewer than normal nicknames.
        this.thirdPartNickInput.setFilters(new InputFilter[]{thirdPartNicknameValidationInputFilter, new InputFilter.LengthFilter(21)});
        this.nickSuffix = this.getString(string.nick_third_part_suffix);
        this.thirdPartNicknameTask = new RegistrationErrorRunnable(this, 3);
        this.thirdPartNicknameWatcher = new NicknameWatcher(this, 2);
        this.thirdPartNickInput.addTextChangedListener(this.thirdPartNicknameWatcher);
        String userName = "";
        // Prefills the name from the current user when settings already hold one; a missing
        // settings or user object is ignored and the field stays empty.
        try {
            userName = this.controller.settings.userInfo.userName;
        } catch (Exception e) {
            // ignore
        }

        if (userName != null) {
            this.thirdPartNameInput.setText(userName);
        }

        this.thirdPartSubmitButton.setOnClickListener(new MyRegistrationClickListener(this, 13));
        TextView thirdPartResetPasswordButton = (TextView)this.findViewById(id.btn_third_part_forgot_ra);
        TextView thirdPartForgotPasswordButton = (TextView)this.findViewById(id.btn_third_part_forgot_pwd);
        TextView tp_view2 = this.findViewById(id.third_part_login_instruction);

        try {
            String instruction = getString(R.string.third_part_login_instruction);
            // An empty instruction hides the view; otherwise the HTML is rendered and
            // LinkMovementMethod makes its links clickable.
            if (instruction.isEmpty()) {
                tp_view2.setVisibility(View.GONE);
            } else {
                tp_view2.setText(Html.fromHtml(instruction));
                tp_view2.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            // ignore
        }

        // Either help link is hidden when the layout gives it no text.
        if (thirdPartForgotPasswordButton.getText().toString().isEmpty()) {
            thirdPartForgotPasswordButton.setVisibility(View.GONE);
        }

        if (thirdPartResetPasswordButton.getText().toString().isEmpty()) {
            thirdPartResetPasswordButton.setVisibility(View.GONE);
        }

        thirdPartForgotPasswordButton.setOnClickListener(new MyRegistrationClickListener(this, 14));
        thirdPartResetPasswordButton.setOnClickListener(new MyRegistrationClickListener(this, 15));
        this.tvUserInput = (EditText)this.findViewById(R.id.loginTvUser);
        this.tvPasswordInput = (EditText)this.findViewById(R.id.loginTvPassword);
        this.tvServerInput = (EditText)this.findViewById(R.id.loginTvServer);
        this.dataEconomySwitch = (SwitchCompat)this.findViewById(R.id.switch_data_economy);
        this.loginTvButton = (Button)this.findViewById(R.id.loginTvSubmit);
        int defaultServerPort = SettingsStore.DEFAULT_SERVER_PORT;
        this.tvUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        final ValidationInputFilter loginTvDeviceNickInputFilter = new ValidationInputFilter(2);
        this.tvServerInput.setFilters(new InputFilter[]{loginTvDeviceNickInputFilter});
        this.tvServerInput.setOnEditorActionListener(new RegistrationEditorActionListener(this, 3));
        // No stored setting means the data economy switch starts off.
        Boolean optimizeForSat = ChatDatabase.instance.getBooleanSetting("optimize_for_sat_key");
        if (optimizeForSat != null) {
            this.dataEconomySwitch.setChecked(optimizeForSat);
        } else {
            this.dataEconomySwitch.setChecked(false);
        }

        String server = ChatDatabase.instance.getStringSetting("sip_server");
        Integer port = ChatDatabase.instance.getIntegerSetting("irm_server_port_key");
        if (server != null) {
            // Shows the stored server as host or host:port; for server "host" and port 5060 the
            // field reads host:5060, and a null or 0 port shows only the host, the same form
            // submitLogin splits back apart.
            this.tvServerInput.setText(String.format("%s%s", server, port != null && port != 0 ? ":" + port : ""));
        }

        this.loginTvButton.setOnClickListener(new MyRegistrationClickListener(this, 16));
        ImageButton addDevice = (ImageButton)this.findViewById(id.multi_login_add);
        addDevice.setOnClickListener(new MyRegistrationClickListener(this, 17));
        LinearLayout parentLayout = (LinearLayout)this.findViewById(id.multi_login_container);
        // Emptied before the rows are added, so the list holds exactly one row per stored account
        // with device credentials.
        parentLayout.removeAllViews();
        Iterator configIterator = UserDatabaseHelper.instance.getAllUserConfigs().iterator();

        while(configIterator.hasNext()) {
            UserConfig config = (UserConfig)configIterator.next();
            if (config.hasDeviceCredentials()) {
                LayoutInflater layoutInflater = this.getLayoutInflater();
                View childLayout = layoutInflater.inflate(R.layout.person_list_row, null);
                TextView nickTextView = (TextView)childLayout.findViewById(R.id.listText);
                TextView userNameTextView = (TextView)childLayout.findViewById(R.id.listSubText);
                // With a user name the row shows it as the title and the device nick below;
                // without one only the device nick is shown.
                if (config.userName != null && !config.userName.isEmpty()) {
                    nickTextView.setText(config.userName);
                    userNameTextView.setText(config.deviceNick);
                    userNameTextView.setVisibility(View.VISIBLE);
                } else {
                    nickTextView.setText(config.deviceNick);
                }

                AppImageView avatarView = (AppImageView)childLayout.findViewById(R.id.listIcon);
                // In read-only mode the avatar is drawn from initials and no thumbnail URL is
                // loaded.
                if (ChatController.instance.settings.isReadOnly()) {
                    avatarView.setInitialsImage(config.deviceNick, config.userName);
                } else {
                    avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(config.deviceNick)));
                }

                // Each row's listener carries its own UserConfig, so a tap acts on that account.
                childLayout.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 9, config));
                parentLayout.addView(childLayout);
            }
        }

        ((TextView)this.findViewById(id.loginSwitchPhoneRegistrationTxt)).setOnClickListener(new MyRegistrationClickListener(this, 18));
        ((TextView)this.findViewById(id.loginSwitchPhoneRegistrationTxt2)).setOnClickListener(new MyRegistrationClickListener(this, 19));
        this.projectInput = (EditText)this.findViewById(R.id.loginProjectInput);
        // Project names pass a validation filter and are capped at 24 characters.
        this.projectInput.setFilters(new InputFilter[]{new ValidationInputFilter(3), new InputFilter.LengthFilter(24)});
        this.projectPassword = (EditText)this.findViewById(R.id.loginProjectPassword);
        this.projectPassword.setOnEditorActionListener(new RegistrationEditorActionListener(this, 4));
        this.loginProjectButton = (Button)this.findViewById(R.id.loginProjectSubmit);
        this.loginProjectButton.setOnClickListener(new MyRegistrationClickListener(this, 20));
    }

    /**
     * The page switch is also where analytics state changes: entering certain pages sets the
     * registration type or the new-user flag that goToMain and page 5 report.
     */
    public final void setViewState(int viewState) {
        // State 0 is not a page; throw null raises a NullPointerException.
        if (viewState == 0) {
            throw null;
        } else {
            // view states start at 1; the animator child index is state - 1
            switch (viewState - 1) {
            // States 1 and 10 mark type 1, states 3, 4 and 11 mark a new user, and states 6, 7 and
            // 8 mark type 2.
            case 0:
            case 9:
                this.selectedType = 1;
                break;
            case 2:
            case 3:
            case 10:
                this.newUser = true;
                break;
            // Entering state 5 logs event 1 once with the type name and new-user flag, then clears
            // the type so a later entry logs nothing until a type is chosen again.
            case 4:
                if (this.selectedType != 0) {
                    AnalyticsTracker analytics = this.controller.getAnalytics();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", com.google.gson.stream.IntEnumHelpers.registrationTypeName(this.selectedType));
                    bundle.putBoolean("newUser", this.newUser);
                    analytics.logEvent(1, bundle);
                }

                this.selectedType = DEFAULT_FLAG;
                break;
            case 5:
            case 6:
            case 7:
                this.selectedType = 2;
                break;
            default:
                break;
            }

            // Saved before the overwrite, so previousViewState always holds the page left behind.
            this.previousViewState = this.viewState;
            this.viewState = viewState;
            ViewAnimator viewAnimator = this.viewAnimator;
            if (viewState == 0) {
                throw null;
            } else {
                viewAnimator.setDisplayedChild(viewState - 1);
            }
        }
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the page by name; onCreate maps the name back with viewStateOf and reopens the
        // same page.
        outState.putString("current_view", com.google.gson.stream.IntEnumHelpers.viewStateName(this.viewState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Unregistering a receiver that is not registered throws, so any failure here is
            // ignored.
            this.unregisterReceiver(this.unregisterReceiverHook);
        } catch (Exception ignored) {
        }

    }

    /**
     * Linear search over the calling codes loaded from the asset; returns the list index, or -1
     * when the code is unknown, which submitPhoneRegistration rejects.
     */
    public final int findCountryIndex(int e164) {
        int idx;
        // Each element is unboxed before the comparison, so codes are compared by value and not by
        // object identity.
        for(idx = 0; idx < this.e164Codes.size(); ++idx) {
            if ((Integer)this.e164Codes.get(idx) == e164) {
                return idx;
            }
        }

        return -1;
    }

    /**
     * Both error helpers take a color resource id and a string resource id, resolve them, and make
     * the error text visible.
     */
    public static void showNicknameError(MyRegistrationActivity activity, int color, int message) {
        activity.nicknameError.setText(activity.getString(message));
        activity.nicknameError.setTextColor(ContextCompat.getColor(activity, color));
        activity.nicknameError.setVisibility(View.VISIBLE);
    }

    public static void showThirdPartNicknameError(MyRegistrationActivity activity, int color, int message) {
        activity.thirdPartNicknameError.setText(activity.getString(message));
        activity.thirdPartNicknameError.setTextColor(ContextCompat.getColor(activity, color));
        activity.thirdPartNicknameError.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the hint only near the end of the scroll: with content bottom 2000 px, height 700 px
     * and density 2, scrollY 1200 leaves 50 dp and hides it, while scrollY 1260 leaves 20 dp and
     * shows it.
     */
    public static void updateScrollHint(MyRegistrationActivity activity, ScrollView scrollView, TextView hintView) {
        if (activity.isActivityGone()) {
            return;
        }

        // A disabled hint is always hidden, whatever the scroll position.
        if (!hintView.isEnabled()) {
            hintView.setVisibility(View.GONE);
        } else {
            float density = activity.getResources().getDisplayMetrics().density;
            // The last child's bottom edge is taken as the full content height.
            int totalHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
            int visibleHeight = scrollView.getHeight();
            // Remaining content below the visible area, converted from pixels to dp.
            float bottomSpace = (float)(totalHeight - (scrollView.getScrollY() + visibleHeight)) / density;
            hintView.setVisibility(View.GONE);
            if (bottomSpace <= 24.0F) {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when the resend timer ends: with no code pending, the confirm button follows the code
     * input again.
     */
    public final void refreshCodeState() {
        this.smsConfirmButton.setEnabled(!this.codeSent && this.smsCodeInput.isEnabled());
    }

    /**
     * Accepts codes of 4 or 5 characters, then posts them to the registration created by the phone
     * step; the id in the path comes from the cloud stream state.
     */
    public final void submitSmsCode() {
        String code = this.smsCodeInput.getText().toString();
        if (code.length() >= 4 && code.length() <= 5) {
            // Input and button stay disabled until onRegisterResult enables them again.
            this.smsCodeInput.setEnabled(false);
            this.smsConfirmButton.setEnabled(false);
            this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            NotificationClient api = (NotificationClient)this.cloudStream.getTarget();
            String registrationId = (String)this.cloudStream.getState();
            // A registration id of abc gives the path /registration/abc/confirm.
            String path = String.format("/registration/%s/confirm", registrationId);
            JSONObject body = new JSONObject();
            try {
                body.put("code", code);
                api.postRequest(path, okhttp3.RequestBody.create(body.toString(), BaseApiClient.jsonMediaType()),
                        NotificationType.NOTIFICATION_REG_CONFIRM, null);
            } catch (JSONException e) {
                // If the body cannot be built, no request is sent, yet the inputs stay disabled
                // and the request dialog stays open.
                e.printStackTrace();
            }
            ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.smsCodeInput.getWindowToken(), DEFAULT_FLAG);
        } else {
            String message = this.getResources().getString(string.dialog_invalid_sms);
            this.showAlert("", message);
        }
    }

    @Override
    public final void onRequestStateChanged(ConnectionProgress cp, boolean timedOut) {
        if (!this.isActivityGone()) {
            if (timedOut) {
                Toast toast = Toast.makeText(this, string.dialog_server_error, Toast.LENGTH_LONG);
                toast.show();
                int viewState = this.viewState;
                View submitBtn;
                if (viewState == 6) {
                    this.projectInput.setEnabled(true);
                    this.projectPassword.setEnabled(true);
                    submitBtn = this.loginProjectButton;
                } else {
                    if (viewState != 7) {
                        return;
                    }

                    this.tvUserInput.setEnabled(true);
                    this.tvPasswordInput.setEnabled(true);
                    this.tvServerInput.setEnabled(true);
                    this.loginTvButton.setEnabled(true);
                    // On page 7 the login button is enabled above, so the data economy switch is
                    // the view enabled last.
                    submitBtn = this.dataEconomySwitch;
                }

                submitBtn.setEnabled(true);
            }

        }
    }

    @Override
    public final void onNetworkError(ApiException error) {
        // Handles the reply to the phone registration request; a null error means the number was
        // accepted.
        this.cancelRequest();
        if (error == null) {
            this.codeSent = true;
            this.setViewState(2);
            // A fresh 60 second timer, so the resend option waits a full minute after each
            // accepted number.
            this.resendTimer = new TickTimer(this, 60000L, 1);
            this.phoneLabel.setText(this.phoneNumber);
            this.resendTimer.start();
        } else {
            // A host lookup failure means no network, so the user gets the network message instead
            // of the server message and returns to page 1.
            if (error.message != null && !error.message.isEmpty()
                    && error.message.toLowerCase().contains("Unable to resolve host".toLowerCase())) {
                if (!this.isActivityGone()) {
                    Toast toast = Toast.makeText(this, string.networkError, Toast.LENGTH_LONG);
                    toast.show();
                }

                this.setViewState(1);
            } else if (error.body == null) {
                if (!this.isActivityGone()) {
                    Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_LONG);
                    toast.show();
                }

                this.setViewState(1);
            } else {
                String body = error.body.toString();
                // Server errors of 500 and above skip body parsing and return to page 1.
                if (error.code >= 500) {
                    if (!this.isActivityGone()) {
                        Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_LONG);
                        toast.show();
                    }

                    this.setViewState(1);
                } else {
                    try {
                        // The body is a JSON array of objects with field, cause and optional value
                        // entries, handled in order, so a later entry can override an earlier one:
                        // for [backoff, phone invalid] the code page opens with a timer and then
                        // page 1 replaces it.
                        JSONArray errors = new JSONArray(body);

                        for(int i = 0; i < errors.length(); ++i) {
                            JSONObject err = errors.getJSONObject(i);
                            // A backoff entry counts as sent: the code page opens and the resend
                            // timer waits value milliseconds, the same unit as the 60000 default.
                            if (err.has("field") && err.getString("field").equalsIgnoreCase("backoff")) {
                                long backoff = err.getLong("value");
                                this.codeSent = true;
                                this.setViewState(2);
                                this.resendTimer = new TickTimer(this, backoff, 1);
                                this.resendTimer.start();
                            } else {
                                String message;
                                // An invalid phone or an opted-out country gets its own alert;
                                // every other non-backoff entry shows the generic server error,
                                // and every non-backoff entry returns to page 1.
                                if (err.has("field") && err.getString("field").equalsIgnoreCase("phone")) {
                                    if (err.has("cause") && err.getString("cause").equalsIgnoreCase("invalid")) {
                                        message = this.getResources().getString(string.dialog_invalid_phone);
                                        this.showAlert("", message);
                                    } else if (err.has("cause") && err.getString("cause").equalsIgnoreCase("opted out")) {
                                        message = this.getResources().getString(string.sms_country_restriction);
                                        this.showAlert("", message);
                                    } else if (!this.isActivityGone()) {
                                        Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } else if (!this.isActivityGone()) {
                                    Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_LONG);
                                    toast.show();
                                }

                                this.setViewState(1);
                            }
                        }

                        // An empty error array gives no reason, so it is treated as a generic
                        // server error.
                        if (errors.length() == 0) {
                            if (!this.isActivityGone()) {
                                Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_LONG);
                                toast.show();
                            }

                            this.setViewState(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.setViewState(1);
                    }
                }
            }
        }

        // Reached on every path, so the phone field and button never stay disabled after a reply.
        this.phoneInput.setEnabled(true);
        this.phoneRegisterButton.setEnabled(true);
    }

    @Override
    public final void onSmsResult(String nick, String name, String pass, ChatMessage config, ApiException error) {
        this.cancelRequest();
        if (error == null) {
            if (nick != null && name != null && pass != null) {
                // The account is stored before the page change, and the terms step runs 500 ms
                // later on the main looper with mode 2.
                String termsVersion = this.saveAccountAndGetTerms(nick, name, pass);
                this.setViewState(9);
                (new Handler(this.getMainLooper())).postDelayed(new AcceptTermsRunnable(this, termsVersion, config, 2), 500L);
            } else if (!this.isActivityGone()) {
                Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            this.showLoginError(error);
        }

        // Re-enabled on every outcome, undoing submitThirdPartLogin.
        this.thirdPartUserInput.setEnabled(true);
        this.thirdPartPasswordInput.setEnabled(true);
        this.thirdPartLoginButton.setEnabled(true);
    }

    @Override
    public final void onCodeRequestResult(String nick, String name, String pass, ApiException error) {
        this.cancelRequest();
        if (error == null) {
            if (nick != null && name != null && pass != null) {
                String termsVersion = this.saveAccountAndGetTerms(nick, name, pass);
                this.controller.settings.userInfo.setGuest(true);
                this.setViewState(9);
                (new Handler(this.getMainLooper())).postDelayed(new ActionRunnable(this, 11, termsVersion), 500L);
            } else if (!this.isActivityGone()) {
                Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            this.showLoginError(error);
        }

    }

    @Override
    public final void onRegisterResult(String nick, String name, String pass, ChatMessage config, ApiException error) {
        this.cancelRequest();
        if (error == null) {
            if (nick != null && name != null && pass != null) {
                String termsVersion = this.saveAccountAndGetTerms(nick, name, pass);
                this.setViewState(9);
                (new Handler(this.getMainLooper())).postDelayed(new AcceptTermsRunnable(this, termsVersion, config, 0), 500L);
            } else if (!this.isActivityGone()) {
                Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            // Any error is shown as a wrong code and logged to analytics as a failed result.
            String message = this.getResources().getString(string.dialog_invalid_code);
            this.showAlert("", message);
            this.controller.getAnalytics().logResult(false);
        }

        // Undoes the disabling done by submitSmsCode on every outcome.
        this.smsCodeInput.setEnabled(true);
        this.smsConfirmButton.setEnabled(true);
    }

    @Override
    public final void onLoginFailed(ChatMessage response, ApiException error) {
        this.cancelRequest();
        if (error != null) {
            // An error whose message is exactly the JSON end-of-input text, from an empty response
            // body, is not treated as a failure and falls through to the success path below.
            if (error.message == null || !error.message.equals("org.json.JSONException: End of input at character 0 of ")) {
                String connectionError;
                if (error.message != null && error.message.contains("UnknownHostException")) {
                    connectionError = this.getString(string.networkError);
                } else {
                    // A server body is handed to handleServerErrors and no alert is shown here; a
                    // body that is not a JSON array is only logged.
                    if (error.body != null) {
                        try {
                            JSONArray array = new JSONArray(error.body.toString());
                            this.handleServerErrors(array);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    connectionError = this.getString(string.unknow_error_103);
                }
                this.showAlert("", connectionError);
                return;
            }
        }

        // Copies device nick, guest flag and user name from the response before continueAfterAuth
        // chooses between the profile page and the main activity.
        this.controller.settings.userInfo.setDeviceNick(response.deviceNick);
        this.controller.settings.userInfo.setGuest(response.guest);
        this.controller.settings.userInfo.setUserName(response.userName, true);
        this.continueAfterAuth();
    }

    @Override
    public final ClientListener createControllerListener() {
        // The returned listener dispatches controller events back to this activity's callbacks.
        return new CallbackDispatcher(this, this, 15);
    }

    @Override
    public final void onLoginResult(String nick, String name, String pass, ChatMessage config, ApiException error) {
        this.cancelRequest();
        if (error == null) {
            if (nick != null && name != null && pass != null) {
                String termsVersion = this.saveAccountAndGetTerms(nick, name, pass);
                this.setViewState(9);
                (new Handler(this.getMainLooper())).postDelayed(new AcceptTermsRunnable(this, termsVersion, config, 1), 500L);
            } else if (!this.isActivityGone()) {
                Toast toast = Toast.makeText(this, string.server_error, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            this.showLoginError(error);
        }

        // Both login pages are re-enabled, since either may have sent the request.
        this.projectInput.setEnabled(true);
        this.projectPassword.setEnabled(true);
        this.loginProjectButton.setEnabled(true);
        this.tvUserInput.setEnabled(true);
        this.tvPasswordInput.setEnabled(true);
        this.tvServerInput.setEnabled(true);
        this.loginTvButton.setEnabled(true);
        this.dataEconomySwitch.setEnabled(true);
    }

    @Override
    public final void onAccountUpdate(String name, String icon, String pass, String config, String displayName, String meetingName, String ignored, ChatMessage extras, ApiException error) {
        this.cancelRequest();
        if (error == null) {
            if (name != null && !name.isEmpty()) {
                this.controller.settings.userInfo.setUserName(name, true);
                this.controller.settings.userInfo.setGuest(extras.guest);
                if (icon != null) {
                    UserConfig.setAvatarId(icon, true);
                }

                if (pass != null) {
                    // The third string is stored as the user's email.
                    this.controller.settings.userInfo.setUserEmail(pass, true);
                }

                if (config != null) {
                    // A leading plus is dropped: +5511987654321 is stored as 5511987654321.
                    int idx = config.startsWith("+") ? 1 : 0;
                    this.controller.settings.userInfo.setPhoneNumber(config.substring(idx));
                }

                this.goToMain();
            } else {
                String loginLink = this.controller.getOwnNick();
                if (loginLink != null && !loginLink.isEmpty()) {
                    // The watcher is removed first so setting the known nick does not start a
                    // nickname check; the field is then locked and focus moves to the name.
                    this.nickInput.removeTextChangedListener(this.nicknameWatcher);
                    this.nickInput.setEnabled(false);
                    this.nickInput.setActivated(false);
                    this.nickInput.setFocusable(false);
                    this.nickInput.setText(loginLink);
                    this.nameInput.requestFocus();
                }

                this.setViewState(3);
            }
        } else {
            try {
                // A missing or unparsable body throws and is caught, after which the retry dialog
                // still shows.
                JSONArray array = new JSONArray(error.body.toString());
                this.handleServerErrors(array);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any open dialog is dismissed first so at most one dialog is held in the dialog
            // field.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }

            AlertDialog.Builder restoreDialogBuilder = new AlertDialog.Builder(this);
            restoreDialogBuilder.setTitle(this.getResources().getString(string.app_name));
            restoreDialogBuilder.setMessage(this.getResources().getString(string.dialog_server_error));
            restoreDialogBuilder.setNegativeButton("Tentar novamente", new RegistrationDialogListener(this, 2));
            if (!this.isActivityGone()) {
                this.dialog = restoreDialogBuilder.show();
            }
        }
    }

    @Override
    public final void onTimeChanged(long timeMillis) {
        // Future dates are refused through runnable 4 and birthDate is left unchanged.
        if (timeMillis > Calendar.getInstance().getTimeInMillis()) {
            this.runOnUiThread(new RegistrationErrorRunnable(this, 4));
        } else {
            this.birthDate = timeMillis;
            // 0 clears the date; any other value is shown in the long date format of the default
            // locale.
            if (timeMillis == 0L) {
                this.birthDateText.setText("");
            } else {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                String dateStr = dateFormat.format(timeMillis);
                this.birthDateText.setText(dateStr);
            }

        }
    }

    /**
     * Validates the calling code and number and then posts them; true sends provider_type call and
     * false sends sms.
     */
    public final void submitPhoneRegistration(boolean sendSms) {
        String ddi = com.google.gson.stream.IntEnumHelpers.trimmedText(this.ddiInput);
        this.phoneNumber = com.google.gson.stream.IntEnumHelpers.trimmedText(this.phoneInput);
        // Removes everything but digits and square brackets, so (11) 98765-4321 becomes
        // 11987654321.
        this.phoneNumber = this.phoneNumber.replaceAll("[^0-9\\[\\]]", "");
        ddi = ddi.replaceAll("[^0-9\\[\\]]", "");
        // Drops one leading zero, 48 being the char code of '0': 055 becomes 55.
        if (ddi.length() > 0 && ddi.charAt(0) == 48) {
            ddi = ddi.substring(1);
        }

        String errMsg;
        // A code of 1 to 3 digits that is missing from the asset list is refused; a code that
        // fails to parse skips this check.
        if (ddi.length() >= 1 && ddi.length() <= 3) {
            try {
                int idx = this.findCountryIndex(Integer.parseInt(ddi));
                if (idx < 0) {
                    errMsg = this.getResources().getString(string.dialog_invalid_phone_ddi);
                    this.showAlert("", errMsg);
                    return;
                }
            } catch (Exception ignored) {
            }

            // One leading zero is dropped from the number as well, 011987654321 becoming
            // 11987654321.
            if (this.phoneNumber.length() > 0 && this.phoneNumber.charAt(0) == 48) {
                this.phoneNumber = this.phoneNumber.substring(1);
            }

            int min = 4;
            int max = 16;

            try {
                int parsedDdi = Integer.parseInt(ddi);
                if (this.countryRules.containsKey(parsedDdi)) {
                    // The country's digit limits replace the 4 to 16 defaults when the code has
                    // rules.
                    min = ((PageState)this.countryRules.get(parsedDdi)).page;
                    max = ((PageState)this.countryRules.get(parsedDdi)).total;
                }
            } catch (Exception e) {
                // ignore
            }

            if (this.phoneNumber.length() >= min && this.phoneNumber.length() <= max) {
                this.phoneRegisterButton.setEnabled(false);
                this.phoneInput.setEnabled(false);
                // With code 55 and number 11987654321 the result is +55 11987654321; the two
                // substrings join without a space, so only the space after the code is added.
                this.phoneNumber = String.format("+%s %s%s", ddi, this.phoneNumber.substring(0, 2), this.phoneNumber.substring(2));
                this.countryCode = Integer.parseInt(ddi);
                ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.phoneInput.getWindowToken(), DEFAULT_FLAG);
                this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                // Logged as event 2 with the same provider type sent to the server; the reply
                // arrives in onNetworkError.
                String messageType = sendSms ? "call" : "sms";
                NotificationClient api = (NotificationClient)this.cloudStream.getTarget();
                JSONObject body = new JSONObject();
                try {
                    body.put("phone", this.phoneNumber);
                    body.put("provider_type", messageType);
                    api.postRequest("/registration",
                            okhttp3.RequestBody.create(body.toString(), BaseApiClient.jsonMediaType()),
                            NotificationType.NOTIFICATION_REG_IDENTIFY, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsTracker analytics = this.controller.getAnalytics();
                Bundle bundle = new Bundle();
                bundle.putString("type", messageType);
                analytics.logEvent(2, bundle);
            } else {
                errMsg = this.getResources().getString(string.dialog_invalid_phone);
                this.showAlert("", errMsg);
            }

        } else {
            errMsg = this.getResources().getString(string.dialog_invalid_phone_ddi);
            this.showAlert("", errMsg);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back does nothing on pages 3, 4, 5, 10 and 11.
        if (this.viewState != 3 && this.viewState != 11 && this.viewState != 4 && this.viewState != 5 && this.viewState != 10) {
            int defaultServerPort = SettingsStore.DEFAULT_SERVER_PORT;
            // From page 7 back goes to the account list only when a stored account with device
            // credentials exists; otherwise it stays.
            if (this.viewState == 7) {
                Iterator iterator = UserDatabaseHelper.instance.getAllUserConfigs().iterator();

                while(iterator.hasNext()) {
                    UserConfig userConfig = (UserConfig)iterator.next();
                    if (userConfig.hasDeviceCredentials()) {
                        this.setViewState(8);
                        break;
                    }
                }
            } else if (this.viewState == 8) {
                // On the account list back asks whether to close the app instead of leaving at
                // once.
                this.dismissDialog();
                AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);

                exitDialogBuilder
                    .setTitle(string.app_name)
                    .setMessage("Deseja encerrar?")
                    .setNegativeButton("Cancelar", new RegistrationDialogListener(this, 1))
                    .setPositiveButton("Sim, encerrar", new RegistrationDialogListener(this, 0));

                this.dialog = exitDialogBuilder.create();
                if (!this.isActivityGone()) {
                    this.dialog.show();
                }
            } else {
                // Every other page returns to the account list page 8.
                this.setViewState(8);
            }
        }

    }

    /**
     * Opens the main activity in a new task that replaces this one, so back cannot return to
     * registration.
     */
    public final void goToMain() {
        int defaultPort = SettingsStore.DEFAULT_SERVER_PORT;

        // Logs event 1 with the registration type and new-user flag when a type was chosen, like
        // entering page 5.
        if (this.selectedType != 0) {
            AnalyticsTracker analytics = this.controller.getAnalytics();
            Bundle bundle = new Bundle();
            bundle.putString("type", com.google.gson.stream.IntEnumHelpers.registrationTypeName(this.selectedType));
            bundle.putBoolean("newUser", this.newUser);
            analytics.logEvent(1, bundle);
        }

        String sipChannel = null;
        // A SIP channel extra is used only when the intent also carries SINGLE_AUTH_EXTRA, and the
        // literal text null counts as no channel.
        if (this.getIntent().hasExtra("SINGLE_AUTH_EXTRA")) {
            sipChannel = this.getIntent().getStringExtra("SIP_CHANNEL");
        }

        if (sipChannel != null && !sipChannel.equalsIgnoreCase("null")) {
            this.controller.setChannel(sipChannel);
        }

        Intent mIntent = new Intent(this, MyMainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        this.finish();
    }

    /**
     * When a meeting is already ready, the activity moves on at once; otherwise, without accepted
     * terms, the terms screen opens over it. The saved view state and intent extras are still
     * processed afterwards.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.controller.isMeetingReady()) {
            this.continueAfterAuth();
        } else if (ChatDatabase.instance.getStringSetting("accepted_terms_version") == null) {
            // terms never accepted on this phone: the terms screen first (declining, 999, ends the
            // app); the revision agreed there goes with the account that signs up
            this.startActivityForResult(new Intent(this, MyAcceptTerms.class), 3);
        }

        com.google.firebase.crashlytics.internal.persistence.SendQueue.getInstance();

        // A restored state reopens the saved page, after the terms or auth checks above have run.
        if (savedInstanceState != null) {
            this.setViewState(com.google.gson.stream.IntEnumHelpers.viewStateOf(savedInstanceState.getString("current_view")));
        }

        this.handleIntentExtras(this.getIntent());
    }

    /**
     * Stores the credentials and reloads analytics before choosing the next screen: a guest
     * session goes to profile page 3, any other to the main activity.
     */
    public final void continueAfterAuth() {
        this.controller.updateStoredCredentials();
        // the analytics start again with the key and user of who logged in
        this.controller.analytics.reload(true);
        if (this.controller.isGuestSession()) {
            this.setViewState(3);
        } else {
            int port = SettingsStore.DEFAULT_SERVER_PORT;
            this.goToMain();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntentExtras(intent);
    }

    /**
     * Only login_type iptv acts: with both nick and password present it fills the project login
     * fields and submits them, so projectInput and projectPassword must already be bound.
     */
    public final void handleIntentExtras(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String type = bundle.getString("login_type");
                if (type == null) {
                    return;
                }

                if (type.equals("iptv")) {
                    String nick = bundle.getString("nick");
                    String pass = bundle.getString("password");
                    if (nick != null && pass != null) {
                        this.projectInput.setText(bundle.getString("nick"));
                        this.projectPassword.setText(bundle.getString("password"));
                        this.submitProjectLogin();
                    }
                }

            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        int defaultPort = SettingsStore.DEFAULT_SERVER_PORT;
        Handler pendingHandler = new Handler(this.getMainLooper());
        // Each resume posts runnable 2 after 300 ms on the main looper.
        pendingHandler.postDelayed(new RegistrationErrorRunnable(this, 2), 300L);
    }

    /**
     * Server login needs a user, password and server of at least 3 characters each, checked in
     * that order with one alert for the first to fail.
     */
    public final void submitLogin() {
        String user = com.google.gson.stream.IntEnumHelpers.trimmedText(this.tvUserInput);
        String pwd = this.tvPasswordInput.getText().toString();
        String server = com.google.gson.stream.IntEnumHelpers.trimmedText(this.tvServerInput);
        if (user.length() < 3) {
            String errMsg = this.getResources().getString(string.dialog_nick_short);
            this.showAlert("", errMsg);
        } else if (pwd.length() < 3) {
            String errMsg = this.getResources().getString(string.dialog_password_short);
            this.showAlert("", errMsg);
        } else if (server.length() < 3) {
            String errMsg = this.getResources().getString(string.dialog_server_short);
            this.showAlert("", errMsg);
        } else {
            this.tvUserInput.setEnabled(false);
            this.tvPasswordInput.setEnabled(false);
            this.tvServerInput.setEnabled(false);
            this.loginTvButton.setEnabled(false);
            this.dataEconomySwitch.setEnabled(false);
            // host:8080 gives address host and port 8080; text without a colon gives port 0, which
            // settings and the server field treat as no port.
            String[] split = server.split(":");
            String mServerAddress = split[0];
            int port = 0;
            if (split.length > 1) {
                try {
                    port = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    // A port that is not a number undoes the disabling above and shows the
                    // short-server alert, without saving or sending anything.
                    this.tvUserInput.setEnabled(true);
                    this.tvPasswordInput.setEnabled(true);
                    this.tvServerInput.setEnabled(true);
                    this.loginTvButton.setEnabled(true);
                    this.dataEconomySwitch.setEnabled(true);
                    this.showAlert("", this.getResources().getString(string.dialog_server_short));
                    return;
                }
            }

            // The server is saved before the request so that the request goes to it.
            this.controller.saveServer(mServerAddress, port);
            this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            NotificationClient api = (NotificationClient)this.cloudStream.getTarget();
            api.activateRegistration(user, pwd, null, null);
            InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
            // The keyboard is hidden using the project input's window token, which belongs to the
            // same window.
            imm.hideSoftInputFromWindow(this.projectInput.getWindowToken(), 0);
        }
    }

    /**
     * Same flow as submitLogin without the server part; onLoginResult or a timeout in
     * onRequestStateChanged enables the inputs again.
     */
    public final void submitProjectLogin() {
        String user = com.google.gson.stream.IntEnumHelpers.trimmedText(this.projectInput);
        String pwd = this.projectPassword.getText().toString();
        if (user.length() < 3) {
            String errMsg = this.getResources().getString(string.dialog_nick_short);
            this.showAlert("", errMsg);
        } else if (pwd.length() < 3) {
            String errMsg = this.getResources().getString(string.dialog_password_short);
            this.showAlert("", errMsg);
        } else {
            this.projectInput.setEnabled(false);
            this.projectPassword.setEnabled(false);
            this.loginProjectButton.setEnabled(false);
            this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            NotificationClient api = (NotificationClient)this.cloudStream.getTarget();
            api.activateRegistration(user, pwd, null, null);
            InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
            imm.hideSoftInputFromWindow(this.projectInput.getWindowToken(), 0);
        }
    }

    /**
     * Third-party login needs only non-empty user and password; the pair is posted to
     * /registration/ followed by the realm from settings, and onSmsResult re-enables the inputs.
     */
    public final void submitThirdPartLogin() {
        String mUserName = com.google.gson.stream.IntEnumHelpers.trimmedText(this.thirdPartUserInput);
        String mPassword = this.thirdPartPasswordInput.getText().toString();
        String errMsg;
        if (mUserName.length() < 1) {
            errMsg = this.getResources().getString(string.dialog_invalid_third_part_user);
            this.showAlert("", errMsg);
        } else if (mPassword.length() < 1) {
            errMsg = this.getResources().getString(string.dialog_password_short);
            this.showAlert("", errMsg);
        } else {
            this.thirdPartUserInput.setEnabled(false);
            this.thirdPartPasswordInput.setEnabled(false);
            this.thirdPartLoginButton.setEnabled(false);
            this.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            String realm = this.controller.settings.getRealmOrAppName();
            NotificationClient api = (NotificationClient)this.cloudStream.getTarget();
            String path = "/registration/" + realm;
            JSONObject body = new JSONObject();
            try {
                body.put("id", mUserName);
                body.put("password", mPassword);
                body.toString();
                api.postRequest(path, okhttp3.RequestBody.create(body.toString(), BaseApiClient.jsonMediaType()),
                        NotificationType.NOTIFICATION_REGISTRATION_THIRD_PART, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.projectInput.getWindowToken(), DEFAULT_FLAG);
        }
    }

    /**
     * Processes each error entry that has both field and cause; entries missing either are
     * skipped.
     */
    public final void handleServerErrors(JSONArray errors) {
        try {
            for(int i = 0; i < errors.length(); ++i) {
                JSONObject err = errors.getJSONObject(i);
                if (err.has("field") && err.has("cause")) {
                    // device_id not found, or the cause wrong credentials on any field, wipes the
                    // stored user, restarts the main activity and stops processing the remaining
                    // entries.
                    if (err.getString("field").equalsIgnoreCase("device_id") && err.getString("cause").equalsIgnoreCase("not found")) {
                        this.controller.settings.userInfo.reset();
                        this.controller.startMainActivity(this, null);
                        this.finish();
                        return;
                    }

                    if (err.getString("cause").equals("wrong credentials")) {
                        this.controller.settings.userInfo.reset();
                        this.controller.startMainActivity(this, null);
                        this.finish();
                        return;
                    }

                    // Nick errors pick a runnable for duplicate or invalid and an alert for any
                    // other cause; these checks are case-sensitive, unlike the device_id check
                    // above.
                    if (err.getString("field").equals("nick")) {
                        if (err.getString("cause").equals("duplicate")) {
                            this.runOnUiThread(new RegistrationErrorRunnable(this, 5));
                        } else if (err.getString("cause").equals("invalid")) {
                            this.runOnUiThread(new RegistrationErrorRunnable(this, 6));
                        } else {
                            String message = this.getString(string.unknow_error_101);
                            this.showAlert("", message);
                        }
                    }

                    if (err.getString("field").equals("token") && err.getString("cause").equals("expired")) {
                        this.runOnUiThread(new RegistrationErrorRunnable(this, 7));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the entries runs runnable 8 on the UI thread.
            e.printStackTrace();
            this.runOnUiThread(new RegistrationErrorRunnable(this, 8));
        }

    }

    /**
     * The accepted terms version is read before the database is replaced, because the database is
     * re-initialized below; the result can be null when no terms were accepted.
     */
    public final String saveAccountAndGetTerms(String nick, String name, String pass) {
        String termsVersion = ChatDatabase.instance.getStringSetting("accepted_terms_version");
        // The new account becomes the current user and is marked active before the database is
        // rebuilt.
        UserConfig userConfig = new UserConfig(nick, pass, name, "", "", false, true);
        this.controller.settings.userInfo = userConfig;
        userConfig.setActive(true, true);
        if (ChatDatabase.instance != null) {
            // Clearing the instance before initialize makes the call build a fresh database for
            // the new account.
            ChatDatabase.instance = null;
        }
        ChatDatabase.initialize(ChatController.instance.application);
        return termsVersion;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of request 1: a code of 0 changes nothing; otherwise the calling code and country
        // name are filled in.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int ddi = data.getIntExtra("code", 0);
            String countryName = data.getStringExtra("name");
            data.getStringExtra("iso");
            if (ddi == 0) {
                return;
            }

            // The watcher is detached while the code is set, so the change from the picker does
            // not trigger it.
            this.ddiInput.removeTextChangedListener(this.phoneTextWatcher);
            this.ddiInput.setText(String.valueOf(ddi));
            this.ddiInput.addTextChangedListener(this.phoneTextWatcher);
            this.countrySelectorInput.setText(countryName);
        } else if (requestCode == 2) {
            // Request 2 continues after auth whatever its result code is.
            this.continueAfterAuth();
        } else if (requestCode == 3) {
            // Request 3 is the terms screen: OK with stored credentials opens the main activity,
            // 999 ends the process, and otherwise a ready meeting continues after auth.
            if (resultCode == RESULT_OK && this.controller.settings.userInfo != null && this.controller.settings.userInfo.hasDeviceCredentials()) {
                this.goToMain();
            } else if (resultCode == 999) {
                this.finish();
                System.exit(0);
            } else if (this.controller.isMeetingReady()) {
                this.continueAfterAuth();
            }
        }
    }

    /**
     * The switch state is saved first and the last location time reset to 0; turning sharing on
     * with location services off asks to enable them, and turning it off posts SET_LOCATION with
     * 0, 0 coordinates on the event bus.
     */
    public static void toggleLocation(MyRegistrationActivity activity) {
        boolean sharingLocation = activity.locationSwitch.isChecked();
        activity.controller.settings.lastLocationTime = 0L;
        activity.controller.settings.userInfo.setSharingLocation(sharingLocation, true);
        if (sharingLocation) {
            if (!activity.controller.isLocationEnabled()) {
                try {
                    AlertDialog.Builder dialoge = new AlertDialog.Builder(activity);
                    dialoge.setTitle(R.string.app_name)
                        .setMessage("Localização desabilitada, deseja habilitar?")
                        .setPositiveButton("Ok", new RegistrationDialogListener(activity, 5))
                        .setNegativeButton("Cancelar", new RegistrationDialogListener(activity, 4));

                    activity.dialog = dialoge.create();
                    if (!activity.isActivityGone()) {
                        activity.dialog.show();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Bundle b = new Bundle();
            b.putDouble("EXTRA_LONGITUDE", 0.0);
            b.putDouble("EXTRA_LATITUDE", 0.0);
            EventBus.post("SET_LOCATION", b);
        }
    }

}
