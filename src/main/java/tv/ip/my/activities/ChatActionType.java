/*
 * Lists the five kinds of action a user can start from chat.
 */
package tv.ip.my.activities;

public enum ChatActionType {
	PRIVATE_CHAT,
	VIDEO_CALL,
	AUDIO_CALL,
	CHANNEL_INVITE,
	GROUP_ADD
}
