/*
 * Declares one callback with no arguments, onAction, which implementers run when an action
 * happens.
 */
package tv.ip.my.chat.fragments;

public interface ActionListener {
    void onAction();
}
