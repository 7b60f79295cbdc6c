package com.google.gson.stream;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import tv.ip.my.cloudStream.PlaylistCmdType;

/**
 * Helpers of single app enums held as ints (value v is the constant of ordinal v - 1), and two
 * small shared helpers (trimmedText, recreateTable). Where the tree keeps no constant names for an enum, its value
 * stands for the name, so a saved name reads back as the same value.
 */
public final class IntEnumHelpers {
    private IntEnumHelpers() {
    }

    /** Player states of the YouTube iframe API, in the order of their enum values 1 to 6. */
    private static final String[] PLAYER_STATES = {"UNSTARTED", "ENDED", "PLAYING", "PAUSED", "BUFFERING", "CUED"};

    /** The trimmed text of an input field. */
    public static String trimmedText(EditText input) {
        return input.getText().toString().trim();
    }

    /**
     * A failed upgrade step of the chat database: the table is dropped and created anew in its
     * current form.
     */
    public static void recreateTable(Exception error, SQLiteDatabase database, String dropSql, String createSql) {
        error.printStackTrace();
        database.execSQL(dropSql);
        database.execSQL(createSql);
    }

    /** The command prefix of a cloud-stream request type. */
    public static String playlistCmdPrefix(int type) {
        return PlaylistCmdType.values()[type - 1].toString();
    }

    /** The audio input types as stored in the settings: 1 OpenSL, 2 Java audio input. */
    public static int[] audioInputTypes() {
        return androidx.compose.ui.node.IntEnum.values(2);
    }

    /** The hardware encoder types as stored in the settings: 1 H264, 2 H265. */
    public static int[] hwEncoderTypes() {
        return androidx.compose.ui.node.IntEnum.values(2);
    }

    /** The encoder type name: 1 is H264, 2 is H265 (the Labs spinner stores them so). */
    public static String encoderTypeName(int encoderType) {
        return encoderType == 2 ? "H265" : "H264";
    }

    /** A YouTube iframe player state (-1, 0, 1, 2, 3, 5) as its enum value. */
    public static int playerStateOf(int state) {
        switch (state) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 5:
                return 6;
            default:
                return 1;
        }
    }

    /** The name of a player state value. */
    public static String playerStateName(int playerState) {
        return PLAYER_STATES[playerState - 1];
    }

    /** The enum value of a chat media type: its constant of ordinal mediaType (0, text, is never null). */
    public static int mediaTypeValue(int mediaType) {
        return mediaType + 1;
    }

    // Enums whose constant names the tree does not keep: the value stands for the name.

    public static String webChatActionName(int webChatAction) {
        return String.valueOf(webChatAction);
    }

    public static String analyticsEventName(int analyticsEvent) {
        return String.valueOf(analyticsEvent);
    }

    public static String registrationTypeName(int registrationType) {
        return String.valueOf(registrationType);
    }

    public static String connectionKindName(int connectionKind) {
        return String.valueOf(connectionKind);
    }

    public static String registrationViewName(int registrationView) {
        return String.valueOf(registrationView);
    }

    public static int registrationViewOf(String registrationView) {
        return Integer.parseInt(registrationView);
    }

    public static String viewStateName(int viewState) {
        return String.valueOf(viewState);
    }

    public static int viewStateOf(String viewState) {
        return Integer.parseInt(viewState);
    }

    public static String serverStateName(int serverState) {
        return String.valueOf(serverState);
    }

    public static String channelModeName(int channelMode) {
        return String.valueOf(channelMode);
    }

    public static String callStateName(int callState) {
        return String.valueOf(callState);
    }

    public static String cameraStateName(int cameraState) {
        return String.valueOf(cameraState);
    }

    public static String channelListTypeName(int channelListType) {
        return String.valueOf(channelListType);
    }

    public static String positionName(int position) {
        return String.valueOf(position);
    }
}
