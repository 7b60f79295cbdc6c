/*
 * Applies the server settings dialog when its button is clicked. It reads the server, port, mas,
 * quiz and content addresses and two nicknames from the edit fields, stores them in the settings
 * store and the chat database, and points the data store at the new mas server. It then shuts down
 * the two running clients on background threads and asks the controller to update the main
 * connection, forcing the update when the port or host changed.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ActionRunnable;

public final class ServerSettingsClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final EditText editTextServer;
    public final EditText txtPort;
    public final EditText editTextMas;
    public final EditText editTextQuiz;
    public final EditText editTextContent;
    public final EditText cssNickInput;
    public final EditText ppcsNickInput;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // All spaces are removed, including ones inside the text, so "my host" becomes "myhost".
        String server = editTextServer.getText().toString().replace(" ", "");
        // An empty or non-numeric port is read as 0, so the default port below applies.
        int port;
        try {
            port = Integer.parseInt(this.txtPort.getText().toString().replace(" ", ""));
        } catch (NumberFormatException e) {
            port = 0;
        }
        String masServer = editTextMas.getText().toString().replace(" ", "");
        String quizServer = editTextQuiz.getText().toString().replace(" ", "");
        String contentServer = this.editTextContent.getText().toString().replace(" ", "");
        BaseActivity activity = this.activity;
        ChatController chatController = activity.controller;
        int pendingState = activity.pendingState;
        chatController.getClass();
        Locale locale = Locale.ENGLISH;
        Object[] args = new Object[5];
        args[0] = server;
        Integer portValue = port;
        args[1] = portValue;
        args[2] = masServer;
        args[3] = contentServer;
        args[4] = com.google.gson.stream.IntEnumHelpers.serverStateName(pendingState);
        String.format(locale, "changeIrmServer: %s:%d, %s, %s - %s", args);
        // Only the port falls back to a default; an empty server string is stored as is.
        if (port == 0) {
            port = SettingsStore.DEFAULT_SERVER_PORT;
        }
        SettingsStore settingsStore = chatController.settings;
        // The previous host and port are read before setServerAddress overwrites them, for the
        // reconnect decision below.
        String previousHost = settingsStore.serverHost;
        int previousPort = settingsStore.serverPort;
        int defaultPort = SettingsStore.DEFAULT_SERVER_PORT;
        settingsStore.setServerAddress(1, server, port, true);
        ChatDatabase.instance.setStringSetting("sip_server", server);
        ChatDatabase.instance.setIntegerSetting("irm_server_port_key", port);
        ChatDatabase.instance.setStringSetting("mas_server", masServer);
        ChatDatabase.instance.setStringSetting("content_server_key", contentServer);
        // The server type is persisted as the ordinal of the activity's pending state.
        ChatDatabase.instance.setLongSetting("server_type_key", (long) androidx.compose.ui.node.IntEnum.ordinal(pendingState));
        BaseApiClient baseApiClient = chatController.dataStore;
        if (baseApiClient != null) {
            baseApiClient.defaultValue = masServer;
        }
        // Shuts down the running connections on a background thread
        androidx.emoji2.text.StateHolder emojiCompat2 = chatController.emojiCompat2;
        if (emojiCompat2 != null) {
            // The flag is set before the close is queued, so a holder already marked is not closed
            // twice; the field is cleared either way.
            if (!emojiCompat2.a) {
                emojiCompat2.a = true;
                // Each close runs on its own single-thread executor, and shutdown lets that one
                // task finish while accepting no more.
                ExecutorService closeExecutor = Executors.newSingleThreadExecutor();
                closeExecutor.execute(new ActionRunnable(16, emojiCompat2));
                closeExecutor.shutdown();
            }
            chatController.emojiCompat2 = null;
        }
        com.google.android.gms.common.api.internal.PollApiClient apiClient = chatController.pollClient;
        if (apiClient != null) {
            if (!apiClient.shutDown) {
                apiClient.shutDown = true;
                ExecutorService pollExecutor = Executors.newSingleThreadExecutor();
                pollExecutor.execute(new ActionRunnable(9, apiClient));
                pollExecutor.shutdown();
            }
            chatController.pollClient = null;
        }
        // A null previous host never counts as changed, and the comparison ignores case.
        boolean hostChanged = previousHost != null && !previousHost.equalsIgnoreCase(server);
        // A new port always makes the flag true; with the same port it depends on the host, so
        // going from port 7000 with host A to port 7000 with host a passes false.
        chatController.updateIrmConnection(previousPort == port ? hostChanged : true);
        // The nicknames and the quiz address are set on the settings store after the connection
        // update.
        activity.controller.settings.cssNick = cssNickInput.getText().toString();
        activity.controller.settings.ppcsNick = this.ppcsNickInput.getText().toString();
        activity.controller.settings.apiBaseUrlSecure = quizServer;
        ChatDatabase.instance.setStringSetting("quiz_server", quizServer);
        // kept for the next start, as the legacy environment dialog stored them
        ChatDatabase.instance.setStringSetting("css_nick_key", activity.controller.settings.cssNick);
        ChatDatabase.instance.setStringSetting("ppcs_nick_key", activity.controller.settings.ppcsNick);
    }

    /**
     * Keeps the dialog's edit fields; their text is read only when the button is clicked.
     */
    public ServerSettingsClickListener(BaseActivity activity, EditText editTextServer, EditText txtPort, EditText editTextMas, EditText editTextQuiz, EditText editTextContent, EditText cssNickInput, EditText ppcsNickInput) {
        this.activity = activity;
        this.editTextServer = editTextServer;
        this.txtPort = txtPort;
        this.editTextMas = editTextMas;
        this.editTextQuiz = editTextQuiz;
        this.editTextContent = editTextContent;
        this.cssNickInput = cssNickInput;
        this.ppcsNickInput = ppcsNickInput;
    }
}
