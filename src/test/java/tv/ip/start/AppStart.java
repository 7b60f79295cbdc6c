package tv.ip.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.ip.box.R;
import tv.ip.my.activities.CountryItem;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ControllerMarker;
import tv.ip.my.controller.MainController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.standin.ApiStandIn;
import tv.ip.standin.QuizPollStandIn;
import tv.ip.standin.WebChatStandIn;

/**
 * The host's part of a start, in Robolectric: it starts the stand-in API server, creates the app's
 * Application (MyApp, from the manifest) as a new process would, points the API setting
 * (mas_server) at the stand-in the way the app's server settings store it, launches the launcher
 * activity with the launcher intent and follows the activities that the app starts. It replaces
 * none of the app's classes.
 */
public final class AppStart implements AutoCloseable {

    public final ApiStandIn server;
    private final boolean ownsServer;
    /** The data file from which the start command fills the stand-in: a few channels, two rooms, two users. */
    public static final java.nio.file.Path DATA_FILE = java.nio.file.Paths.get("stubs/server/standin-data.json");
    /** The stand-in quiz and poll server (quiz_server). */
    public final QuizPollStandIn quizServer;
    /** The stand-in web-chat server; the pairing command gives the app its address. */
    public final WebChatStandIn webChatServer;
    public final Application app;
    /** The activities built so far, in the order the app started them. */
    public final List<Activity> trail = new ArrayList<>();
    /** What the app started that no activity of its own answers (system screens such as the permission request). */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * A new process: Robolectric keeps one class loader for all the tests of a run, so what the
     * death of the process would clear (the app's process-wide singletons, which MyApp creates
     * only while they are unset) is cleared first; then the Application is created (the test class
     * is @LazyApplication) and its onCreate runs.
     */
    public AppStart() throws Exception {
        this(new ApiStandIn("1"), true);
    }

    /** A start against a stand-in that outlives it (a start on another phone uses it after this one). */
    public AppStart(ApiStandIn server) throws Exception {
        this(server, false);
    }

    private AppStart(ApiStandIn server, boolean ownsServer) throws Exception {
        this.server = server;
        this.ownsServer = ownsServer;
        quizServer = new QuizPollStandIn(server.baseUrl());
        // the web-chat server reaches the phones through its own account on the API
        if (server.user("webchat") == null) server.addUser("webchat", "Web chat", "webchat-secret");
        webChatServer = new WebChatStandIn(server.baseUrl(), "webchat", "webchat-secret");
        app = newProcess();
        // the user allows notifications when Android asks (the main screen asks on Android 13+)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // As the server settings dialog stores it (ServerSettingsClickListener): the API server and
        // a server type other than production (0), under which SettingsStore uses mas_server.
        ChatDatabase.instance.setStringSetting("mas_server", server.baseUrl());
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        // the quiz and poll server, as the same dialog stores it
        ChatDatabase.instance.setStringSetting("quiz_server", quizServer.baseUrl());
        // SettingsStore reads its settings when the app starts (its constructor runs initSettings)
        ChatController.instance.settings.initSettings();
    }

    /** Goes to the Classes tab as the app does after a class link, and opens the one room that it lists. */
    public tv.ip.my.activities.RoomActivity openOnlyClassRoom(tv.ip.my.activities.MyMainActivity main) {
        android.os.Bundle tab = new android.os.Bundle();
        tab.putInt("EXTRA_TAB", 1);
        tv.ip.my.livedata.EventBus.post("SET_CONVERSATION_TAB", tab);
        settle();
        tv.ip.my.chat.fragments.RoomListFragment list = (tv.ip.my.chat.fragments.RoomListFragment) main.classesFragment;
        if (!await(() -> list.rooms != null && list.rooms.size() == 1)) throw new AssertionError(describe(main));
        list.roomListView.performItemClick(null, 0, 0);
        Activity screen = afterAction();
        if (!(screen instanceof tv.ip.my.activities.RoomActivity)) throw new AssertionError(describe(screen));
        return (tv.ip.my.activities.RoomActivity) screen;
    }

    /** Opens the user's own channel from the screen, and the engine reports the join with that many viewers. */
    public tv.ip.my.activities.ChannelActivity openOwnChannel(tv.ip.my.activities.BaseActivity screen, int viewers) throws Exception {
        String own = ChatController.instance.getNick();
        screen.openChannel(own, null);
        Activity channel = afterAction();
        if (!(channel instanceof tv.ip.my.activities.ChannelActivity)) throw new AssertionError(describe(channel));
        enterChannel(own, viewers);
        return (tv.ip.my.activities.ChannelActivity) channel;
    }

    /** The engine enters the channel that a screen joins; the new join loads the channel's history, which the chat shows before the channel's next messages. */
    public void enterChannel(String channel, int viewers) throws org.json.JSONException {
        String history = "GET /ppcs/channel/" + channel + " ->";
        long before = server.requests().stream().filter(r -> r.startsWith(history)).count();
        engineEvent("srv_enter_channel", new org.json.JSONObject().put("c", channel).put("co", 0).put("vu", viewers));
        await(() -> server.requests().stream().filter(r -> r.startsWith(history)).count() > before);
        settle();
    }

