/*
 * States CloudController holds and announces to listeners through setState.
 */
package tv.ip.my.cloudStream;

public enum BotState {
    CLS_STATE_BOT_STOPPED,
    CLS_STATE_BOT_PLAYING,
    CLS_STATE_BOT_PLAYING_PAUSED,
    CLS_STATE_BOT_RECORDING,
    CLS_STATE_BOT_RECORDING_PAUSED;
}
