/*
 * Holds one chunk of media bytes along with its valid length, timestamp, media id and whether the
 * bytes were copied or taken from the caller. init either copies data_size bytes or keeps the
 * caller's array. On null data or a size of zero or less it resets to an empty bucket. free and
 * finalize clear everything except mediaId.
 */
package tv.ip.myheart;

import java.util.Arrays;

public class MediaBucket {
    public byte[] buffer;
    public int size;
    public long timestamp;
    public long mediaId;
    public boolean dataCopied;

    public void init(byte[] data, int data_size, long timestamp, long media_id, boolean copy) {
        if ((data == null) || (data_size <= 0)) {
            this.buffer = null;
            this.size = 0;
            this.timestamp = 0;
            this.dataCopied = false;
        } else {
            // With copy true, Arrays.copyOf keeps exactly data_size bytes and pads with zeros past
            // the input's end. With copy false the caller's whole array is kept and only size
            // marks the valid part, e.g. a 10-byte array with size 4.
            if ((this.dataCopied = copy)) {
                this.buffer = Arrays.copyOf(data, data_size);
            } else {
                this.buffer = data;
            }

            this.size = data_size;
            this.timestamp = timestamp;
            this.dataCopied = copy;
        }

        // The media id is set even when the input is empty.
        this.mediaId = media_id;
    }

    /**
     * On non-empty input this overload leaves timestamp and mediaId unchanged, so values from an
     * earlier init remain.
     */
    public void init(byte[] data, int data_size, boolean copy) {
        if ((data == null) || (data_size <= 0)) {
            this.buffer = null;
            this.size = 0;
            this.timestamp = 0;
            this.dataCopied = false;
        } else {
            if ((this.dataCopied = copy)) {
                this.buffer = Arrays.copyOf(data, data_size);
            } else {
                this.buffer = data;
            }

            this.size = data_size;
            this.dataCopied = copy;
        }
    }

    public void free() {
        this.buffer = null;
        this.size = 0;
        this.timestamp = 0;
        this.dataCopied = false;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        this.buffer = null;
        this.size = 0;
        this.timestamp = 0;
        this.dataCopied = false;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public long getMediaId() {
        return this.mediaId;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int data_size) {
        this.size = data_size;
    }

    public boolean isDataCopied() {
        return this.dataCopied;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
