/*
 * Plain holder of an attachment's size, title, url and start time.
 */
package tv.ip.my.model;

public final class Attachment {
	public long size;
	public String title;
	public String url;
	public long startTime;
}
