/*
 * Plain holder for a count, a floating value and a timestamp.
 */
package tv.ip.my.controller;

public final class MetricSample
{
    public int    count;
    public double value;
    public long   timestamp;
}
