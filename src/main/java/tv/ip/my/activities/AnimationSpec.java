package tv.ip.my.activities;

/**
 * What a screen controller is asked to animate (see CallActivity.startAnimation). Declares no
 * methods.
 */
public interface AnimationSpec {
}
