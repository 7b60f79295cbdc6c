/*
 * Completes registration once terms are accepted. It resets the activity's ChatController, stores
 * the accepted terms version, copies the name and birth date from a ChatMessage into the user
 * settings, and calls finishLoginSetup. Mode 0 does only that. Any other mode also shows the name
 * in the third-party name field and logs a successful result to analytics after setup.
 */
package tv.ip.my.activities;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.ChatMessage;

public final class TermsAcceptedRunnable implements Runnable {
    public final int mode;

    /**
     * str is the terms version to store. The ChatMessage carries the name in text and the birth
     * date in timestamp.
     */
    public TermsAcceptedRunnable(BoxMultiRealmRegistrationActivity boxMultiRealmRegistrationActivity, String str, ChatMessage chatMessage, int i) {
        this.mode = i;
        this.activity = boxMultiRealmRegistrationActivity;
        this.version = str;
        this.terms = chatMessage;
    }

    public final BoxMultiRealmRegistrationActivity activity;
    public final ChatMessage terms;
    public final String version;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        ChatMessage chatMessage = this.terms;
        String version = this.version;
        BoxMultiRealmRegistrationActivity boxMultiRealmRegistrationActivity = this.activity;
        switch (i) {
            case 0:
                ChatController controller = boxMultiRealmRegistrationActivity.controller;
                // The reset runs before the terms version and the user info are written.
                controller.reset();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", version);
                String name = chatMessage.text;
                // A null or empty text keeps the current user name; the birth date is written
                // either way.
                if (name != null && !name.isEmpty()) {
                    controller.settings.userInfo.setUserName(name, true);
                }
                controller.settings.userInfo.setBirthDate(chatMessage.timestamp, true);
                boxMultiRealmRegistrationActivity.finishLoginSetup();
                return;
            default:
                ChatController controller2 = boxMultiRealmRegistrationActivity.controller;
                controller2.reset();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", version);
                String thirdPartName = chatMessage.text;
                if (thirdPartName != null && !thirdPartName.isEmpty()) {
                    controller2.settings.userInfo.setUserName(thirdPartName, true);
                }
                controller2.settings.userInfo.setBirthDate(chatMessage.timestamp, true);
                // An empty but non-null name still goes into the text field and clears it, even
                // though setUserName was skipped above.
                if (thirdPartName != null) {
                    boxMultiRealmRegistrationActivity.txtNameThirdPart.setText(thirdPartName);
                }
                boxMultiRealmRegistrationActivity.finishLoginSetup();
                // Logged only after finishLoginSetup returns.
                boxMultiRealmRegistrationActivity.controller.getAnalytics().logResult(true);
                return;
        }
    }
}
