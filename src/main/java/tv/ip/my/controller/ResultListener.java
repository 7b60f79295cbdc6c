/*
 * Seven callbacks, two of them carrying a ChatMessage; BaseApiClient keeps one in its listener
 * field.
 */
package tv.ip.my.controller;

import tv.ip.my.util.ChatMessage;

public interface ResultListener {
    void onResult(ChatMessage result);
    void onComplete();
    void onMessage(ChatMessage message);
    void onMissingCredentials();
    void onNotRegistered();
    void onSessionMissing();
    void onSessionUnavailable();
}
