package tv.ip.my.util;

import android.media.MediaFormat;

/** A decoder around MediaCodec, as its listeners see it. */
public class MediaCodecWrapper {

    /** Told the new output format when the decoder's output format changes. */
    public interface OutputFormatChangedListener {
        void outputFormatChanged(MediaCodecWrapper sender, MediaFormat newFormat);
    }
}
