/*
 * Runs the caller's side of an outgoing call as a small state machine driven by timers and by
 * changeState from the host activity. onCreate resolves the first invited nick to a user or a
 * group and arms a 30-second connecting timeout. A RINGING event while CONNECTING starts a looping
 * ringback tone and a 60-second timer. When that timer fires, or when a BUSY event arrives while
 * ringing, a busy tone plays for 5 seconds. Each timeout chain ends in stopCall, which cancels all
 * three handlers, releases both media players and asks the hosting VideoActivityInterface to
 * close. closeOutgoingCallView stops the timers and sounds without closing the activity.
 */
package tv.ip.my.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.ip.my.R;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.Group;
import tv.ip.my.model.MyUser;

public class OutgoingCallFragment extends Fragment {


    /**
     * No arguments are stored; the callee is read from AppController in onCreate.
     */
    public static OutgoingCallFragment newInstance() {
        return  new OutgoingCallFragment();
    }

    /**
     * Only CONNECTING, RINGING and BUSY are ever assigned to mCurrentState; changeState does
     * nothing for the other values.
     */
    public enum StateCall{
        CONNECTING,
        RINGING,
        ANSWERED,
        BUSY,
        CLOSED,
    }


    /**
     * Guards transitions in changeState so an event only acts in the expected preceding state.
     */
    private StateCall                   mCurrentState;
    /**
     * Created in startRing and busyCall respectively; stopHandlers stops, resets and releases
     * whichever is non-null.
     */
    private MediaPlayer                 mpCalling;
    private MediaPlayer                 mpBusy;
    /**
     * Each handler posts only its matching Runnable below, so removeCallbacks on one handler never
     * cancels the others.
     */
    private Handler                     handlerConnectingTimeout;
    private Handler                     handlerCallTimeout;
    private Handler                     handlerBusyTimeout;

    private TextView                    txtMute;
    private TextView                    txtSpeaker;

    private TextView                    mInfo;
    private TextView                    mName;
    private SimpleDraweeView            mAvatar;

    private ImageButton                 btnMute;
    private ImageButton                 btnSpeaker;


    private String                      mNick;
    private MyUser                      mUser;
    private Group                       mGroup;



    /**
     * Fires 30 seconds after onCreate if no RINGING event arrived; startRing cancels it.
     */
    private Runnable OnConnectingTimeout = new Runnable() {
        @Override
        public void run() {
            stopCall();
        }
    };

    private Runnable OnBusyTimeout = new Runnable() {
        @Override
        public void run() {
            stopCall();
        }
    };

    /**
     * Fires 60 seconds after ringing starts, turning an unanswered ring into the busy tone rather
     * than closing at once.
     */
    private Runnable OnCallTimeout = new Runnable() {
        @Override
        public void run() {
            busyCall();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first invitee's name and avatar are shown; how many others are invited is
        // appended in onCreateView.
        mNick = AppController.getInstance().getFirstUserToInvite();

        if(mNick == null){
            // No one to call, so it closes immediately; the handlers are still null here, which is
            // why stopHandlers checks each one before use.
            stopCall();
            return;
        }

        // The nick is tried as a user first and only treated as a group id when no user matches.
        mUser = MyDatabaseHelper.getInstance().getUser(mNick);
        if(mUser == null){
            mGroup = MyDatabaseHelper.getInstance().getGroup(mNick);
        }


        handlerCallTimeout  = new Handler();
        handlerBusyTimeout  = new Handler();
        handlerConnectingTimeout = new Handler();

        // The connecting timer starts at creation, before the view exists.
        handlerConnectingTimeout.postDelayed(OnConnectingTimeout, 30000); //30 seconds
        mCurrentState = StateCall.CONNECTING;

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outgoing_call, container, false);

        mInfo = view.findViewById(R.id.txt_info);
        mName = view.findViewById(R.id.txt_name);
        mAvatar = view.findViewById(R.id.img_avatar);

        ImageView bottomGradient = view.findViewById(R.id.bottom_screen_gradient);
        if(bottomGradient != null){
            // setBackground needs API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bottomGradient.setBackground(AppController.getGradient(getContext()));
            }else{
                //noinspection deprecation
                bottomGradient.setBackgroundDrawable(AppController.getGradient(getContext()));
            }
        }

        mInfo.setText(getString(R.string.outgoing_call_connecting));

        ImageButton btnHangup = view.findViewById(R.id.btn_cancel_call);
        btnMute = view.findViewById(R.id.btn_mute);
        btnSpeaker = view.findViewById(R.id.btn_speaker);

        txtMute = view.findViewById(R.id.txt_mic);
        txtSpeaker = view.findViewById(R.id.txt_speaker);


        btnHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The targets are told about the hang-up before local timers, sounds and the
                // activity are torn down.
                AppController.getInstance().sendHangupMessageToTargets();

                stopCall();
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Icon and label follow the controller's speaker state; the click handler toggles it there
        // and then reads it back instead of keeping a local flag.
        if(AppController.getInstance().isSpeakerModeOn()){
            btnSpeaker.setImageResource(R.drawable.ic_call_speaker_on);
            txtSpeaker.setText(getResources().getString(R.string.outgoing_call_btn_speaker_on));
        }else{
            btnSpeaker.setImageResource(R.drawable.ic_call_speaker_off);
            txtSpeaker.setText(getResources().getString(R.string.outgoing_call_btn_speaker_off));
        }

        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().toggleSpeakerMode();

