/*
 * Builds the profile side drawer. Its constructor inflates the layout, fills the header from
 * ChatController.instance settings and UserConfig (phone, email, avatar thumbnail, nickname, name
 * and lives), and wires the buttons to open other screens. Most buttons start their screen and
 * then call closeDrawer, which posts CLOSE_DRAWER_VIEW on the EventBus instead of closing the
 * drawer directly. The edit-profile and extra-life buttons call startActivityForResult on the
 * host, so the context must be an Activity. Settings flags such as read-only, glass privileges and
 * sat support decide what shows, and all of the setup is skipped in layout-editor preview.
 */
package tv.ip.my.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.util.AppImageView;

/**
 * All state is set up once in the constructor. The fields keep the views and dialogs that other
 * code may update later.
 */
public class ProfileNavigationMenu extends com.google.android.material.navigation.NavigationView {

    public Context context;
    public TextView nicknameText;
    public TextView nameText;
    public TextView emailText;
    public TextView followingCountText;
    public TextView followersCountText;

    public Button phonePermissionButton;
    public Button webAccessButton;

    public TextView passwordText;
    public TextView lifeCountText;
    public TextView phoneText;
    public AlertDialog dialog;
    public ChatController appController;

    public AppImageView avatarView;
    public ImageButton editProfileButton;
    public UiTaskRunnable refreshListener;

    public int requestCode = 0;
    public Button labsButton;
    public View lifeCountRow;
    public View emailRow;
    public View phoneRow;
    public Button changeTuneButton;

    /**
     * Posts CLOSE_DRAWER_VIEW with an empty Bundle. Whatever listens for that event acts on it;
     * the argument is not read.
     */
    public static void closeDrawer(ProfileNavigationMenu context) {
        EventBus.post("CLOSE_DRAWER_VIEW", new Bundle());
    }

    public final Handler mainHandler = new Handler(Looper.myLooper());

    public Button extraLifeButton;

    @SuppressLint("SetTextI18n")
    public ProfileNavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        long CHECK_FOR_UPDATES_INTERVAL = TimeUnit.HOURS.toMillis(1);

        // In layout-editor preview, nothing is inflated or wired, and every field stays null.
        if (!isInEditMode()) {
            this.context = context;

            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.profile_navigation_menu, this);

            appController = ChatController.instance;

            ScrollView scrollView = findViewById(R.id.scroll_view);

            phoneText = findViewById(R.id.txt_profile_phone);
            nicknameText = findViewById(R.id.txt_profile_nickname);
            nameText = findViewById(R.id.txt_profile_name);
            emailText = findViewById(R.id.txt_profile_email);

            passwordText = findViewById(R.id.txt_profile_password);
            avatarView = findViewById(R.id.imgAvatar);

            // Matches the password row's typeface to the nickname row.
            passwordText.setTypeface(nicknameText.getTypeface());

            phoneRow = findViewById(R.id.view_profile_phone);

            emailRow = findViewById(R.id.view_profile_email);

            editProfileButton = findViewById(R.id.btn_edit_profile);
            View followingButton = findViewById(R.id.btn_following);
            View followersButton = findViewById(R.id.btn_followers);
            followersCountText = findViewById(R.id.btn_followers_count);
            followingCountText = findViewById(R.id.btn_following_count);

            Button blockedButton = findViewById(R.id.btn_blocked);
            Button privacyButton = findViewById(R.id.btn_privacy);
            Button chatSettingsButton = findViewById(R.id.btn_chat_settings);
            Button glassUserButton = findViewById(R.id.btn_create_glass_user);
            phonePermissionButton = findViewById(R.id.btn_phone_state_permission);
            Button webChatButton = findViewById(R.id.btn_webchat);
            webAccessButton = findViewById(R.id.btn_web_access);
            Button changeHostButton = findViewById(R.id.btn_change_server);
            changeTuneButton = findViewById(R.id.btn_change_tune);
            Button changeLoginButton = findViewById(R.id.btn_change_login);
            Button aboutButton = findViewById(R.id.btn_about);
            ImageButton uploadButton = findViewById(R.id.btn_upload);
            Button profileButton = findViewById(R.id.btn_view_public_profile);
            labsButton = findViewById(R.id.btn_labs);
            Button toolbarButton = findViewById(R.id.btn_account);

            View profileButtonsView = findViewById(R.id.profile_buttons_view);
            View lifeView = findViewById(R.id.life_view);

            // The life section is hidden, while lifeCountRow is made visible further down.
            lifeView.setVisibility(GONE);

            lifeCountRow = findViewById(R.id.life_count_view);
            lifeCountText = findViewById(R.id.life_count_txt);


