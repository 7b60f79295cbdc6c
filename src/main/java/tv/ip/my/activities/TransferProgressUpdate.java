/*
 * Holds one snapshot of a file transfer and, when run, writes its label and percentage into the
 * owner activity's two text views.
 */
package tv.ip.my.activities;

import android.widget.TextView;

import java.util.Locale;

import tv.ip.box.R;

public final class TransferProgressUpdate implements Runnable {
    public final boolean recovering;
    public final String fileName;
    public final StreamActionListener listener;
    public final int percent;

    public TransferProgressUpdate(StreamActionListener listener, boolean recovering, String fileName, int percent) {
        this.listener = listener;
        this.recovering = recovering;
        this.fileName = fileName;
        this.percent = percent;
    }

    @Override
    public final void run() {
        TextView transferText = this.listener.owner.fileTransferText;
        // Label is the recovering or receiving string plus the file name, joined by ": ".
        transferText.setText(String.format(Locale.ENGLISH, "%s: %s", this.listener.owner.getString(this.recovering ? R.string.recovering : R.string.receiving), this.fileName));
        // "%d%%" turns percent 42 into "42%"; the value is shown unclamped.
        this.listener.owner.fileTransferProgressText.setText(String.format(Locale.ENGLISH, "%d%%", this.percent));
    }
}
