/*
 * Extends MediaBucket with channel count, sample rate and bytes per sample for audio. Samples
 * arrive either as bytes or as 16-bit shorts; shorts are packed into little-endian bytes before
 * the base init runs, and getShortBuffer unpacks them the same way.
 */
package tv.ip.myheart;

public class AudioBucket extends MediaBucket {
    public int channels;
    public int sampleRate;
    public int bytesPerSample;

    public void init(byte[] data, int data_size, int channels, int sample_rate, int bytes_per_sample, long timestamp, long media_id, boolean copy) {
        super.init(data, data_size, timestamp, media_id, copy);

        this.channels = channels;
        this.sampleRate = sample_rate;
        this.bytesPerSample = bytes_per_sample;
    }

    public void init(short[] data, int data_size, int channels, int sample_rate, int bytes_per_sample, long timestamp, long media_id, boolean copy) {
        // Each short becomes two bytes, low byte first, so 0x1234 is stored as 0x34 then 0x12. The
        // caller's array is zeroed as it is read.
        byte[] srcData = new byte[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            srcData[i * 2] = (byte) (data[i] & 0x00FF);
            srcData[(i * 2) + 1] = (byte) (data[i] >> 8);
            data[i] = 0;
        }

        super.init(srcData, data_size, timestamp, media_id, copy);

        // size becomes the stored length in bytes: twice data.length when copy is false, or
        // data_size when copy is true. It is 0 when data_size is zero or less.
        this.size = this.buffer != null ? this.buffer.length : 0;
        this.channels = channels;
        this.sampleRate = sample_rate;
        this.bytesPerSample = bytes_per_sample;
    }

    @Override
    public void free() {
        super.free();

        this.channels = 0;
        this.sampleRate = 0;
        this.bytesPerSample = 0;
    }

    public int getChannels() {
        return this.channels;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getBytesPerSample() {
        return this.bytesPerSample;
    }

    public short[] getShortBuffer() {
        byte[] data = this.buffer;
        int bufferLength = data.length / 2;
        short[] shortBuffer = new short[bufferLength];

        for (int i = 0; i < bufferLength; i++) {
            // The low byte is masked to 0..255 and the high byte keeps its sign, so bytes 0xFE,
            // 0xFF give 254 + (-256) = -2. A trailing odd byte is dropped.
            shortBuffer[i] = (short) ((short) (data[i * 2] & 0xFF) + (short) ((data[(i * 2) + 1]) << 8));
        }

        return shortBuffer;
    }

    public int getShortSize() {
        // Based on size, not on the array length, so it can differ from the length of
        // getShortBuffer's result.
        return this.size / 2;
    }
}
