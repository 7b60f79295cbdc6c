package tv.ip.my.util;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;

/**
 * Result callbacks for account requests. Every method receives an ApiException.
 * onCodeRequestResult and onNetworkError are the only ones without a ChatController.
 */
public interface RequestCallback {
    void onLoginResult(String username, String code, String transactionId, ChatController service, ApiException error);
    void onRegisterResult(String nick, String email, String password, ChatController service, ApiException error);
    void onAccountUpdate(String nick, String email, String password, String device, String phone, String key, String quality, ChatController service, ApiException error);
    void onLoginFailed(ChatController service, ApiException error);
    void onSmsResult(String phone, String message, String nick, ChatController service, ApiException error);
    void onCodeRequestResult(String phone, String message, String nick, ApiException error);
    void onNetworkError(ApiException error);
    void onRecoverPasswordFailed(ChatController service, ApiException error);
}
