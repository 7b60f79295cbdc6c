/*
 * Which kind of progress dialog to show; startRequest passes one to ConnectionProgress.
 */
package tv.ip.my.util;

public enum DialogType {
    DIALOG_TYPE_NONE,
    DIALOG_TYPE_CONNECTING,
    DIALOG_TYPE_AUTHENTICATING,
    DIALOG_TYPE_CHANNEL_LIST,
    DIALOG_TYPE_ENTERING_CHANNEL,
    DIALOG_TYPE_MAS_REQUEST,
    DIALOG_TYPE_CHECKING_REGISTRATION,
    DIALOG_TYPE_WAIT_SMS,
    DIALOG_TYPE_PROCESSING_VIDEO
}
