/*
 * Empty marker type; DecoderThread holds its listener as this type.
 */
package tv.ip.my.util;

public interface CodecListener
{

}
