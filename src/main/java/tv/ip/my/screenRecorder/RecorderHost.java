/*
 * Interface with no members, implemented by RecorderService.
 */
package tv.ip.my.screenRecorder;

public interface RecorderHost {
}
