package com.google.android.material.behavior;

import android.widget.Toast;

import java.io.File;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.StreamActionListener;

/**
 * UI step of a finished file transfer, run on the activity's thread (kind 1): listener is the
 * stream listener of the transfer, file the file and success whether it succeeded. The transfer
 * line of the activity empties and a received file is named in a toast.
 */
public final class TransferDoneRunnable implements Runnable {
    public final Object listener;
    public final Object file;
    public final Object success;
    public final int kind;

    public TransferDoneRunnable(Object listener, Object file, Object success, int kind) {
        this.listener = listener;
        this.file = file;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind != 1) {
            return;
        }
        HostActivity owner = ((StreamActionListener) this.listener).owner;
        owner.fileTransferText.setText("");
        owner.fileTransferProgressText.setText("");
        if ((Boolean) this.success && this.file != null) {
            Toast.makeText(owner, ((File) this.file).getName(), Toast.LENGTH_LONG).show();
        }
    }
}
