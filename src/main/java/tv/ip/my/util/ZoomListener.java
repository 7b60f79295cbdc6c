/*
 * Empty marker type; ZoomTask casts it to MyImageViewActivity.
 */
package tv.ip.my.util;

public interface ZoomListener
{

}
