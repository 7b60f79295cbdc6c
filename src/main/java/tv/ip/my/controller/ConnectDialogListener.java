/*
 * Handles the positive press of a connection dialog by reading the EditText and saving a server
 * through ChatController.saveServer, either as a host with an optional port or as a new port for
 * the current host.
 */
package tv.ip.my.controller;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener para o dialog de conexão: host:porta ou porta.
 */
public final class ConnectDialogListener implements DialogInterface.OnClickListener {
    /**
     * Mode 0 parses "host:port"; any other value reads a bare port.
     */
    public final int mode; // 0: server, 1: port
    public final ChatController app;
    public final EditText input;

    public ConnectDialogListener(ChatController app, EditText input, int mode) {
        this.mode = mode;
        this.app = app;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // "chat.example:6667" gives host "chat.example" and port 6667, while
                // "chat.example" alone gives port 0; a non-numeric port makes parseInt throw
                // NumberFormatException out of onClick.
                String[] data = input.getText().toString().split(":");
                String server = data[0];
                int port = (data.length > 1) ?
                        Integer.parseInt(data[1]) : 0;
                app.saveServer(server, port);
                break;
            default:
                String text = input.getText().toString();
                com.google.firebase.crashlytics.internal.persistence.SendQueue.getInstance();
                // Keeps app.settings.serverHost and replaces only the port; empty or non-numeric
                // text throws.
                app.saveServer(app.settings.serverHost, Integer.parseInt(text));
                break;
        }
    }
}
