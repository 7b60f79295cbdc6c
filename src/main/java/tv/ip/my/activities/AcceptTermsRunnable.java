/*
 * Completes a sign-in once the terms are accepted. It resets the activity's controller, stores the
 * accepted terms version in ChatDatabase, copies the user name and auth token from the ChatMessage
 * into settings, and then calls the activity's continueAfterAuth. The kind picks one of three
 * variants that share this core and differ in the steps added around it.
 */
package tv.ip.my.activities;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.ChatMessage;

public final class AcceptTermsRunnable implements Runnable {
    public final int kind;
    public final MyRegistrationActivity activity;
    public final String termsVersion;
    public final ChatMessage info;

    public AcceptTermsRunnable(MyRegistrationActivity myRegistrationActivity, String termsVersion, ChatMessage chatMessage, int kind) {
        this.kind = kind;
        this.activity = myRegistrationActivity;
        this.termsVersion = termsVersion;
        this.info = chatMessage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        ChatMessage chatMessage = this.info;
        String termsVersion = this.termsVersion;
        MyRegistrationActivity myRegistrationActivity = this.activity;
        switch (kind) {
            // Kind 0 also cancels resendTimer after continuing and logs a successful analytics
            // result.
            case 0: {
                myRegistrationActivity.controller.reset();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", termsVersion);
                String name = chatMessage.name;
                // A null or empty name keeps the stored user name. Only a non-empty name replaces
                // it, with true passed as the second argument.
                if (name != null && !name.isEmpty()) {
                    myRegistrationActivity.controller.settings.userInfo.setUserName(name, true);
                }
                myRegistrationActivity.controller.settings.setAuthToken(chatMessage.token);
                myRegistrationActivity.continueAfterAuth();
                myRegistrationActivity.resendTimer.cancel();
                myRegistrationActivity.controller.getHubAnalytics().logResult(true);
                return;
            }
            // Kind 1 is the plain path, with no timer cancel and no analytics call.
            case 1: {
                myRegistrationActivity.controller.reset();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", termsVersion);
                String name = chatMessage.name;
                if (name != null && !name.isEmpty()) {
                    myRegistrationActivity.controller.settings.userInfo.setUserName(name, true);
                }
                myRegistrationActivity.controller.settings.setAuthToken(chatMessage.token);
                myRegistrationActivity.continueAfterAuth();
                return;
            }
            // The default kind also copies the name into thirdPartNameInput and logs success. It
            // does not touch resendTimer.
            default: {
                myRegistrationActivity.controller.reset();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", termsVersion);
                String name = chatMessage.name;
                if (name != null && !name.isEmpty()) {
                    myRegistrationActivity.controller.settings.userInfo.setUserName(name, true);
                }
                myRegistrationActivity.controller.settings.setAuthToken(chatMessage.token);
                // Only null is tested here, so an empty name still clears the input field, while
                // the stored setting above keeps its old value.
                if (name != null) {
                    myRegistrationActivity.thirdPartNameInput.setText(name);
                }
                myRegistrationActivity.continueAfterAuth();
                myRegistrationActivity.controller.getHubAnalytics().logResult(true);
                return;
            }
        }
    }
}
