/*
 * Declares a single no-argument refresh method for implementers to provide.
 */
package tv.ip.my.chat.fragments;

public interface Refreshable {
	void refresh();
}
