/*
 * Dispatches the registration screen's buttons through one listener class, where the action code
 * fixed at construction picks the branch. Actions 0 to 3 and 21 to 23 handle the phone number, SMS
 * code and code-resend dialog. Actions 5 and 13 check nick and name, then send a registration
 * confirmation through the cloud stream's NotificationClient. Actions 8 and 9 send birth date,
 * gender or inviter through updateProfileJson with a RegistrationCallback. The other codes switch
 * view states, open the date picker, open help links or launch the country list. Each sending
 * branch calls startRequest before its network call.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.chat.fragments.DatePickerFragment;
import tv.ip.my.util.DialogType;

public final class MyRegistrationClickListener implements View.OnClickListener
{
    public final int action;
    public final MyRegistrationActivity activity;

    public MyRegistrationClickListener(MyRegistrationActivity activity_i, int action_i)
    {
        action=action_i;
        activity=activity_i;
    }

    @Override
    public void onClick(View view)
    {
        switch (action)
        {
            case 0:
            {
                // Once a code has been sent, this button moves to view state 2 instead of
                // requesting another SMS.
                if (activity.codeSent) activity.setViewState(2);
                else activity.submitPhoneRegistration(false);
                break;
            }
            case 1:
            {
                activity.setViewState(6);
                break;
            }
            case 2:
            {
                // Any open dialog is dismissed first. The new one is kept in activity.dialog so
                // that actions 21 to 23 can close it.
                if (activity.dialog!=null) activity.dialog.dismiss();
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                View dialogView=activity.getLayoutInflater().inflate(R.layout.fragment_resend_code,null);
                Button smsButton=(Button)dialogView.findViewById(R.id.btn_sms);
                Button callButton=(Button)dialogView.findViewById(R.id.btn_call);
                Button editNumberButton=(Button)dialogView.findViewById(R.id.btn_edit_number);
                // When the current country has a rule, the call button shows only if that
                // PageState is loaded. With no rule, the button keeps the layout's default
                // visibility.
                if (activity.countryRules.containsKey(activity.countryCode))
                    callButton.setVisibility(((PageState)activity.countryRules.get(activity.countryCode)).loaded?View.VISIBLE:View.GONE);
                // The dialog buttons reuse this class with codes 21 for SMS, 22 for a call and 23
                // for editing the number.
                smsButton.setOnClickListener(new MyRegistrationClickListener(activity, 21));
                callButton.setOnClickListener(new MyRegistrationClickListener(activity, 22));
                editNumberButton.setOnClickListener(new MyRegistrationClickListener(activity, 23));
                builder.setView(dialogView);
                builder.setNegativeButton("Fechar",new RegistrationDialogListener(activity, 3));
                // Once the activity is gone, the dialog is neither shown nor stored.
                if (!activity.isActivityGone()) activity.dialog=builder.show();
                break;
            }
            case 3:
            {
                activity.submitSmsCode();
                break;
            }
            case 4:
            {
                activity.setViewState(6);
                break;
            }
            case 5:
            {
                // Nick and name are trimmed but the password is taken as typed. The checks run in
                // the order nick, name, password, and only the first failure is reported.
                String newNick=com.google.gson.stream.IntEnumHelpers.trimmedText(activity.nickInput);
                String newName=com.google.gson.stream.IntEnumHelpers.trimmedText(activity.nameInput);
                String newPassword=activity.passwordInput.getText().toString();
                if (!ChatController.isValidUsername(newNick))
                {
                    activity.showAlert(activity.getResources().getString(R.string.invalid_nick),
                            activity.getResources().getString(R.string.invalid_nick_message));
                }
                else if (!ChatController.isValidLength(newName))
                {
                    activity.showAlert(activity.getResources().getString(R.string.invalid_name),
                            activity.getResources().getString(R.string.invalid_name_message));
                }
                else if (newPassword.length()<4)
                {
                    // Passwords shorter than 4 characters are refused: abc has length 3 and fails,
                    // abcd passes.
                    activity.showAlert("",
                            activity.getString(R.string.invalid_password_message));
                }
                else
                {
                    // The request starts before sending. The confirmation uses id 0 along with the
                    // stored device id and device password.
                    activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                    UserConfig userConfig=activity.controller.session.userConfig;
                    ((NotificationClient)activity.cloudStream.getTarget()).sendRegistrationConfirmation(0L, newNick, newName, null,
                            newPassword, "", userConfig.deviceId, userConfig.devicePassword);
                    // The soft keyboard is hidden only after the request has been sent, using the
                    // name field's window token.
                    InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.nameInput.getWindowToken(),0);
                }
                break;
            }
            case 6:
            {
                try
                {
                    if (!activity.isActivityGone())
                    {
                        // The latest year the picker offers is the current year minus 12.
                        int maxYear=Calendar.getInstance().get(Calendar.YEAR)-12;
                        // Any back stack entry is popped before the picker is added. The commit
                        // allows state loss, and any exception is only logged.
                        if (activity.getSupportFragmentManager().getBackStackEntryCount()>0)
                            activity.getSupportFragmentManager().popBackStack();
                        FragmentManager fragmentManager=activity.getSupportFragmentManager();
                        FragmentTransaction transaction=fragmentManager.beginTransaction();
                        transaction.add(R.id.root,
                                DatePickerFragment.newInstance(maxYear,activity.birthDate,
                                        activity.getResources().getString(R.string.birth_date)));
                        transaction.addToBackStack("datee_picker_fragment");
                        transaction.commitAllowingStateLoss();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 7:
            {
                // toggleLocation is called only while the location switch is unchecked; a tap
                // while it is checked does nothing.
                if (!activity.locationSwitch.isChecked()) MyRegistrationActivity.toggleLocation(activity);
                break;
            }
            case 8:
            {
                // Spinner position 1 maps to M, 2 to F and 3 to the free text field. Any other
                // position leaves pendingText as it was, which may hold a value from an earlier
                // tap.
                if (activity.genderSpinner.getSelectedItemPosition()==1) activity.pendingText="M";
                else if (activity.genderSpinner.getSelectedItemPosition()==2) activity.pendingText="F";
                else if (activity.genderSpinner.getSelectedItemPosition()==3) activity.pendingText=activity.genderInput.getText().toString();

                // A birthDate of 0 is taken as no date chosen, and it is checked before the
                // gender.
                if (activity.birthDate==0) activity.showAlert("",activity.getString(R.string.invalid_birth_date_message));
                else if ((activity.pendingText==null) || (activity.pendingText.isEmpty()))
                {
                    activity.showAlert("",activity.getString(R.string.invalid_gender_message));
                }
                else
                {
                    try
                    {
                        JSONObject json=new JSONObject();
                        // Only birth and gender are sent, and RegistrationCallback action 0
                        // handles the reply.
                        json.put("birth",activity.birthDate);
                        json.put("gender",activity.pendingText);
                        activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                        UserConfig userConfig=activity.controller.session.userConfig;
                        activity.controller.dataStore.updateProfileJson(json.toString(),userConfig.deviceId,
                                userConfig.devicePassword,new RegistrationCallback(activity, 0));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 9:
            {
                // The trimmed inviter code is sent without any local check, even when empty, and
                // RegistrationCallback action 1 handles the reply.
                String invitation=com.google.gson.stream.IntEnumHelpers.trimmedText(activity.invitationInput);
                try
                {
                    JSONObject json=new JSONObject();
                    json.put("inviter",invitation);
                    activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                    UserConfig userConfig=activity.controller.session.userConfig;
                    activity.controller.dataStore.updateProfileJson(json.toString(),userConfig.deviceId,
                            userConfig.devicePassword,new RegistrationCallback(activity, 1));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 10:
            {
                // This acts only in view state 10, where it returns to state 6.
                if (activity.viewState==10)
                    activity.setViewState(6);
                break;
            }
            case 11:
            {
                // Each tap adds one to pendingState. When the count reaches 10 or more, for
                // example going from 9 to 10, the switch text is enabled and the scroll hint is
                // updated.
                activity.pendingState++;
                if (activity.pendingState>=10)
                {
                    activity.thirdPartSwitchText.setEnabled(true);
                    MyRegistrationActivity.updateScrollHint(activity,activity.thirdPartScrollView,activity.thirdPartSwitchText);
                }
                break;
            }
            case 12:
            {
                activity.submitThirdPartLogin();
                break;
            }
            case 13:
            {
                // Runs the same nick and name checks as action 5, but with no password. The realm
                // suffix is appended only after validation, and the device password is sent in the
                // password slot.
                String newNick=com.google.gson.stream.IntEnumHelpers.trimmedText(activity.thirdPartNickInput);
                String newName=com.google.gson.stream.IntEnumHelpers.trimmedText(activity.thirdPartNameInput);
                if (!ChatController.isValidUsername(newNick))
                {
                    activity.showAlert(activity.getResources().getString(R.string.invalid_nick),
                            activity.getResources().getString(R.string.invalid_nick_message));
                }
                else if (!ChatController.isValidLength(newName))
                {
                    activity.showAlert(activity.getResources().getString(R.string.invalid_name),
                            activity.getResources().getString(R.string.invalid_name_message));
                }
                else
                {
                    activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                    UserConfig userConfig=activity.controller.session.userConfig;
                    ((NotificationClient)activity.cloudStream.getTarget()).sendRegistrationConfirmation(0L, newNick.concat(activity.nickSuffix), newName,
                            null, userConfig.devicePassword, "", userConfig.deviceId, userConfig.devicePassword);
                    InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.nameInput.getWindowToken(),0);
                }
                break;
            }
            case 14:
            {
                String forgotPassword=activity.getString(R.string.url_third_part_forgot_password);
                // An empty URL string leaves this link inactive. Otherwise the URL opens in a
                // chooser, with NEW_TASK added to the view intent.
                if (!forgotPassword.isEmpty())
                {
                    Uri url=Uri.parse(forgotPassword);
                    Intent intent=new Intent(Intent.ACTION_VIEW,url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(intent,"Abrir com ..."));
                }
                break;
            }
            case 15:
            {
                // Works like action 14, but uses the forgot-user URL.
                String forgotUser=activity.getString(R.string.url_third_part_forgot_user);
                if (!forgotUser.isEmpty())
                {
                    Uri url=Uri.parse(forgotUser);
                    Intent intent=new Intent(Intent.ACTION_VIEW,url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(intent,"Abrir com ..."));
                }
                break;
            }
            case 16:
            {
                activity.submitLogin();
                break;
            }
            case 17:
            {
                activity.setViewState(7);
                break;
            }
            case 18:
            {
                // From view state 6 this goes back to state 2 when that was the previous state,
                // otherwise to state 1. Outside state 6 it does nothing.
                if (activity.viewState==6)
                {
                    if (activity.previousViewState==2) activity.setViewState(2);
                    else activity.setViewState(1);
                }
                break;
            }
            case 19:
            {
                // Same as action 18, for a second button.
                if (activity.viewState==6)
                {
                    if (activity.previousViewState==2) activity.setViewState(2);
                    else activity.setViewState(1);
                }
                break;
            }
            case 20:
            {
                activity.submitProjectLogin();
                break;
            }
            case 21: //reenviar codigo via sms
            {
                if (activity.dialog!=null) activity.dialog.dismiss();
                // false requests the resend by SMS; action 22 passes true to request it by call.
                activity.submitPhoneRegistration(false);
                break;
            }
            case 22: //reenviar codigo via call
            {
                if (activity.dialog!=null) activity.dialog.dismiss();
                activity.submitPhoneRegistration(true);
                break;
            }
            case 23: //reconfigurar numero
            {
                if (activity.dialog!=null) activity.dialog.dismiss();
                // Editing the number closes the resend dialog and returns to view state 1.
                activity.setViewState(1);
                break;
            }
            default:  //mostrar lista de paises disponiveis
            {
                // Any code without its own branch opens the country list, and its result comes
                // back with request code 1.
                activity.startActivityForResult(new Intent(activity, MyCountryListActivity.class),1);
            }
        }
    }
}
