/*
 * Declares an empty marker interface that has no members or methods.
 */
package tv.ip.my.controller;

public interface ControllerMarker {}