                if(AppController.getInstance().isSpeakerModeOn()){
                    btnSpeaker.setImageResource(R.drawable.ic_call_speaker_on);
                    txtSpeaker.setText(getResources().getString(R.string.outgoing_call_btn_speaker_on));
                }else{
                    btnSpeaker.setImageResource(R.drawable.ic_call_speaker_off);
                    txtSpeaker.setText(getResources().getString(R.string.outgoing_call_btn_speaker_off));
                }
            }
        });



        // When neither a user nor a group was found, name and avatar keep their layout defaults.
        if(mUser != null){
            Uri uri = Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(mUser.getNick()));
            mAvatar.setImageURI(uri);

            // Falls back to the nick when the display name is null or empty.
            if(mUser.getName() != null && !mUser.getName().isEmpty()) {
                mName.setText(mUser.getName());
            }else{
                mName.setText(mUser.getNick());
            }

        }else if(mGroup != null){
            Uri uri = Uri.parse(AppController.getInstance().getAppSettings().getGroupAvatarThumbUri(mGroup.getId()));
            mAvatar.setImageURI(uri);

            mName.setText(mGroup.getName());
        }


        // Example: with 3 invitees and a first name of "user1", the text becomes "user1 +2".
        if(AppController.getInstance().getTotalUserToInvite() > 1){
            mName.setText(String.format("%s +%d", mName.getText(), AppController.getInstance().getTotalUserToInvite() - 1));
        }


        return view;
    }

    /**
     * Reached from OnCallTimeout or from changeState(BUSY) while RINGING; swaps the ringback tone
     * for a looping busy tone.
     */
    private void busyCall(){
        mCurrentState = StateCall.BUSY;

        if(mpCalling != null){
            try{
                mpCalling.stop();
                mpCalling.reset();
                mpCalling.release();
                // Nulling the field keeps stopHandlers from touching a player already released
                // here.
                mpCalling = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        mpBusy = MediaPlayer.create(getActivity(), R.raw.busy_tone);
        mpBusy.setLooping(true); // Set looping
        mpBusy.start();

        // After 5 seconds of busy tone, OnBusyTimeout closes the call through stopCall.
        handlerBusyTimeout.postDelayed(OnBusyTimeout, 5000); //5 seconds
    }


    private void stopCall(){
        // Timers and sounds are stopped first so no pending Runnable runs during closing; a failed
        // cast or a null activity is caught and printed.
        stopHandlers();

        try{
            ((VideoActivityInterface)getActivity()).closeActivity(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopHandlers(){
        if (handlerConnectingTimeout != null) {
            handlerConnectingTimeout.removeCallbacks(OnConnectingTimeout);
        }

        if (handlerCallTimeout != null) {
            handlerCallTimeout.removeCallbacks(OnCallTimeout);
        }

        if (handlerBusyTimeout != null) {
            handlerBusyTimeout.removeCallbacks(OnBusyTimeout);
        }


        // Each player call sits in its own try so a failing stop still lets reset and release run.
        if(mpCalling != null){
            try{
                mpCalling.stop();
            }catch (Exception e){
            e.printStackTrace();
        }

            try{
                mpCalling.reset();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                mpCalling.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(mpBusy != null){
            try{
                mpBusy.stop();
            }catch (Exception e){
                e.printStackTrace();
            }


            try{
                mpBusy.reset();
            }catch (Exception e){
                e.printStackTrace();
            }


            try{
                mpBusy.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only CONNECTING to RINGING and RINGING to BUSY; a repeated RINGING event finds the
     * state already RINGING and does not restart the tone or the 60-second timer.
     */
    public void changeState(StateCall newState){

        switch (newState){
            case CONNECTING:
                break;

            case RINGING:
                if(mCurrentState == StateCall.CONNECTING){
                    startRing();
                }
                break;

            case ANSWERED:
                break;

            case BUSY:
                if(mCurrentState == StateCall.RINGING){
                    busyCall();
                }
                break;

            case CLOSED:
                break;

        }

    }



    /**
     * Cancels the connecting timeout, starts the looping ringback, arms the 60-second call timer
     * and updates the info text, in that order.
     */
    private void startRing(){
        mCurrentState = StateCall.RINGING;

        handlerConnectingTimeout.removeCallbacks(OnConnectingTimeout);

        mpCalling = MediaPlayer.create(getActivity(), R.raw.calling_tone);
        mpCalling.setLooping(true); // Set looping
        mpCalling.start();

        handlerCallTimeout.postDelayed(OnCallTimeout, 60000); //60 seconds

        mInfo.setText(getString(R.string.outgoing_call_ringing));

    }

    /**
     * Reads the controller's speaker state and sets only the button icon.
     */
    public void onSpeakerModeChange(){
        if(AppController.getInstance().isSpeakerModeOn()){
            btnSpeaker.setImageResource(R.drawable.ic_call_speaker_on);
        }else{
            btnSpeaker.setImageResource(R.drawable.ic_call_speaker_off);
        }
    }

    /**
     * Stops timers and sounds like stopCall, but leaves the activity open.
     */
    public void closeOutgoingCallView(){
        stopHandlers();
    }

}