    /** Opens the options tab of a channel or room screen and taps one of its buttons, as the owner does. */
    public void tapOption(tv.ip.my.activities.HostActivity screen, int buttonId) {
        screen.tabBar.tabsContainer.findViewById(2).performClick();
        settle();
        screen.getSupportFragmentManager().findFragmentByTag("TAB_3").requireView().findViewById(buttonId).performClick();
        settle();
    }

    /** Presses the keyboard's Enter key in a text field. */
    public void pressEnter(android.view.View field) {
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Starts the app as the launcher does and follows the activities it starts; returns where it landed. */
    public Activity launch() {
        shadowOf(app).clearNextStartedActivities();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity landed = follow(launcher);
        // a first start shows the terms of use over the sign-up screen: the user agrees, as on a phone
        return landed instanceof tv.ip.my.activities.MyAcceptTerms ? agreeToTerms((tv.ip.my.activities.MyAcceptTerms) landed) : landed;
    }

    /** Taps "agree" on the terms screen once the server's revision is there; returns the screen under it. */
    public Activity agreeToTerms(tv.ip.my.activities.MyAcceptTerms terms) {
        if (!await(() -> terms.termsVersion != null)) throw new AssertionError(describe(terms) + server.requests());
        terms.findViewById(R.id.btn_terms_agree).performClick();
        return afterAction();
    }

    /**
     * Builds the activity of the intent, runs it up to resumed, lets the app work, and goes on to the
     * next one that the app started; returns the last of them still open (null if all finished).
     */
    public Activity follow(Intent intent) {
        int from = trail.size();
        for (int hop = 0; intent != null && hop < 10; hop++) {
            Class<? extends Activity> activity = activityClass(intent);
            if (activity != null) {
                trail.add(Robolectric.buildActivity(activity, intent).setup().get());
                settle();
            } else {
                outside.add(intent);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        return openSince(from);
    }

    /** After an action on the current screen: lets the app work, then follows any activity it started. */
    public Activity afterAction() {
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null ? follow(next) : current();
    }

    /** The last activity started that is still open. */
    public Activity current() {
        return openSince(0);
    }

    private Activity openSince(int from) {
        for (int i = trail.size() - 1; i >= from; i--) {
            if (!trail.get(i).isFinishing() && !trail.get(i).isDestroyed()) return trail.get(i);
        }
        return null;
    }

    /** Runs what the main thread has queued, letting time pass (in steps) and answers come from the server. */
    public void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to about 15 s) until the condition holds, running the main thread meanwhile. */
    public boolean await(BooleanSupplier condition) {
        return await(condition, Duration.ofSeconds(15));
    }

    /** Waits (up to about the limit) until the condition holds, running the main thread meanwhile, its clock at twice the pace. */
    public static boolean await(BooleanSupplier condition, Duration limit) {
        for (long i = limit.toMillis() / 50; i > 0 && !condition.getAsBoolean(); i--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Signs up on the sign-up screen as a user does: the links to the phone step, country code and number, "register", then the
     * code that the server sent to that phone, "confirm". Returns where the app landed.
     */
    public Activity signUp(MyRegistrationActivity screen, String ddi, String number) {
        // a fresh install opens on the TV log-in: its link to the nickname log-in, then that one's to the phone sign-up
        screen.findViewById(R.id.loginSwitchProjectTxt).performClick();
        screen.findViewById(R.id.loginSwitchPhoneRegistrationTxt).performClick();
        if (screen.viewAnimator.getCurrentView().findViewById(R.id.phoneRegisterInput) != screen.phoneInput) {
            throw new AssertionError("the phone step is not shown: " + texts(screen));
        }
        pickCountry(screen, Integer.parseInt(ddi));
        screen.phoneInput.setText(number);
        screen.phoneRegisterButton.performClick();
        String phone = "+" + ddi + " " + number;
        // the screen moves to the code step once the server's answer arrives
        if (!await(() -> screen.codeSent && server.lastCodeSentTo(phone) != null)) {
            throw new AssertionError("no code was sent to " + phone + "; server: " + server.requests() + "; screen: " + texts(screen));
        }
        screen.smsCodeInput.setText(server.lastCodeSentTo(phone));
        screen.smsConfirmButton.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return afterAction();
    }

    /** Logs in with nick and password from the TV log-in that the screen opens on, as a user does. Returns where the app landed. */
    public Activity logIn(MyRegistrationActivity screen, String nick, String password) {
        screen.findViewById(R.id.loginSwitchProjectTxt).performClick();
        screen.projectInput.setText(nick);
        screen.projectPassword.setText(password);
        screen.loginProjectButton.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return afterAction();
    }

    /** Picks the country of the calling code in the country list that the sign-up screen opens, as a user does. */
    public void pickCountry(MyRegistrationActivity screen, int callingCode) {
        screen.findViewById(R.id.btn_select_country).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        MyCountryListActivity list = Robolectric.buildActivity(MyCountryListActivity.class, pick).setup().get();
        for (int i = 0; i < list.listView.getCount(); i++) {
            if (((CountryItem) list.listView.getItemAtPosition(i)).dialCode == callingCode) {
                list.listView.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(screen).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();
    }

    /** Clears the process-wide singletons and creates the Application, as a new process of the app does. */
    public static Application newProcess() throws Exception {
        ChatController.instance = null;
        ChatController.Session = null;
        UserDatabaseHelper.instance = null;
        ChatDatabase.instance = null;
        Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // the roots that the FileProvider keeps for the process (another test's files lie elsewhere)
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the app's EventBus (a LiveData) keeps its last event for later observers; a new process has none
        Field data = androidx.lifecycle.LiveData.class.getDeclaredField("mData");
        Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
        Field version = androidx.lifecycle.LiveData.class.getDeclaredField("mVersion");
        data.setAccessible(true);
        notSet.setAccessible(true);
        version.setAccessible(true);
        data.set(tv.ip.my.livedata.EventBus.bus, notSet.get(null));
        version.setInt(tv.ip.my.livedata.EventBus.bus, -1);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * MyApp's part of a start for a device signed in as nick, up to its hub: a new process with the
     * device (from deviceOf) stored and the API server setting on server. Settings that the start
     * reads go in before startHub.
     */
    public static Application signedInProcess(String nick, String[] device, ApiStandIn server) throws Exception {
        Application app = newProcess();
        app.deleteDatabase("user_conf.db");
        UserDatabaseHelper.instance = new UserDatabaseHelper(app, "user_conf.db", null, 8);
        UserDatabaseHelper.instance.insertUserConf(nick, device[0], device[1]);
        ChatDatabase.initialize(app);
        useApiServer(server.baseUrl());
        return app;
    }

    /** A new device of nick's account on the stand-in (the account is made if new): {device id, secret}. */
    public static String[] deviceOf(ApiStandIn server, String nick) {
        if (server.user(nick) == null) server.addUser(nick, nick, "");
        return server.addDevice(nick);
    }

    /** Signs nick in on this start with a new device of the stand-in, stored as the sign-up stores it. */
    public void signIn(String nick) {
        String[] device = deviceOf(server, nick);
        tv.ip.my.controller.UserConfig user = new tv.ip.my.controller.UserConfig(nick, device[0], device[1], "", "", false, true);
        ChatController.instance.settings.userInfo = user;
        user.setActive(true, true);
    }

    /**
     * Makes url the app's API server as the server settings dialog stores it (mas_server, a server
     * type other than production); a started app reads it again (SettingsStore.initSettings).
     */
    public static void useApiServer(String url) {
        ChatDatabase.instance.setStringSetting("mas_server", url);
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        if (ChatController.instance != null) ChatController.instance.settings.initSettings();
    }

    /** Creates and starts the hub, as MyApp.onCreate does. */
    public static void startHub(Application app) {
        ChatController.instance = new MainController(app, new ControllerMarker() {});
        ChatController.instance.initialize();
    }

    /** The engine hands the app an event, as its native side does: cmd with its JSON data. */
    public static void engineEvent(String cmd, org.json.JSONObject data) {
        tv.ip.myheart.RemoteMessage message = new tv.ip.myheart.RemoteMessage();
        message.cmd = cmd;
        message.data = data;
        ChatController.instance.serviceHub.onMyHeartEngineMessage(message);
    }

    /** A channel message that the engine brings from the quiz's host (QUIZ SESSION, QUIZ QUESTION ...). */
    public static void quizHostSays(String text) throws org.json.JSONException {
        engineEvent("srv_privmsg", new org.json.JSONObject().put("me", text).put("so", "QuizHost").put("cm", 1));
    }

    /** Puts communicator in the engine's place, so that the test sees the requests the app makes of the engine. */
    public static void useEngineCommunicator(tv.ip.myheart.MyHeartCom communicator) throws ReflectiveOperationException {
        Field field = tv.ip.myheart.MyHeartEngine.class.getDeclaredField("communicator");
        field.setAccessible(true);
        field.set(ChatController.instance.serviceHub.engine, communicator);
    }

    /** The texts that the activity shows (visible text views; an empty field shows its hint), then those of an open dialog. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity != null) collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** "Landed on NAME" and the texts of the screen, one a line. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Landed on: ").append(activity == null ? "(no screen)" : activity.getClass().getName()).append('\n');
        for (String text : texts(activity)) sb.append("  | ").append(text.replace("\n", " ")).append('\n');
        return sb.toString();
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) return null;
            name = info.activityInfo.name;
        }
        if (intent.getComponent() != null && !intent.getComponent().getPackageName().equals(app.getPackageName())) return null;
        try {
            return (Class<? extends Activity>) Class.forName(name, true, app.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        if (ownsServer) server.close();
        quizServer.close();
        webChatServer.close();
    }
}
