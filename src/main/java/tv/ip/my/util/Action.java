/*
 * Declares a single no-argument callback that callers run for its side effects.
 */
package tv.ip.my.util;

public interface Action {
    void execute();
}
