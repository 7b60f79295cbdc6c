/*
 * Two task states, with no wire names or parsing helpers attached.
 */
package tv.ip.realmssdk.model;

public enum TaskStatus {
    TODO,
    EXPIRED
}
