/*
 * An empty marker interface; implementing it adds no methods or behavior.
 */
package tv.ip.my.chat.fragments;

public interface FragmentMarker {

}
