package tv.ip.my.util;

import tv.ip.my.controller.ApiException;

/**
 * Result callbacks for account requests. Every method receives an ApiException.
 * onCodeRequestResult and onNetworkError are the only ones without the response message.
 */
public interface RequestCallback {
    void onLoginResult(String username, String code, String transactionId, ChatMessage response, ApiException error);
    void onRegisterResult(String nick, String email, String password, ChatMessage response, ApiException error);
    void onAccountUpdate(String nick, String email, String password, String device, String phone, String key, String quality, ChatMessage response, ApiException error);
    void onLoginFailed(ChatMessage response, ApiException error);
    void onSmsResult(String phone, String message, String nick, ChatMessage response, ApiException error);
    void onCodeRequestResult(String phone, String message, String nick, ApiException error);
    void onNetworkError(ApiException error);
    void onRecoverPasswordFailed(ChatMessage response, ApiException error);
}
