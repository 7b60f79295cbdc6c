/*
 * Pairs a decoder name with a label, as stored by StatsReport.registerDecoder.
 */
package tv.ip.my.model;

public final class DecoderInfo {
    public String decoder;
    public String label;
}
