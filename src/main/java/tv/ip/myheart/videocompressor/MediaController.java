package tv.ip.myheart.videocompressor;

import android.app.ProgressDialog;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Re-encodes a video to H.264 within a maximum bitrate and a maximum frame size (the longer side),
 * keeping its audio track as it is. A video that already fits is left alone (UNNECESSARY). The
 * work runs on the caller's thread; interrupting that thread cancels it.
 */
public class MediaController {
    private static final String TAG = "MediaController";
    private static final String MIME_AVC = "video/avc";
    private static final long TIMEOUT_US = 10000L;

    public enum TranscoderStatus {
        SUCCESS,
        UNNECESSARY,
        FAILED
    }

    public static class TranscoderResponse {
        private final TranscoderStatus status;
        private final String message;

        public TranscoderResponse(TranscoderStatus status, String message) {
            this.status = status;
            this.message = message;
        }

        public TranscoderStatus getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    private static volatile MediaController instance;

    public static MediaController getInstance() {
        MediaController local = instance;
        if (local == null) {
            synchronized (MediaController.class) {
                local = instance;
                if (local == null) {
                    local = new MediaController();
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * @param progress     shows the percentage of the video done, when given
     * @param maxBitrate   bits per second of the output video
     * @param maxFrameSize pixels of the longer side of the output video
     */
    public TranscoderResponse convertVideo(ProgressDialog progress, String sourcePath, String destinationPath,
                                           int maxBitrate, int maxFrameSize) {
        int width;
        int height;
        int rotation;
        int bitrate;
        long durationUs;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            bitrate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            durationUs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } catch (Exception e) {
            return new TranscoderResponse(TranscoderStatus.FAILED, "cannot read " + sourcePath + ": " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (width <= 0 || height <= 0) {
            return new TranscoderResponse(TranscoderStatus.FAILED, "no video track in " + sourcePath);
        }
        if ((maxBitrate <= 0 || (bitrate > 0 && bitrate <= maxBitrate))
                && (maxFrameSize <= 0 || Math.max(width, height) <= maxFrameSize)) {
            return new TranscoderResponse(TranscoderStatus.UNNECESSARY, null);
        }

        // The longer side becomes at most maxFrameSize; encoders want even sizes.
        double scale = maxFrameSize > 0 ? Math.min(1.0, maxFrameSize / (double) Math.max(width, height)) : 1.0;
        int outWidth = Math.max(2, ((int) Math.round(width * scale)) & ~1);
        int outHeight = Math.max(2, ((int) Math.round(height * scale)) & ~1);
        int outBitrate = maxBitrate > 0 ? (bitrate > 0 ? Math.min(bitrate, maxBitrate) : maxBitrate) : bitrate;

        try {
            transcode(progress, sourcePath, destinationPath, outWidth, outHeight, outBitrate, rotation, durationUs);
            return new TranscoderResponse(TranscoderStatus.SUCCESS, null);
        } catch (Exception e) {
            Log.e(TAG, "convertVideo failed", e);
            new File(destinationPath).delete();
            return new TranscoderResponse(TranscoderStatus.FAILED, e.getMessage());
        }
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private void transcode(ProgressDialog progress, String sourcePath, String destinationPath, int outWidth,
                           int outHeight, int outBitrate, int rotation, long durationUs) throws Exception {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        Surface inputSurface = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            videoExtractor.setDataSource(sourcePath);
            int videoTrack = findTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new IllegalStateException("no video track");
            }
            videoExtractor.selectTrack(videoTrack);
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);

            audioExtractor.setDataSource(sourcePath);
            int audioTrack = findTrack(audioExtractor, "audio/");

            MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_AVC, outWidth, outHeight);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, outBitrate > 0 ? outBitrate : 1000000);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                    inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_AVC);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = encoder.createInputSurface();
            encoder.start();

            // The decoder draws straight onto the encoder's surface, scaled to its size.
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, inputSurface, null, 0);
            decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            decoder.start();

            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            int muxerAudioTrack = -1;
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                muxerAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
            }
            int muxerVideoTrack = -1;

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean extractorDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            while (!encoderDone) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("canceled");
                }
                if (!extractorDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(index);
                        int size = videoExtractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            extractorDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, videoExtractor.getSampleTime(), 0);
                            videoExtractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        boolean render = info.size > 0;
                        decoder.releaseOutputBuffer(index, render);
                        if (render && progress != null && durationUs > 0) {
                            progress.setProgress((int) Math.min(100, info.presentationTimeUs * 100 / durationUs));
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    ByteBuffer encoded = encoder.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    if (info.size > 0 && muxerStarted) {
                        encoded.position(info.offset);
                        encoded.limit(info.offset + info.size);
                        muxer.writeSampleData(muxerVideoTrack, encoded, info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoderDone = true;
                    }
                }
            }
            if (!muxerStarted) {
                throw new IllegalStateException("encoder gave no output");
            }

            // The audio samples are copied unchanged.
            if (muxerAudioTrack >= 0) {
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                while (true) {
                    int size = audioExtractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    audioInfo.set(0, size, audioExtractor.getSampleTime(), audioExtractor.getSampleFlags());
                    muxer.writeSampleData(muxerAudioTrack, buffer, audioInfo);
                    audioExtractor.advance();
                }
            }
            if (progress != null) {
                progress.setProgress(100);
            }
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception ignored) {
                }
                decoder.release();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Exception ignored) {
                }
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (Exception ignored) {
                }
                muxer.release();
            }
            videoExtractor.release();
            audioExtractor.release();
        }
    }
}
