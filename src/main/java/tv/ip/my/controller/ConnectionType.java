/*
 * Four connection kinds: chat or channel, each over Wi-Fi or mobile.
 */
package tv.ip.my.controller;

public enum ConnectionType
{
    CHAT_WIFI,
    CHAT_MOBILE,
    CHANNEL_WIFI,
    CHANNEL_MOBILE;
}
