/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package tv.ip.my.chat.fragments;

public interface Callback {}
