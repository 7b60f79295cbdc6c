/*
 * Builds the form for sending a notification: title, message and a switch for joining on tap. Back
 * and send are wired to GroupNotificationClickListener modes 0 and 1. The switch label says class
 * or channel depending on isSuffixLmn for the current username. The title field is prefilled with
 * the host activity's session id.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import tv.ip.box.R;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;

public class SendNotificationFragment extends Fragment {

    public EditText titleInput;
    public EditText messageInput;
    public SwitchCompat joinChannelSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_notification, container, false);

        ImageButton backButton = view.findViewById(R.id.btn_back);
        Button sendButton = view.findViewById(R.id.btn_send);

        titleInput = view.findViewById(R.id.txt_title);
        messageInput = view.findViewById(R.id.txt_message);
        joinChannelSwitch = view.findViewById(R.id.switch_join_channel);

        // The label text is chosen by the username check, and both variants are fixed strings
        // rather than resources.
        if (ChatController.isSuffixLmn(ChatController.instance.username)) {
            joinChannelSwitch.setText("Entrar na turma ao clicar na notificação");
        } else {
            joinChannelSwitch.setText("Entrar no canal ao clicar na notificação");
        }

        // Stays empty when the host is not a MyActivityController or getSessionId throws, since
        // the exception is swallowed and the title is then set to "".
        String sessionId = "";

        try {
            sessionId = ((MyActivityController) getActivity()).getSessionId();
        } catch (Exception e) {
        }

        titleInput.setText(sessionId);
        backButton.setOnClickListener(new GroupNotificationClickListener(this, 0));
        sendButton.setOnClickListener(new GroupNotificationClickListener(this, 1));
        return view;
    }
}
