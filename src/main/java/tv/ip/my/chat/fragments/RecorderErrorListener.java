/*
 * Receives MediaRecorder errors and ignores every one of them, so such failures trigger no
 * reaction.
 */
package tv.ip.my.chat.fragments;

import android.media.MediaRecorder;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener
{
    @Override
    public final void onError(final MediaRecorder mediaRecorder, final int what, final int extra)
    {

    }
}
