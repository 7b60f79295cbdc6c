/*
 * Lifecycle hooks for ending the app and for initialising, starting and stopping the sponsor.
 */
package tv.ip.my.controller;

public interface ApplicationInterface {
    void terminate();
    void initSponsor();
    void startSponsor();
    void stopSponsor();
}
