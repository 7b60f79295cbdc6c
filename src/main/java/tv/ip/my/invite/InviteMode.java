/*
 * Three invite access modes, which Invite parses from lowercase type strings.
 */
package tv.ip.my.invite;

public enum InviteMode {
    CLOSE,
    OPEN,
    RESTRICT
}
