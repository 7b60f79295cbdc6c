/*
 * Called by setState after each change, without the new state.
 */
package tv.ip.my.cloudStream;

public interface StateListener {
    public void onStateChanged();
}
