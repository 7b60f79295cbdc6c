/*
 * Transcodes one video file to an mp4 in a destination directory on an AsyncTask, showing a
 * non-cancelable progress dialog with a Cancel button while it runs. onPreExecute builds the
 * dialog on the UI thread. doInBackground notifies the callback and passes the dialog and the
 * limits to MediaController.convertVideo. onPostExecute dismisses the dialog and reports success,
 * an unneeded transcode (in which case the source is copied unchanged) or failure. The activity is
 * held weakly, so once it is gone the dialog is skipped and the background step returns FAILED.
 * The source file is deleted on cancel and at the end of onPostExecute.
 */
package tv.ip.my.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import tv.ip.my.R;
import tv.ip.myheart.videocompressor.MediaController;

public class VideoCompressor extends AsyncTask<Void, Void, MediaController.TranscoderResponse> {

    private static final String TAG = "VideoCompressor";

    private ProgressDialog mProgressDialog;
    /**
     * Weak so that the running task does not keep the activity alive.
     */
    private WeakReference<Activity> mContext;
    private VideoCompressorCallback mCallback;
    private File mFile;
    private String mFileName, mDstPath;
    private int maxBitrate, maxFrameSize;

    public VideoCompressor(Activity context, VideoCompressorCallback callback,
                           File file, String dstDir, String name, int _maxBitrate, int _maxFrameSize) {
        super();

        mContext = new WeakReference<>(context);
        mCallback = callback;
        mFile = file;
        mFileName = name;
        // For example, dstDir movies and name clip give movies/clip.mp4; every callback receives
        // this path.
        mDstPath = dstDir + "/" + mFileName + ".mp4";
        maxBitrate = _maxBitrate;
        maxFrameSize = _maxFrameSize;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d(TAG, "Start video compression");

        // Without an activity no dialog is built, and mProgressDialog stays null for the rest of
        // the run.
        if (mContext.get() == null) {
            return;
        }

        mProgressDialog = new ProgressDialog(mContext.get());
        mProgressDialog.setMessage(mContext.get().getString(R.string.transcoding_media));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setCancelable(false);
        // A finishing activity gets neither the Cancel button nor a shown dialog.
        if (mContext.get() != null && !((Activity) mContext.get()).isFinishing()) {
            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.get().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled
                    // instead of onPostExecute, so the cleanup and callback here are all a
                    // cancelled run gets.
                    cancel(true);

                    if (mFile.exists()) {
                        mFile.delete();
                    }

                    File fileDelete = new File(mDstPath);
                    if (fileDelete.exists()) {
                        fileDelete.delete();
                    }

                    if (mCallback != null) {
                        mCallback.canceledVideoEncoding(mDstPath);
                    }
                }
            });
            mProgressDialog.show();
        }
    }

    @Override
    protected MediaController.TranscoderResponse doInBackground(Void... voids) {
        // Checked again because the activity may have been collected after onPreExecute.
        if (mContext.get() == null) {
            return new MediaController.TranscoderResponse(MediaController.TranscoderStatus.FAILED, "context == null");
        }

        try {
            String path = mFile.getPath();
            if (mCallback != null) {
                // Runs on the worker thread, not the UI thread.
                mCallback.startingVideoEncoding(mDstPath);
            }

            // Any exception from the transcoder becomes a FAILED response carrying the exception's
            // message.
            return MediaController.getInstance().convertVideo(mProgressDialog, path, mDstPath, maxBitrate, maxFrameSize);
        } catch (Exception e) {
            e.printStackTrace();
            return new MediaController.TranscoderResponse(MediaController.TranscoderStatus.FAILED, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(MediaController.TranscoderResponse response) {
        super.onPostExecute(response);

        Log.d(TAG, "onPostExecute");

        try {
            // Errors from dismissing the dialog are swallowed so the result is still reported.
            if ((mContext.get() != null) && !((Activity) mContext.get()).isFinishing() && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        // SUCCESS and UNNECESSARY pass their status to finishVideoEncoding, and every other status
        // goes to failedVideoEncoding.
        if (response.getStatus() == MediaController.TranscoderStatus.SUCCESS) {
            Log.d(TAG,"Compression successfully!");

            if (mCallback != null) {
                mCallback.finishVideoEncoding(mDstPath, MediaController.TranscoderStatus.SUCCESS);
            }

        } else if (response.getStatus() == MediaController.TranscoderStatus.UNNECESSARY) {
            Log.d(TAG,"Compression not necessary");

            File dstFile = new File(mDstPath);
            try {
                // If the copy fails, the partial output is removed and the callback gets a
                // failure.
                FileUtils.copyFile(mFile, dstFile);
                if (mCallback != null) {
                    mCallback.finishVideoEncoding(mDstPath, MediaController.TranscoderStatus.UNNECESSARY);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (dstFile.exists()) {
                    dstFile.delete();
                }
                if (mCallback != null) {
                    mCallback.failedVideoEncoding(mDstPath);
                }
            }

        } else {
            if (mCallback != null) {
                mCallback.failedVideoEncoding(mDstPath);
            }
        }

        // The source is removed whatever the status, including failure, so callers cannot reuse it
        // after the task ends.
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
    }

    /**
     * Each method receives the destination path built in the constructor.
     */
    public interface VideoCompressorCallback {
        void canceledVideoEncoding(String outputFilePath);
        void startingVideoEncoding(String outputFilePath);
        void finishVideoEncoding(String outputFilePath, MediaController.TranscoderStatus status);
        void failedVideoEncoding(String outputFilePath);
    }
}