            if (editProfileButton != null) {
                // Read-only hides the button, but its listener is still attached below.
                if (appController.settings.isReadOnly()) {
                    editProfileButton.setVisibility(View.GONE);
                }
                editProfileButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    // This cast throws ClassCastException if the drawer sits in a context that is
                    // not an Activity. The request code is 0.
                    Activity activity = (Activity) context;

                    activity.startActivityForResult(intent, 0);
                });
            }

            extraLifeButton = findViewById(R.id.btn_get_extra_life);
            extraLifeButton.setOnClickListener(view -> {
                Intent intent = new Intent(context, GetExtraLifeActivity.class);
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 0);
            });

            if (followersButton != null) {
                followersButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, MyUserListActivity.class);
                    // EXTRA_TYPE picks the list that MyUserListActivity shows: 0 here, 1 for
                    // following and 2 for blocked.
                    intent.putExtra("EXTRA_TYPE", 0);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }

            if (followingButton != null) {
                followingButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, MyUserListActivity.class);
                    intent.putExtra("EXTRA_TYPE", 1);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }

            if (chatSettingsButton != null) {
                chatSettingsButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, ChatSettingsActivity.class);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }

            if (privacyButton != null) {
                privacyButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, MyPrivacySettingsActivity.class);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }

            if (glassUserButton != null) {
                // The glass entry shows only with glass privileges. The target class is looked up
                // by name, and a missing class is logged without leaving the drawer open.
                if (appController.settings.hasGlassPrivileges) {
                    glassUserButton.setVisibility(View.VISIBLE);
                    glassUserButton.setOnClickListener(view -> {
                        // Same screen as the profile's glass button, looked up by name at runtime.
                        try {
                            Intent intent = new Intent(context, Class.forName("tv.ip.my.activities.CreateGlassSessionActivity"));
                            context.startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        closeDrawer(this);
                    });
                } else {
                    glassUserButton.setVisibility(View.GONE);
                }
            }

            if (webChatButton != null) {
                webChatButton.setVisibility(View.GONE);
            }

            if (webAccessButton != null) {
                webAccessButton.setVisibility(View.GONE);
            }

            // Change-server appears only when sat is supported and the user is not special. Its
            // click only shows the server id in a toast.
            if (appController.settings.satSupported) {
                if (!appController.settings.isSpecialUser) {
                    if (changeHostButton != null) {
                        changeHostButton.setVisibility(View.VISIBLE);
                        changeHostButton.setOnClickListener(view -> {
                            Toast.makeText(context, "Server id: " + appController.getOwnNick(), Toast.LENGTH_LONG).show();
                        });
                    }
                }
            }

            com.google.firebase.crashlytics.internal.persistence.SendQueue.getInstance();
            int port = SettingsStore.DEFAULT_SERVER_PORT;

            if (changeLoginButton != null) {
                changeLoginButton.setVisibility(View.VISIBLE);
                changeLoginButton.setOnClickListener(view -> {
                    // The multi-realm login screen lists the stored logins and adds new ones.
                    Intent intent = new Intent(context, BoxMultiRealmRegistrationActivity.class);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }

            if (toolbarButton != null) {
                toolbarButton.setVisibility(View.VISIBLE);

                toolbarButton.setOnClickListener(view -> {
                            Intent intent = new Intent(context, AccountOptionsActivity.class);
                            context.startActivity(intent);
                            closeDrawer(this);
                        }
                );
            }

            if (blockedButton != null) {
                blockedButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, MyUserListActivity.class);
                    intent.putExtra("EXTRA_TYPE", 2);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }


            // Labs and change-tune start hidden even though labs gets a listener. The separate
            // labs_click view shows a not-available toast.
            labsButton.setVisibility(GONE);
            changeTuneButton.setVisibility(GONE);

            labsButton.setOnClickListener(view -> {
                Intent intent = new Intent(context, LabsActivity.class);
                context.startActivity(intent);
                closeDrawer(this);
            });

            if (aboutButton != null) {
                aboutButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, AboutActivity.class);
                    context.startActivity(intent);
                    closeDrawer(this);
                });
            }

            lifeCountRow.setVisibility(VISIBLE);
            UserConfig userConfig = appController.settings.userInfo;
            String phoneNumber = userConfig.getFullPhoneNumber();

            // isEmpty assumes getFullPhoneNumber never returns null. An empty number hides the
            // whole phone row.
            if (phoneNumber.isEmpty()) {
                phoneRow.setVisibility(GONE);
            } else {
                phoneText.setText(phoneNumber);
            }

            String email = appController.settings.userInfo.userEmail;

            // The same rule as the phone row: an empty stored email hides its row, and the value
            // must not be null.
            if (email.isEmpty()) {
                emailRow.setVisibility(GONE);
            } else {
                emailText.setText(email);
            }

            // Read-only accounts get no avatar at all. Other accounts load the thumbnail URL, not
            // the full avatar that ProfileActivity uses.
            if (appController.settings.isReadOnly()) {
                avatarView.setVisibility(View.GONE);
            } else {
                avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(userConfig.deviceNick)));
            }

            String svrId = appController.getOwnNick();
            nicknameText.setText(svrId);
            nameText.setText(appController.settings.userInfo.userName);
            passwordText.setHint("••••••••");
            int lifesCount = appController.settings.livesCount;

            // A count of 0 or less leaves the label as the layout sets it. For example, 3 shows
            // "3".
            if (lifesCount > 0) {
                String lifesStr = String.valueOf(lifesCount);
                lifeCountText.setText(lifesStr);
            }

            // Any tap on the life count row opens a new ExtraLivesDialog.
            lifeCountRow.setOnClickListener(view -> {
                ExtraLivesDialog goldRateDialog = new ExtraLivesDialog(context);
                Window window = goldRateDialog.getWindow();
                goldRateDialog.show();
            });

            findViewById(R.id.labs_click).setOnClickListener(view -> {
                Toast.makeText(getContext(), "Laboratórios em testes, não disponíveis nesta versão!", Toast.LENGTH_LONG).show();
            });

            // Stored for code outside this constructor; it is not run here.
            refreshListener = new UiTaskRunnable(18, this);

            // These rows were wired above but are hidden here whatever the settings say. Each
            // lookup must exist in the layout, or this throws a NullPointerException.
            followingButton.setVisibility(View.GONE);
            followersButton.setVisibility(View.GONE);
            blockedButton.setVisibility(View.GONE);
            privacyButton.setVisibility(View.GONE);
            chatSettingsButton.setVisibility(View.GONE);
        }
    }
}
