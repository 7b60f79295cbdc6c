/*
 * Three content kinds: Unknown has ordinal 0, message 1, link 2.
 */
package tv.ip.my.model;

public enum ContentType {
	Unknown, message, link
}
