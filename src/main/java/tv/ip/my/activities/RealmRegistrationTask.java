/*
 * Runs on the multi-realm registration activity with a string whose meaning depends on actionId.
 * For 0 the string is a terms version, saved as accepted_terms_version after the controller is
 * reset and before login setup finishes. For any other id it is a message, shown in an alert with
 * an empty title after the pending request is cancelled.
 */
package tv.ip.my.activities;

import tv.ip.my.database.ChatDatabase;

public final class RealmRegistrationTask implements Runnable {
    public final int actionId;
    public final BoxMultiRealmRegistrationActivity activity;
    public final String text;

    public RealmRegistrationTask(BoxMultiRealmRegistrationActivity activity, String str, int i) {
        this.actionId = i;
        this.activity = activity;
        this.text = str;
    }

    @Override
    public void run() {
        BoxMultiRealmRegistrationActivity boxMultiRealmRegistrationActivity;
        switch (actionId) {
            case 0:
                boxMultiRealmRegistrationActivity = this.activity;
                boxMultiRealmRegistrationActivity.controller.reset();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", this.text);
                boxMultiRealmRegistrationActivity.finishLoginSetup();
                break;
            default:
                boxMultiRealmRegistrationActivity = this.activity;
                int i = BoxMultiRealmRegistrationActivity.NO_VIEW;
                boxMultiRealmRegistrationActivity.cancelRequest();
                boxMultiRealmRegistrationActivity.showAlert("", this.text);
        }
    }
}
