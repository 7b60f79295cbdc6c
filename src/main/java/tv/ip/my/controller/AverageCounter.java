/*
 * Averages the samples array as an integer sum divided by count, e.g. samples {3,4,6} with count 3
 * yields 4.
 */
package tv.ip.my.controller;

public final class AverageCounter
{
    public int[] samples;
    public int   count;
    public int   writeIndex;
    public long  streamId;
    public long  lastTime;

    public final int average()
    {
        int total = 0;

        for (int sample : this.samples)
        {
            total += sample;
        }

        return total / this.count;
    }
}
