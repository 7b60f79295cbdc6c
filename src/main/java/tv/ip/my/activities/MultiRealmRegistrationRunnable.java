/*
 * Runs one step of the multi-realm registration screen, chosen by the action code. Action 0
 * appends the realm suffix to the third-party nick input and asks the data store to verify it,
 * with ResponseHandler action 2 as callback. Actions 1 to 4 show fixed alerts for a duplicate
 * nick, an invalid nick, a missing invitation code and an unknown error. Any other code ends the
 * pending request, refreshes the realm views and shows view 5, then submits the login form when
 * the realm came from the intent.
 */
package tv.ip.my.activities;

import tv.ip.box.R;

public final class MultiRealmRegistrationRunnable implements Runnable
{
    public final int action;
    public final BoxMultiRealmRegistrationActivity activity;

    public MultiRealmRegistrationRunnable(BoxMultiRealmRegistrationActivity activity_i, int action_i)
    {
        action=action_i;
        activity=activity_i;
    }

    @Override
    public void run()
    {
        switch (action)
        {
            case 0:
            {
                // Text and suffix are joined with no separator, so input abc with suffix xy is
                // checked as abcxy.
                String txt=activity.txtNickThirdPart.getText().toString().concat(activity.nickSuffix);
                activity.controller.dataStore.verifyNick(txt, new ResponseHandler(2,this));
                break;
            }
            case 1:
            {
                String title=activity.getString(R.string.nick_duplicate);
                String message=activity.getString(R.string.nick_duplicate_message);
                activity.showAlert(title,message);
                break;
            }
            case 2:
            {
                String title=activity.getString(R.string.invalid_nick);
                String message=activity.getString(R.string.invalid_nick_message);
                activity.showAlert(title,message);
                break;
            }
            case 3:
            {
                // Unlike the other alert branches, any exception while building this alert is
                // swallowed.
                try
                {
                    String title=activity.getString(R.string.invitation_code_not_exist_title);
                    String message=activity.getString(R.string.invitation_code_not_exist_message);
                    activity.showAlert(title,message);
                }
                catch (Exception ignored){}
                break;
            }
            case 4:
            {
                String message=activity.getString(R.string.unknow_error_102);
                // This alert has an empty title and only the message text.
                activity.showAlert("",message);
                break;
            }
            default:
            {
                activity.cancelRequest();
                activity.updateRealmViews();
                activity.showView(5);
                if (activity.realmFromIntent) activity.submitLoginForm();
            }
        }
    }
}
