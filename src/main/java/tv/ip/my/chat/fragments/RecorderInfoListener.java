/*
 * Implements MediaRecorder's info callback and ignores every event.
 */
package tv.ip.my.chat.fragments;

import android.media.MediaRecorder;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    @Override
    public final void onInfo(MediaRecorder recorder, int code, int extra) {
    }
}
