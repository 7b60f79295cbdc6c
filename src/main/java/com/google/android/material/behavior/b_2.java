package com.google.android.material.behavior;

import android.widget.Toast;

import java.io.File;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.StreamActionListener;

/**
 * UI step of a finished file transfer, run on the activity's thread (kind 1): a is the stream
 * listener of the transfer, b the file and c whether it succeeded. The transfer line of the
 * activity empties and a received file is named in a toast.
 */
public final class b_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public b_2(Object listener, Object file, Object success, int kind) {
        this.a = listener;
        this.b = file;
        this.c = success;
        this.d = kind;
    }

    @Override
    public final void run() {
        if (this.d != 1) {
            return;
        }
        HostActivity owner = ((StreamActionListener) this.a).owner;
        owner.fileTransferText.setText("");
        owner.fileTransferProgressText.setText("");
        if ((Boolean) this.c && this.b != null) {
            Toast.makeText(owner, ((File) this.b).getName(), Toast.LENGTH_LONG).show();
        }
    }
}
