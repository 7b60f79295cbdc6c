/*
 * Drives a multi-realm login screen inside one ViewAnimator. showView switches panels by a 1-based
 * view number and remembers the panel it left in lastView; onSaveInstanceState and onCreate carry
 * both numbers, plus the fetched realm config, across recreation. Each submit method validates its
 * fields, opens a progress dialog through startRequest and hands the request to the
 * NotificationClient. Results come back through the overridden callbacks, many of which call
 * cancelRequest first. A successful login stores the account through saveAccountAndGetTerms, and
 * finishLoginSetup writes the pending realm into settings and request headers before
 * goToMainActivity replaces the task with MyMainActivity.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import text.TextConcat;
import tv.ip.box.R;
import tv.ip.data.room.dao.CategoryDao;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.my.model.RealmInfo;
import tv.ip.my.model.Provider;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.BaseAuthActivity;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.NotificationType;

public class BoxMultiRealmRegistrationActivity extends BaseAuthActivity {

    /**
     * Zero means no panel. Real view numbers start at 1 because showView maps view n to child n -
     * 1, and onSaveInstanceState skips saving a zero.
     */
    public static final int NO_VIEW = 0;

    public ViewAnimator viewAnimator;
    /**
     * Panel left by the latest showView call, or 0 if none. onRecoverPasswordFailed returns to it,
     * and onSaveInstanceState persists it by name.
     */
    public int lastView;
    /**
     * Panel now shown. Callbacks such as onRequestStateChanged and onBackPressed branch on it; for
     * example, 4 and 5 decide which form gets re-enabled.
     */
    public int currentView;

    public EditText txtNick;
    public EditText txtPassword;
    public Button btnRegisterSubmit;
    public EditText txtNickThirdPart;
    public EditText txtNameThirdPart;
    public Button btnNickThirdPartSubmit;

    public TextView txtNickError;
    public ProgressBar pgbNick;
    public androidx.appcompat.widget.InputTextWatcher nickTextWatcher;
    /**
     * Starts empty and is filled from a string resource in initViews.
     */
    public String nickSuffix = "";

    public EditText txtRealm;
    public EditText txtLoginRecoverPwdNick;

    public EditText txtTvUser;
    public EditText txtTvPassword;
    public EditText txtTvServer;
    public SwitchCompat switchTvOptimizeForSat;
    public Button btnTvRegisterSubmit;
    public Button btnChangeRealmMultiRealm;

    /**
     * Moves currentView into lastView, then shows panel view. For example, showView(3) while on
     * panel 1 leaves lastView 1 and currentView 3, and displays child index 2.
     */
    public final void showView(int view) {
        int previousView = lastView;
        // When the previously remembered panel passes this check, the recover-password nick field
        // is emptied before lastView is overwritten.
        if (previousView != 0 && androidx.compose.ui.node.IntEnum.ordinal(previousView) == 6) {
            txtLoginRecoverPwdNick.setText(null);
        }

        // The view being left becomes lastView so onRecoverPasswordFailed can return to it. Callers
        // that set lastView themselves must do it after this call.
        lastView = currentView;
        currentView = view;

        // ViewAnimator children are 0-based while view numbers are 1-based, hence the minus one.
        viewAnimator.setDisplayedChild(view - 1);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to the running activity are parsed the same way as the launching
        // intent in onCreate, so an iptv login extra can also arrive after the screen exists.
        handleLoginIntent(intent);
    }

    /**
     * Fills in and submits a login carried in intent extras. It acts only for login_type "iptv"
     * with both nick and password present; any missing piece returns silently. Without a realm the
     * credentials go straight to submitLoginForm. With one, realmFromIntent is set and the realm
     * config is fetched first.
     */
    public final void handleLoginIntent(Intent intent) {
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        String loginType = extras.getString("login_type");
        if (loginType == null)
            return;

        if (loginType.equals("iptv")) {
            String loginNick = extras.getString("nick");
            String loginPass = extras.getString("password");
            String loginRealm = extras.getString("realm");

            if (loginNick == null || loginPass == null) {
                return;
            }

            this.txtNick.setText(loginNick);
            this.txtPassword.setText(loginPass);

            if (loginRealm == null) {
                submitLoginForm();
            } else {
                this.realmFromIntent = true;
                this.txtRealm.setText(loginRealm);
                this.requestRealmConfig();
            }
        }
    }

    @Override
    public final void onRequestStateChanged(ConnectionProgress progress, boolean error) {
        // Returns before any Toast or view change once isActivityGone reports true.
        if (isActivityGone()) return;

        // Only error transitions matter here; progress updates without an error are ignored.
        if (!error) return;

        Toast.makeText(this, R.string.dialog_server_error, Toast.LENGTH_LONG).show();
        // Re-enables the form that the matching submit disabled: view 4 is the nick/password form
        // from submitLoginForm, and view 5 is the TV form from submitTvLogin. Other panels have
        // nothing to re-enable.
        if (currentView == 4) {
            this.txtNick.setEnabled(true);
            this.txtPassword.setEnabled(true);
            this.btnRegisterSubmit.setEnabled(true);
        } else if (currentView == 5) {
            this.txtTvUser.setEnabled(true);
            this.txtTvPassword.setEnabled(true);
            this.txtTvServer.setEnabled(true);
            this.btnTvRegisterSubmit.setEnabled(true);
            this.switchTvOptimizeForSat.setEnabled(true);
        }
    }

    @Override
    public final void onRegisterResult(String name, String avatarId, String email, ChatMessage response, ApiException error) {

    }

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 1);
    }

    /**
     * Routes login errors. Unknown-host failures show the network-error string. An error with a
     * body is parsed as a JSON array of field/cause objects by handleJsonErrors. Anything else
     * shows the generic 103 message, and a body that fails to parse also falls back to the 103
     * alert.
     */
    @Override
    public final void onLoginFailed(ChatMessage response, ApiException error) {
        // Closes the progress dialog opened by the submit before any branch runs, so no exit path
        // below leaves it showing.
        cancelRequest();

        // A null error, or an error whose message is the org.json message for an empty input,
        // counts as success. The response's device nick, guest flag and user name are stored, and
        // setup continues.
        if (error == null || (error.message != null && error.message.equals("org.json.JSONException: End of input at character 0 of "))) {
            controller.settings.userInfo.setDeviceNick(response.deviceNick);
            controller.settings.userInfo.setGuest(response.guest);
            controller.settings.userInfo.setUserName(response.userName, true);

            finishLoginSetup();

            return;
        }

        int errorMessageResId;
        if (error.message != null && error.message.contains("UnknownHostException")) {
            errorMessageResId = R.string.networkError;
        } else if (error.body != null) {
            try {
                JSONArray errors = new JSONArray(error.body.toString());
                handleJsonErrors(errors);
            } catch (Exception e) {
                e.printStackTrace();
                showAlert("", getString(R.string.unknow_error_103));
            }
            // Returning here lets handleJsonErrors alone decide the feedback, so the generic alert
            // below is skipped.
            return;
        } else {
            errorMessageResId = R.string.unknow_error_103;
        }

        showAlert("", getString(errorMessageResId));
    }

    @Override
    public final void onNetworkError(ApiException error) {

    }

    @Override
    public final void onRefresh() {

    }

    /**
     * Handles the account data returned after login. An empty userName sends the user to panel 3,
     * with the saved nick filled in and locked. Otherwise the name and guest flag, plus any
     * avatar, email and phone that are present, are stored and the main screen opens. Errors are
     * passed to handleJsonErrors, and then a retry dialog is shown.
     */
    @Override
    public final void onAccountUpdate(String userName, String avatarId, String userEmail, String phoneNumber, String callerName, String callerEmail, String callerPhoneNumber, ChatMessage response, ApiException error) {
        cancelRequest();

        if (error == null) {
            if (userName == null || userName.isEmpty()) {
                String nick = controller.getSavedNick();
                if (nick != null && !nick.isEmpty()) {
                    // The watcher is removed before setText so filling in the saved nick does not
                    // fire nickTextWatcher. The field is then disabled and made unfocusable so the
                    // nick cannot be edited.
                    this.txtNickThirdPart.removeTextChangedListener(nickTextWatcher);
                    this.txtNickThirdPart.setEnabled(false);
                    this.txtNickThirdPart.setActivated(false);
                    this.txtNickThirdPart.setFocusable(false);
                    this.txtNickThirdPart.setText(nick);

                    // Move foco para Nome
                    this.txtNameThirdPart.requestFocus();
                }

                showView(3);

                return;
            }

            controller.settings.userInfo.setUserName(userName, true);
            controller.settings.userInfo.setGuest(response.guest);
            if (avatarId != null) {
                controller.settings.userInfo.setAvatarId(avatarId, true);
            }
            if (userEmail != null) {
                controller.settings.userInfo.setUserEmail(userEmail, true);
            }
            if (phoneNumber != null) {
                // A leading plus is stripped, so "+123" is stored as "123".
                if (phoneNumber.startsWith("+")) {
                    phoneNumber = phoneNumber.substring(1);
                }
                controller.settings.userInfo.setPhoneNumber(phoneNumber);
            }

            goToMainActivity();
        } else {
            try {
                // Any exception while parsing the body is only logged, and the retry dialog below
                // still appears.
                JSONArray errors = new JSONArray(error.body.toString());
                handleJsonErrors(errors);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any earlier dialog is dismissed so currentDialog holds one dialog at a time.
            Dialog dialog = currentDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            final Resources res = getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(res.getString(R.string.app_name));
            builder.setMessage(res.getString(R.string.dialog_server_error));
            builder.setNegativeButton("Tentar novamente", new RealmDialogListener(this, 1));
            // When the activity is gone nothing is shown, and currentDialog keeps the dialog that
            // was just dismissed.
            if (!isActivityGone()) currentDialog = builder.show();
        }
    }

    @Override
    public final void onRecoverPasswordFailed(ChatMessage response, ApiException error) {
        // After the base handling, a failure with no error or with code 404 returns to the panel
        // remembered in lastView. showView then records the recovery panel as the new lastView.
        super.onRecoverPasswordFailed(response, error);

        int previousView = lastView;
        if (previousView != 0 && (error == null || error.code == 404)) {
            showView(previousView);
        }
    }

    /**
     * Opens MyMainActivity as the root of a fresh task and finishes this activity. A channel is
     * preselected only when the launching intent has SINGLE_AUTH_EXTRA and a SIP_CHANNEL that is
     * neither null nor the text "null" in any letter case.
     */
    public final void goToMainActivity() {
        String channelToOpen = null;
        String channelName = null;
        if (getIntent().hasExtra("SINGLE_AUTH_EXTRA")) {
            channelName = getIntent().getStringExtra("SIP_CHANNEL");
        }
        if (channelName != null && !channelName.equalsIgnoreCase("null")) {
            channelToOpen = channelName;
        }
        if (channelToOpen != null) {
            controller.setChannel(channelToOpen);
        }

        Intent intent = new Intent(BoxMultiRealmRegistrationActivity.this, MyMainActivity.class);

        // NEW_TASK together with CLEAR_TASK removes this login screen and everything else in the
        // task, so pressing back on the main screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Click-handler signature taking the clicked View; it returns to panel 1.
     */
    public void goToRealmSelect(View view) {
        showView(1);
    }

    /**
     * Request code 2 always continues the login setup. For request code 3, RESULT_OK goes to the
     * main screen, result 999 finishes and ends the process, and any other result reruns setup
     * only while the controller still needs it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            finishLoginSetup();
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                goToMainActivity();
            } else if (resultCode == 999) {
                finish();
                System.exit(0);
            } else if (controller.needsLoginSetup()) {
                finishLoginSetup();
            }
        }
    }

    /**
     * On panel 5, back leads only to panel 6, and only if some stored user has device credentials;
     * otherwise the press is swallowed. On every other panel an exit confirmation is shown
     * instead, and super is never called.
     */
    @Override
    public final void onBackPressed() {
        // Na tela de TV, voltar só leva à seleção de múltiplos logins, se houver algum
        if (currentView == 5) {
            for (UserConfig userCfg : UserDatabaseHelper.instance.getAllUserConfigs()) {
                if (userCfg.hasDeviceCredentials()) {
                    showView(6);
                    return;
                }
            }
            return;
        }

        // Any open dialog is dismissed before currentDialog is replaced by the exit
        // confirmation.
        dismissDialog();
        final Resources res = getResources();
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(res.getString(R.string.app_name))
                .setMessage("Deseja encerrar?")
                .setNegativeButton("Cancelar", new RealmDialogListener(this, 2))
                .setPositiveButton("Sim, encerrar", new RealmDialogListener(this, 0))
                .create();
        if (!isActivityGone()) currentDialog.show();
    }

    public View separatorSignInView;
    public View iptvSignInView;
    public View googleSignInView;
    public TextView usernameSignInName;
    public TextView btnGoToUsernameLogin;
    public ImageView iptvLogo;
    public ImageView usernameLogo;
    public ImageView loadingLogo;
    public ImageView recoverPwdLogo;
    public EditText iptvUsernameInput, iptvPasswordInput;
    public Button iptvLoginButton;
    public ImageView tvLogo;
    public ImageView tvMultiLogo;
    public TextView nickSuffixText;

    /**
     * Rebuilds realmInfo from the saved bundle before super.onCreate. The saved panel names are
     * applied only after super.onCreate, because showView needs viewAnimator to be set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("realmInfo")) {

                Bundle bundle = savedInstanceState.getBundle("realmInfo");

                if (bundle != null) {
                    // RealmInfo fields hold the realm config under other names: id is the code, url
                    // the logo URL, group the webview URL, idSuffix the nick suffix, description
                    // the Google client id, enabled create_on_signin, imageData the encoded logo,
                    // sourceNames allowed_signin and tags signin_domain.
                    RealmInfo channel = new RealmInfo();
                    channel.id = bundle.getString("code");
                    channel.name = bundle.getString("canonical_name");
                    channel.url = bundle.getString("logo_url");
                    channel.group = bundle.getString("webview_url");
                    channel.idSuffix = bundle.getString("nick_suffix");
                    channel.description = bundle.getString("google_client_id");
                    channel.enabled = bundle.getBoolean("create_on_signin");
                    channel.imageData = bundle.getString("encoded_logo");
                    channel.sourceNames = bundle.getStringArrayList("allowed_signin");
                    channel.tags = bundle.getStringArrayList("signin_domain");

                    realmInfo = channel;
                }
            }

        }

        super.onCreate(savedInstanceState);

        // If the controller still needs login setup, finishLoginSetup runs right away. It may open
        // the main screen or panel 3 before the saved state below is applied.
        if (controller.needsLoginSetup()) {
            finishLoginSetup();
        }

        if (savedInstanceState != null) {
            String textView = savedInstanceState.getString("current_view");
            if (textView != null) {
                // Panels are saved by name and turned back into numbers here. showView also moves
                // the current panel into lastView, and the next block then overwrites it with the
                // saved value.
                showView(com.google.gson.stream.IntEnumHelpers.registrationViewOf(textView));
            }

            String lastView = savedInstanceState.getString("last_view");
            if (lastView != null) {
                this.lastView = com.google.gson.stream.IntEnumHelpers.registrationViewOf(lastView);
            }
        }

        // The launching intent is handled last, so an auto-login runs after the restored panels
        // are in place.
        handleLoginIntent(getIntent());
    }

    /**
     * Saves both panels by name, skipping 0, and copies realmInfo into a nested bundle under the
     * same keys onCreate reads. A key renamed on only one side would lose that field on
     * recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        if (currentView != 0) {
            savedInstanceState.putString("current_view", com.google.gson.stream.IntEnumHelpers.registrationViewName(currentView));
        }
        if (lastView != 0) {
            savedInstanceState.putString("last_view", com.google.gson.stream.IntEnumHelpers.registrationViewName(lastView));
        }

        if (realmInfo != null) {

            Bundle bundle = new Bundle();
            bundle.putString("code", realmInfo.id);
            bundle.putString("canonical_name", realmInfo.name);
            bundle.putString("logo_url", realmInfo.url);
            bundle.putString("webview_url", realmInfo.group);
            bundle.putString("nick_suffix", realmInfo.idSuffix);
            bundle.putString("google_client_id", realmInfo.description);
            bundle.putBoolean("create_on_signin", realmInfo.enabled);
            bundle.putString("encoded_logo", realmInfo.imageData);
            bundle.putStringArrayList("allowed_signin", realmInfo.sourceNames);
            bundle.putStringArrayList("signin_domain", realmInfo.tags);

            savedInstanceState.putBundle("realmInfo", bundle);
        }

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * This screen attaches its click listeners in initViews, next to the views they belong to, so
     * there is nothing left to attach here.
     */
    @Override
    public final void initListeners() {
    }

    /**
     * Builds every panel at once. It inflates the layout and picks the first panel: 6 if any
     * stored user has device credentials, else 1. It then wires the realm, IPTV, registration,
     * username, recovery and TV forms, fills the multi-login list, and finally applies realmInfo
     * through updateRealmViews.
     */
    @Override
    public final void initViews() {
        controllerListener = createControllerListener();

        setContentView(R.layout.custom_activity_registration);

        viewAnimator = findViewById(R.id.loginViewAnimator);

        boolean needsUpdateUser = false;
        // Same check as onBackPressed: a single stored user with device credentials is enough to
        // open the multi-login panel.
        for (UserConfig userCfg : UserDatabaseHelper.instance.getAllUserConfigs()) {
            if (userCfg.hasDeviceCredentials()) {
                needsUpdateUser = true;
                break;
            }
        }
        if (needsUpdateUser) {
            showView(6);
        } else {
            showView(1);
        }

        final Button btnSelect = findViewById(R.id.btn_realm_select);
        txtRealm = findViewById(R.id.txt_realm);
        txtRealm.setOnEditorActionListener(new EditorActionListener(this, 2));
        txtRealm.setText(controller.settings.getRealmOrAppName());
        btnSelect.setOnClickListener(new RegistrationClickListener(this, 9));

        iptvSignInView = findViewById(R.id.iptv_sign_in_view);
        googleSignInView = findViewById(R.id.google_sign_in_view);
        separatorSignInView = findViewById(R.id.separator_sign_in_view);

        // All sign-in options start hidden. Only updateRealmViews reveals any of them, and only
        // when a realm is known.
        iptvSignInView.setVisibility(View.GONE);
        googleSignInView.setVisibility(View.GONE);
        separatorSignInView.setVisibility(View.GONE);

        final View goToLoginUsernameView = findViewById(R.id.go_to_login_username_login);
        goToLoginUsernameView.setOnClickListener(new RegistrationClickListener(this, 10));

        btnGoToUsernameLogin = findViewById(R.id.btn_go_to_login_username_login);
        btnGoToUsernameLogin.setOnClickListener(new RegistrationClickListener(this, 11));
        btnGoToUsernameLogin.setVisibility(View.GONE);

        iptvLogo = findViewById(R.id.img_main_logo_iptv_login);
        usernameLogo = findViewById(R.id.img_main_logo_username_login);
        loadingLogo = findViewById(R.id.img_main_logo_loading);
        recoverPwdLogo = findViewById(R.id.img_main_logo_recover_pwd);

        final TextView iptvSignInDescription = findViewById(R.id.txt_iptv_sign_in_description);
        usernameSignInName = findViewById(R.id.txt_username_sign_in_name);

        if (realmInfo != null) {
            if (realmInfo.name != null && !realmInfo.name.isEmpty()) {
                usernameSignInName.setText(realmInfo.name);
                usernameSignInName.setVisibility(View.VISIBLE);
            } else {
                usernameSignInName.setVisibility(View.GONE);
            }
        }

        iptvUsernameInput = findViewById(R.id.iptv_username_input);
        iptvPasswordInput = findViewById(R.id.iptv_password_input);

        iptvLoginButton = findViewById(R.id.iptv_login_btn);

        iptvPasswordInput.setOnEditorActionListener(new EditorActionListener(this, 3));
        iptvLoginButton.setOnClickListener(new RegistrationClickListener(this, 12));

        // Recuperar Senha
        final TextView btnUsernameLoginForgotPwd = findViewById(R.id.btn_username_login_forgot_pwd);
        btnUsernameLoginForgotPwd.setVisibility(View.GONE);
        btnUsernameLoginForgotPwd.setOnClickListener(new RegistrationClickListener(this, 0));

        nickSuffixText = findViewById(R.id.txt_nick_suffix);

        if (realmInfo != null && realmInfo.getProviders().contains(Provider.IPTV)) {
            nickSuffixText.setText(realmInfo.getSuffix());
        }

        // Form para cadastro de usuário
        txtNickThirdPart = findViewById(R.id.registerNickThirdPart);
        txtNameThirdPart = findViewById(R.id.registerNameThirdPart);
        btnNickThirdPartSubmit = findViewById(R.id.registerSubmitThirdPart);
        txtNickError = findViewById(R.id.error_profile_nickname_third_part);
        pgbNick = findViewById(R.id.progress_profile_nickname_third_part);

        // Filtro de entradas
        txtNickThirdPart.setFilters(new InputFilter[]{new CharsetInputFilter(0), new InputFilter.LengthFilter(21)});

        // Sufixo para o Nome com Parceiro
        nickSuffix = getString(R.string.nick_third_part_suffix);

        nickErrorRunnable = new MultiRealmRegistrationRunnable(this, 0);

        // Listener de modificação do apelido do usuário
        nickTextWatcher = new androidx.appcompat.widget.InputTextWatcher(2, this);
        txtNickThirdPart.addTextChangedListener(nickTextWatcher);

        // Any exception while reading the saved name leaves it empty, and a null name leaves the
        // field untouched.
        String userName = "";
        try {
            userName = controller.settings.userInfo.userName;
        } catch (Exception ignored) {
        }

        if (userName != null) {
            txtNameThirdPart.setText(userName);
        }
        btnNickThirdPartSubmit.setOnClickListener(new RegistrationClickListener(this, 1));

        TextView lblLogin = findViewById(R.id.nick_label);
        lblLogin.setText(R.string.iptv_user);

        // "Esqueci minha senha"
        TextView forgotMyPasswordView = findViewById(R.id.loginSwitchPhoneRegistrationTxt);
        // "Voltar"
        TextView backToLoginViewView = findViewById(R.id.loginSwitchPhoneRegistrationTxt2);
        forgotMyPasswordView.setText(R.string.forgot_my_password);
        forgotMyPasswordView.setVisibility(View.GONE);
        forgotMyPasswordView.setOnClickListener(new RegistrationClickListener(this, 2));
        backToLoginViewView.setText(R.string.back);
        backToLoginViewView.setOnClickListener(new RegistrationClickListener(this, 3));

        // Parte da tela Login (Usuário Parceiro)
        txtNick = findViewById(R.id.loginProjectInput);
        // One filter instance is shared by the login and recovery nick fields, so both accept the
        // same input.
        final CharsetInputFilter nickFilter = new CharsetInputFilter(1);
        txtNick.setFilters(new InputFilter[]{nickFilter, new InputFilter.LengthFilter(24)});
        txtPassword = findViewById(R.id.loginProjectPassword);
        txtPassword.setOnEditorActionListener(new EditorActionListener(this, 0));
        btnRegisterSubmit = findViewById(R.id.loginProjectSubmit);
        btnRegisterSubmit.setOnClickListener(new RegistrationClickListener(this, 4));

        findViewById(R.id.back_from_recover_pwd).setOnClickListener(new RegistrationClickListener(this, 5));
        lblLogin = findViewById(R.id.nick_label_recover_pwd);
        txtLoginRecoverPwdNick = findViewById(R.id.txt_nick_recover_pwd);
        txtLoginRecoverPwdNick.setFilters(new InputFilter[]{nickFilter, new InputFilter.LengthFilter(24)});
        final Button btnLoginRecoverPwd = findViewById(R.id.recover_pwd_submit);
        btnLoginRecoverPwd.setOnClickListener(new RegistrationClickListener(this, 6));

        // Tela Login MAS TV
        txtTvUser = findViewById(R.id.loginTvUser);
        txtTvPassword = findViewById(R.id.loginTvPassword);
        txtTvServer = findViewById(R.id.loginTvServer);
        switchTvOptimizeForSat = findViewById(R.id.switch_data_economy);
        btnTvRegisterSubmit = findViewById(R.id.loginTvSubmit);
        btnChangeRealmMultiRealm = findViewById(R.id.btnTvLoginChangeRealm);
        tvLogo = findViewById(R.id.img_main_logo_tv_login);

        txtTvUser.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        txtTvServer.setFilters(new InputFilter[]{new CharsetInputFilter(2)});

        txtTvServer.setOnEditorActionListener(new EditorActionListener(this, 1));
        // The switch mirrors the stored setting and defaults to off when the setting was never
        // saved.
        final Boolean optimizeForSat = ChatDatabase.instance.getBooleanSetting("optimize_for_sat_key");
        if (optimizeForSat != null) {
            switchTvOptimizeForSat.setChecked(optimizeForSat);
        } else {
            switchTvOptimizeForSat.setChecked(false);
        }

        final String serverDns = ChatDatabase.instance.getStringSetting("sip_server");
        final Integer serverPort = ChatDatabase.instance.getIntegerSetting("irm_server_port_key");

        if (serverDns != null) {
            // Rebuilds the server text as host or host:port, leaving the port out when it is unset
            // or 0. For example, "host" with 5060 gives "host:5060", and with 0 just "host".
            // submitTvLogin splits it back on the colon.
            txtTvServer.setText(String.format("%s%s", serverDns, serverPort != null && serverPort != 0 ? ":" + serverPort : ""));
        }

        btnTvRegisterSubmit.setOnClickListener(new RegistrationClickListener(this, 7));
        btnChangeRealmMultiRealm.setOnClickListener(new com.google.android.material.textfield.IndexedClickListener(3, this));

        // Tela de seleção de usuário para múltiplos logins
        tvMultiLogo = findViewById(R.id.img_main_logo_tv_multi_login);
        final ImageButton btnAddTvMultiLogin = findViewById(R.id.multi_login_add);
        btnAddTvMultiLogin.setOnClickListener(new RegistrationClickListener(this, 8));
        final LinearLayout multiLoginList = findViewById(R.id.multi_login_container);
        // The list is cleared first, so running initViews again does not duplicate rows.
        multiLoginList.removeAllViews();
        for (UserConfig userCfg : UserDatabaseHelper.instance.getAllUserConfigs()) {
            if (!userCfg.hasDeviceCredentials()) continue;
            final View view = getLayoutInflater().inflate(R.layout.person_list_row, null);
            final TextView listText = view.findViewById(R.id.listText);
            final TextView listSubText = view.findViewById(R.id.listSubText);
            // A row with a user name shows it above the device nick; without one, the device nick
            // is the only line.
            if (userCfg.userName != null && !userCfg.userName.isEmpty()) {
                listText.setText(userCfg.userName);
                listSubText.setText(userCfg.deviceNick);
                listSubText.setVisibility(View.VISIBLE);
            } else {
                listText.setText(userCfg.deviceNick);
            }
            final AppImageView listIcon = view.findViewById(R.id.listIcon);
            // In read-only mode no thumbnail URL is loaded, and initials are drawn instead.
            if (ChatController.instance.settings.isReadOnly()) {
                listIcon.setInitialsImage(userCfg.deviceNick, userCfg.userName);
            } else {
                final String thumbUrl = ChatController.instance.settings.getUserThumbUrl(userCfg.deviceNick);
                listIcon.setImageURI(Uri.parse(thumbUrl));
            }
            view.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 7, userCfg));
            multiLoginList.addView(view);
        }

        // Without a realm, the stored custom logo, if any, goes on the two TV panels. With a
        // realm, updateRealmViews sets every logo.
        if (realmInfo == null) {
            final Bitmap loadedBitmap = controller.settings.getCustomLogoBitmap();
            if (loadedBitmap != null) {
                tvLogo.setImageBitmap(loadedBitmap);
                tvMultiLogo.setImageBitmap(loadedBitmap);
            }
        }

        updateRealmViews();
    }

    /**
     * Realm config pending for this login. It is restored from saved state in onCreate, drawn by
     * updateRealmViews and written into settings by finishLoginSetup.
     */
    public RealmInfo realmInfo = null;
    /**
     * True once handleLoginIntent has supplied the realm and requested its config.
     */
    public boolean realmFromIntent = false;

    /**
     * Shows stringId in the colour colorId on txtNickError and makes it visible. Both arguments
     * are resource ids, resolved here against the given activity.
     */
    public static void showErrorText(BoxMultiRealmRegistrationActivity activity, int colorId, int stringId) {
        activity.txtNickError.setText(activity.getString(stringId));
        activity.txtNickError.setTextColor(ContextCompat.getColor(activity, colorId));
        activity.txtNickError.setVisibility(View.VISIBLE);
    }

    /**
     * Applies realmInfo to the sign-in panels and does nothing without a realm. The IPTV block is
     * visible only when the realm offers IPTV, the Google block is hidden when Google is not
     * offered, and the separator shows when there is more than one provider. Logos use the realm's
     * encoded image when present, else the default login drawable.
     */
    public final void updateRealmViews() {
        if (realmInfo == null) return;

        if (!realmInfo.getProviders().contains(Provider.GOOGLE)) {
            googleSignInView.setVisibility(View.GONE);
        }

        if (realmInfo.getProviders().contains(Provider.IPTV)) {
            if (realmInfo.name != null && !realmInfo.name.isEmpty()) {
                usernameSignInName.setText(realmInfo.name);
                usernameSignInName.setVisibility(View.VISIBLE);
            } else {
                usernameSignInName.setVisibility(View.GONE);
            }

            if (realmInfo.getProviders().contains(Provider.IPTV)) {
                nickSuffixText.setText(realmInfo.getSuffix());
            }
            iptvSignInView.setVisibility(View.VISIBLE);
        } else {
            iptvSignInView.setVisibility(View.GONE);
        }

        if (realmInfo.getProviders().size() > 1) {
            separatorSignInView.setVisibility(View.VISIBLE);
        } else {
            separatorSignInView.setVisibility(View.GONE);
        }

        if (realmInfo.imageData != null && !realmInfo.imageData.isEmpty()) {
            iptvLogo.setImageBitmap(realmInfo.decodeImage());
            usernameLogo.setImageBitmap(realmInfo.decodeImage());
            loadingLogo.setImageBitmap(realmInfo.decodeImage());
            recoverPwdLogo.setImageBitmap(realmInfo.decodeImage());
            tvLogo.setImageBitmap(realmInfo.decodeImage());
            tvMultiLogo.setImageBitmap(realmInfo.decodeImage());
        } else {
            iptvLogo.setImageDrawable(CategoryDao.loadDrawable(this, R.drawable.ic_logo_login));
            usernameLogo.setImageDrawable(CategoryDao.loadDrawable(this, R.drawable.ic_logo_login));
            loadingLogo.setImageDrawable(CategoryDao.loadDrawable(this, R.drawable.ic_logo_login));
            recoverPwdLogo.setImageDrawable(CategoryDao.loadDrawable(this, R.drawable.ic_logo_login));
            tvLogo.setImageDrawable(CategoryDao.loadDrawable(this, R.drawable.ic_logo_login));
            tvMultiLogo.setImageDrawable(CategoryDao.loadDrawable(this, R.drawable.ic_logo_login));
        }

    }

    public final void submitThirdPartLogin() {
        String iptvNick = com.google.gson.stream.IntEnumHelpers.trimmedText(iptvUsernameInput);
        String iptvPassword = iptvPasswordInput.getText().toString();

        if (iptvNick.length() < 1) {
            showAlert("", getResources().getString(R.string.dialog_invalid_third_part_user));
        } else if (iptvPassword.length() < 1) {
            showAlert("", getResources().getString(R.string.dialog_password_short));
        } else {
            // Concatena o sufixo ao apelido para o processo de LOGIN
            if (realmInfo != null && realmInfo.getProviders().contains(Provider.IPTV) && !realmInfo.getSuffix().isEmpty()) {
                if (!iptvNick.endsWith(realmInfo.getSuffix())) {
                    iptvNick = iptvNick.concat(realmInfo.getSuffix());
                }
            }

            // startRequest opens the progress dialog that the result callbacks later close with
            // cancelRequest.
            startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            ((NotificationClient) cloudStream.getTarget()).activateRegistration(iptvNick, iptvPassword, null, null);

            final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(iptvUsernameInput.getWindowToken(), 0);
        }
    }

    /**
     * Plain login: the trimmed nick and the password each need at least 3 characters, otherwise an
     * alert names the short one. On submit, the fields stay disabled until onLoginResult, or
     * onRequestStateChanged on panel 4, re-enables them.
     */
    public final void submitLoginForm() {
        String nick = com.google.gson.stream.IntEnumHelpers.trimmedText(txtNick);
        String password = txtPassword.getText().toString();

        if (nick.length() < 3) {
            showAlert("", getResources().getString(R.string.dialog_nick_short));
        } else if (password.length() < 3) {
            showAlert("", getResources().getString(R.string.dialog_password_short));
        } else {
            txtNick.setEnabled(false);
            txtPassword.setEnabled(false);
            btnRegisterSubmit.setEnabled(false);

            startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            ((NotificationClient) cloudStream.getTarget()).activateRegistration(nick, password, null, null);

            final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(txtNick.getWindowToken(), 0);
        }
    }

    /**
     * TV login needs a user, password and server of at least 3 characters each. The server text is
     * split into host and optional port: "host:5060" gives port 5060, and "host" gives 0. A
     * non-numeric port re-enables the form and shows the short-server alert. Otherwise the server
     * is saved before the login request is sent.
     */
    public final void submitTvLogin() {
        final String user = com.google.gson.stream.IntEnumHelpers.trimmedText(txtTvUser);
        final String password = txtTvPassword.getText().toString();
        final String server = com.google.gson.stream.IntEnumHelpers.trimmedText(txtTvServer);

        if (user.length() < 3) {
            showAlert("", getResources().getString(R.string.dialog_nick_short));
        } else if (password.length() < 3) {
            showAlert("", getResources().getString(R.string.dialog_password_short));
        } else if (server.length() < 3) {
            showAlert("", getResources().getString(R.string.dialog_server_short));
        } else {
            txtTvUser.setEnabled(false);
            txtTvPassword.setEnabled(false);
            txtTvServer.setEnabled(false);
            btnTvRegisterSubmit.setEnabled(false);
            switchTvOptimizeForSat.setEnabled(false);

            // Only the first two pieces are used; anything after a second colon is ignored.
            final String[] serverFragments = server.split(":");
            final String dns = serverFragments[0];
            final int port;
            try {
                port = serverFragments.length > 1 ? Integer.parseInt(serverFragments[1]) : 0;
            } catch (NumberFormatException e) {
                txtTvUser.setEnabled(true);
                txtTvPassword.setEnabled(true);
                txtTvServer.setEnabled(true);
                btnTvRegisterSubmit.setEnabled(true);
                switchTvOptimizeForSat.setEnabled(true);
                showAlert("", getResources().getString(R.string.dialog_server_short));
                return;
            }

            controller.saveServer(dns, port);

            startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            ((NotificationClient) cloudStream.getTarget()).activateRegistration(user, password, null, null);

            final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(txtNick.getWindowToken(), 0);
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, which for a normal launch is
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    public MultiRealmRegistrationRunnable nickErrorRunnable;

    /**
     * Completes a login. It refreshes stored credentials and analytics, then shows panel 3 when
     * the controller reports no session. Otherwise an empty user name falls back to the device
     * nick, any pending realmInfo is written into settings, the logo settings and the HTTP client,
     * and the main screen opens.
     */
    public final void finishLoginSetup() {
        controller.updateStoredCredentials();
        // the analytics start again with the key and user of who logged in
        controller.analytics.reload(true);

        if (controller.isSessionMissing()) {
            showView(3);
            return;
        }

        String userName = controller.settings.userInfo.userName;
        // For example, device nick "tv01" with no user name is stored as user name "tv01".
        if (userName == null || userName.isEmpty()) {
            UserConfig userInfo = controller.settings.userInfo;
            userInfo.setUserName(userInfo.deviceNick, true);
        }

        // Verifica se existe um RealmInfo pendente
        if (realmInfo != null) {
            controller.settings.setRealm(realmInfo.id, true);
            final String logoUrl = realmInfo.url;
            String encodedLogo = controller.settings.customEncodedLogo = realmInfo.imageData;

            ChatDatabase.instance.setStringSetting("GLOBAL_DB_CUSTOM_LOGO_URL_KEY", logoUrl);
            ChatDatabase.instance.setStringSetting("GLOBAL_DB_CUSTOM_ENCODED_LOGO_KEY", encodedLogo);
            controller.settings.setWebViewUrl(realmInfo.group);

            // Atualiza o User-Agent e os cabeçalhos padrão com o realm
            NotificationClient notificationClient = controller.notificationClient;
            String realmCode = realmInfo.id;
            // The User-Agent has the form realm/client (Android/sdk): realm "abc" with client name
            // "App" on SDK 33 gives "abc/App (Android/33)". Locale.ENGLISH keeps the number in
            // ASCII digits whatever the device locale.
            notificationClient.sessionId = String.format(Locale.ENGLISH, "%s/%s (Android/%d)", realmCode, notificationClient.clientName,
                    Integer.valueOf(Build.VERSION.SDK_INT));
            // httpHeaders is replaced entirely by these three headers, not merged with earlier
            // ones.
            Headers.Builder headers = new Headers.Builder();
            headers.add("Accept", "application/json");
            headers.add("Content-Type", "application/json");
            headers.add("User-Agent", notificationClient.sessionId);
            notificationClient.httpHeaders = headers.build();
        }
        goToMainActivity();
    }

    /**
     * Looks up the realm typed in txtRealm, which must be at least 3 characters after trimming,
     * with an unauthenticated GET whose response goes to ResponseHandler. For realm "demo" the
     * path is "/mas/realm/demo/config".
     */
    public final void requestRealmConfig() {
        String realmName = com.google.gson.stream.IntEnumHelpers.trimmedText(txtRealm);
        if (realmName.length() < 3) {
            showAlert("", getResources().getString(R.string.dialog_realm_short));
        } else {
            startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
            NotificationClient notificationClient = (NotificationClient) cloudStream.getTarget();
            ResponseHandler handler = new ResponseHandler(3, this);
            notificationClient.sendGETUnauthorized(TextConcat.concat("/mas/realm/", realmName, "/config"),
                    NotificationType.NOTIFICATION_REQUEST_GET_REALM_INFO, handler);

            final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(txtNick.getWindowToken(), 0);
        }
    }

    /**
     * Walks an array of {field, cause} objects, skipping entries that lack either key. An unknown
     * device_id or wrong credentials resets the user, restarts the main activity and stops the
     * loop. A duplicate or invalid nick and an expired token post their feedback to the UI thread,
     * other nick causes show error 101, and later entries are still checked.
     */
    public final void handleJsonErrors(JSONArray errors) {
        try {
            // Analisar se existe erro de nick duplicado ou nick inválido
            for (int i = 0; i < errors.length(); ++i) {
                JSONObject error = errors.getJSONObject(i);
                if (error.has("field") && error.has("cause")) {

                    // Device não encontrado
                    if (error.getString("field").equalsIgnoreCase("device_id")) {
                        if (error.getString("cause").equalsIgnoreCase("not found")) {
                            controller.settings.userInfo.reset();
                            controller.startMainActivity(this, null);
                            finish();

                            return;
                        }
                    }

                    // Credenciais erradas
                    if (error.getString("cause").equals("wrong credentials")) {
                        controller.settings.userInfo.reset();
                        controller.startMainActivity(this, null);
                        finish();

                        return;
                    }

                    // Apelido duplicado ou inválido
                    if (error.getString("field").equals("nick")) {
                        if (error.getString("cause").equals("duplicate")) {
                            // runOnUiThread runs the task at once when already on the main thread
                            // and posts it otherwise.
                            runOnUiThread(new MultiRealmRegistrationRunnable(this, 1));
                        } else if (error.getString("cause").equals("invalid")) {
                            runOnUiThread(new MultiRealmRegistrationRunnable(this, 2));
                        } else {
                            showAlert("", getString(R.string.unknow_error_101));
                        }
                    }

                    // Token expirado
                    if (error.getString("field").equals("token") && error.getString("cause").equals("expired")) {
                        runOnUiThread(new MultiRealmRegistrationRunnable(this, 3));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Entries handled before the failure keep their effect; this fallback feedback is
            // posted in addition.
            runOnUiThread(new MultiRealmRegistrationRunnable(this, 4));
        }
    }

    /**
     * Saves the account only when user, password and phone are all present, and marks it as guest.
     * It then shows panel 8 and runs the follow-up task after 500 ms with the terms version read
     * before the save. If a value is missing, only a server-error toast appears.
     */
    @Override
    public final void onCodeRequestResult(final String user, final String password, final String phone, final ApiException error) {
        cancelRequest();

        if (error == null) {
            if (user != null && password != null && phone != null) {
                final String acceptedTermsVersion = saveAccountAndGetTerms(user, password, phone);
                controller.settings.userInfo.setGuest(true);

                // Panel 8 is shown before the delayed task, so it stays on screen during the 500
                // ms wait.
                showView(8);
                new Handler(getMainLooper()).postDelayed(new RealmRegistrationTask(this, acceptedTermsVersion, 0), 500);
            } else {
                if (!isActivityGone()) Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            showLoginError(error);
        }
    }

    /**
     * Same flow as onCodeRequestResult, except the guest flag is not set and the follow-up is a
     * TermsAcceptedRunnable carrying the server response.
     */
    @Override
    public final void onSmsResult(final String user, final String password, final String phone, final ChatMessage response, final ApiException error) {
        cancelRequest();

        if (error == null) {
            if (user != null && password != null && phone != null) {
                final String acceptedTermsVersion = saveAccountAndGetTerms(user, password, phone);

                showView(8);
                new Handler(getMainLooper()).postDelayed(new TermsAcceptedRunnable(this, acceptedTermsVersion, response, 1), 500);
            } else {
                if (!isActivityGone()) Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            showLoginError(error);
        }
    }

    /**
     * Same success path as onSmsResult, with the secret as the third credential. Unlike the other
     * result handlers, it re-enables both the nick/password form and the TV form on every outcome,
     * undoing what submitLoginForm and submitTvLogin disabled.
     */
    @Override
    public final void onLoginResult(final String user, final String password, final String secret, final ChatMessage response, final ApiException error) {
        cancelRequest();

        if (error == null) {
            if (user != null && password != null && secret != null) {
                final String acceptedTermsVersion = saveAccountAndGetTerms(user, password, secret);

                showView(8);
                new Handler(getMainLooper()).postDelayed(new TermsAcceptedRunnable(this, acceptedTermsVersion, response, 0), 500);
            } else {
                if (!isActivityGone()) Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            showLoginError(error);
        }

        this.txtNick.setEnabled(true);
        this.txtPassword.setEnabled(true);
        this.btnRegisterSubmit.setEnabled(true);

        this.txtTvUser.setEnabled(true);
        this.txtTvPassword.setEnabled(true);
        this.txtTvServer.setEnabled(true);
        this.btnTvRegisterSubmit.setEnabled(true);
        this.switchTvOptimizeForSat.setEnabled(true);
    }

    /**
     * Replaces the current user with a new active UserConfig and reopens ChatDatabase. The
     * accepted terms version is read first, from the database instance in use before the reset,
     * and returned for the callers' delayed tasks. Reading it after initialize would consult the
     * newly opened instance instead.
     */
    public final String saveAccountAndGetTerms(String user, String password, String secret) {
        final String acceptedTermsVersion = ChatDatabase.instance.getStringSetting("accepted_terms_version");
        UserConfig userConfig = new UserConfig(user, secret, password, "", "", false, true);
        controller.settings.userInfo = userConfig;
        userConfig.setActive(true, true);

        if (ChatDatabase.instance != null) {
            // The static instance is cleared so that initialize builds a new one.
            ChatDatabase.instance = null;
        }

        ChatDatabase.initialize(ChatController.instance.application);
        return acceptedTermsVersion;
    }

    public int viewState = 0;
}
