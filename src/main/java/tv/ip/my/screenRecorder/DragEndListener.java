/*
 * Callback that a DragTouchHandler invokes once each time an active drag ends.
 */
package tv.ip.my.screenRecorder;

public interface DragEndListener {
    void onDragEnd();
}
