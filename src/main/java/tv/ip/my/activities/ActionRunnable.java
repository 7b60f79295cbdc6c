/*
 * Runs one UI or media step chosen by an integer kind, reading its target from owner and its input
 * from payload, each cast to the type that kind expects. Most kinds update views of an activity or
 * fragment after a network reply, camera frame or callback, usually reaching it through a
 * handler's target field. Kinds 21 and 23 decode an image and post a new instance with kind 20 or
 * 22 to the main looper, passing themselves as owner so the follow-up can reach the image view.
 * Kind 13 and every value not listed fall through to the permission bus. A wrong owner or payload
 * type for a kind throws a ClassCastException.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.Image;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.Camera2VideoFragment;
import tv.ip.my.chat.fragments.ChangeBannerFragment;
import tv.ip.my.chat.fragments.ChangeWelcomeMessageFragment;
import tv.ip.my.chat.fragments.GroupNotificationClickListener;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseCallback;
import tv.ip.my.metaverse.MetaverseRoom;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.screenRecorder.CameraOverlay;
import tv.ip.my.util.AppImageView;
import tv.ip.myheart.VideoBucket;

/**
 * Runs one of several actions, selected by {@code kind}, on the given owner and payload.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(); 13 and any unlisted value reach the default branch.
     */
    public final int kind;
    /**
     * Object the branch acts on, with a runtime type that depends on kind: for example a
     * ResponseHandler whose target leads to the activity, or, for kinds 20 and 22, another
     * ActionRunnable whose own owner is the image view.
     */
    public final Object owner;
    /**
     * Input for the branch, depending on kind: an ApiException, list, JSON value, bitmap, camera
     * image, Camera, string, URI or id set; the default branch posts it unchanged.
     */
    public final Object payload;

    /**
     * Arguments come as owner, kind, payload; kinds 21 and 23 rely on this order when they post a
     * follow-up with themselves as owner.
     */
    public ActionRunnable(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Serves as the match flag in kind 3 and as the count of filled welcome-message fields in
        // kind 16.
        int shown = 0;

        switch (kind) {
            // Nickname check reply: a 404 means the name was not found, so the hint shows it as
            // available in the success color; any other error or a null payload only hides the
            // spinner below.
            case 0: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    BoxMultiRealmRegistrationActivity.showErrorText(((MultiRealmRegistrationRunnable) ((ResponseHandler) handler).target).activity, R.color.nick_hint_success, R.string.nick_hint_available);
                }
                ((MultiRealmRegistrationRunnable) ((ResponseHandler) handler).target).activity.pgbNick.setVisibility(View.GONE);
                return;
            }
            case 1: {
                // Passes the user list to every non-null entry of the call activity's actionList,
                // then updates caller info and schedules a UI refresh; those two calls run even
                // when the list is null or empty.
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.owner;
                ArrayList listeners = ((CallActivity) dispatcher.target).actionList;
                if (listeners != null && !listeners.isEmpty()) {
                    for (Object obj : ((CallActivity) dispatcher.target).actionList) {
                        if (obj != null) {
                            ((MyMainView) obj).showUsers((List) this.payload);
                        }
                    }
                }
                CallActivity.updateCallerInfo((CallActivity) dispatcher.target);
                CallActivity.scheduleUiRefresh((CallActivity) dispatcher.target);
                return;
            }
            // Invitation check reply: here a 404 marks the invitation as unavailable in the error
            // color, while other errors leave the error view as it was; the progress bar is hidden
            // in every case.
            case 2: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    GetExtraLifeActivity activity = (GetExtraLifeActivity) ((androidx.activity.UiRunnable) ((ResponseHandler) handler).target).target;
                    activity.errorView.setText(activity.getString(R.string.invitation_hint_unavailable));
                    GetExtraLifeActivity colorActivity = (GetExtraLifeActivity) ((androidx.activity.UiRunnable) ((ResponseHandler) handler).target).target;
                    colorActivity.errorView.setTextColor(androidx.core.content.ContextCompat.getColor(colorActivity, R.color.nick_hint_error));
                    ((GetExtraLifeActivity) ((androidx.activity.UiRunnable) ((ResponseHandler) handler).target).target).errorView.setVisibility(View.VISIBLE);
                }
                ((GetExtraLifeActivity) ((androidx.activity.UiRunnable) ((ResponseHandler) handler).target).target).progressBar.setVisibility(View.GONE);
                return;
            }
            case 3: {
                // Walks the payload list of TopicRecord entries; an empty list goes straight to
                // the no-match path.
                Iterator iterator = ((List) this.payload).iterator();
                Object ownerObject;
                // This loop finds the first topic whose display name matches holder.value, ignoring
                // case.
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    ownerObject = this.owner;
                    if (hasNext) {
                        String displayName = ((TopicRecord) iterator.next()).getDisplayName();
                        com.google.android.material.appbar.TargetCallback holder = (com.google.android.material.appbar.TargetCallback) ownerObject;
                        if (displayName.equalsIgnoreCase((String) holder.value)) {
                            ((BaseActivity) holder.target).openChannel((String) holder.value, null);
                            // The bundle asks listeners of SET_CONVERSATION_TAB to switch to tab 1
                            // once the channel has been opened.
                            Bundle bundle = new Bundle();

                            bundle.putInt("EXTRA_TAB", 1);

                            EventBus.post("SET_CONVERSATION_TAB", bundle);

                            // Marks the match so the permission dialog below is skipped; only the
                            // first matching topic is opened.
                            shown = 1;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // After the loop the pending dialog is dismissed whether or not a topic matched.
                com.google.android.material.appbar.TargetCallback holder = (com.google.android.material.appbar.TargetCallback) ownerObject;
                ((BaseActivity) holder.target).dismissDialog();
                // With no matching topic, any current dialog is closed and replaced by a
                // permission-denied dialog, which is stored as currentDialog even when the
                // activity is gone and it is not shown.
                if (shown == 0) {
                    Dialog dialog = ((BaseActivity) holder.target).currentDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Any exception while building or showing the dialog is swallowed, leaving no
                    // dialog on screen.
                    try {
                        AlertDialog newDialog = new AlertDialog.Builder(Objects.requireNonNull((BaseActivity) ((com.google.android.material.appbar.TargetCallback) ownerObject).target))
                                .setMessage(R.string.you_do_not_have_permission_to_access_this_class)
                                .setPositiveButton(R.string.close, new DialogClickListener4(3, this))
                                .create();
                        ((BaseActivity) holder.target).currentDialog = newDialog;
                        if (!((BaseActivity) ((com.google.android.material.appbar.TargetCallback) ownerObject).target).isActivityGone()) {
                            ((BaseActivity) ((com.google.android.material.appbar.TargetCallback) ownerObject).target).currentDialog.show();
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            }
            case 4: {
                // Padding is zeroed before setBitmap so the new bitmap is laid out without the old
                // offsets; the image viewer is then shown and the video viewer and play button
                // hidden.
                UiTaskRunnable task = (UiTaskRunnable) this.owner;
                ((MyImageViewActivity) task.target).imageViewer.paddingX = 0;
                ((MyImageViewActivity) task.target).imageViewer.paddingY = 0;
                ((MyImageViewActivity) task.target).imageViewer.setBitmap((Bitmap) this.payload);
                ((MyImageViewActivity) task.target).imageViewer.setListener((MyImageViewActivity) task.target);
                ((MyImageViewActivity) task.target).imageViewer.setVisibility(View.VISIBLE);
                ((MyImageViewActivity) task.target).videoViewer.setVisibility(View.GONE);
                ((MyImageViewActivity) task.target).playButton.setVisibility(View.GONE);
                return;
            }
            case 5: {
                IncomingCallCallback callback = (IncomingCallCallback) this.owner;
                MyIncomingCallActivity activity = callback.activity;
                // Text is the group label, a colon and the payload name; for example, if the label
                // reads Group and the payload is Team, it shows "Group: Team".
                activity.groupNameView.setText(String.format("%s: %s", activity.getString(R.string.Group), (String) this.payload));
                callback.activity.groupNameView.setVisibility(View.VISIBLE);
                return;
            }
            // Profile-screen nickname check, following the same rule as kind 0: a 404 shows the
            // name as available, and the nickname spinner is always hidden.
            case 6: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    MyProfileActivity.showError(((InvitationCodeRunnable) ((ResponseHandler) handler).target).activity, R.color.nick_hint_success, R.string.nick_hint_available);
                }
                ((InvitationCodeRunnable) ((ResponseHandler) handler).target).activity.nickProgress.setVisibility(View.GONE);
                return;
            }
            // Profile invitation check: a 404 shows the unavailable text in the error color, and
            // the invite spinner is hidden regardless.
            case 7: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    MyProfileActivity activity = ((InvitationCodeRunnable) ((ResponseHandler) handler).target).activity;
                    activity.inviteErrorText.setText(activity.getString(R.string.invitation_hint_unavailable));
                    MyProfileActivity colorActivity = ((InvitationCodeRunnable) ((ResponseHandler) handler).target).activity;
                    colorActivity.inviteErrorText.setTextColor(androidx.core.content.ContextCompat.getColor(colorActivity, R.color.nick_hint_error));
                    ((InvitationCodeRunnable) ((ResponseHandler) handler).target).activity.inviteErrorText.setVisibility(View.VISIBLE);
                }
                ((InvitationCodeRunnable) ((ResponseHandler) handler).target).activity.inviteProgress.setVisibility(View.GONE);
                return;
            }
            // Registration nickname check: a 404 means available, and the nickname spinner is
            // always hidden.
            case 8: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    MyRegistrationActivity.showNicknameError(((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity, R.color.nick_hint_success, R.string.nick_hint_available);
                }
                ((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity.nicknameProgress2.setVisibility(View.GONE);
                return;
            }
            // Registration invitation check: a 404 means unavailable and is shown in the error
            // color; the invitation spinner is always hidden.
            case 9: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    MyRegistrationActivity activity = ((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity;
                    activity.invitationError.setText(activity.getString(R.string.invitation_hint_unavailable));
                    MyRegistrationActivity colorActivity = ((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity;
                    colorActivity.invitationError.setTextColor(androidx.core.content.ContextCompat.getColor(colorActivity, R.color.nick_hint_error));
                    ((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity.invitationError.setVisibility(View.VISIBLE);
                }
                ((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity.invitationProgress.setVisibility(View.GONE);
                return;
            }
            // Third-party nickname field on registration: a 404 means available, and its spinner
            // is always hidden.
            case 10: {
                ApiException e = (ApiException) this.payload;
                Object handler = this.owner;
                if (e != null && e.code == 404) {
                    MyRegistrationActivity.showThirdPartNicknameError(((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity, R.color.nick_hint_success, R.string.nick_hint_available);
                }
                ((RegistrationErrorRunnable) ((ResponseHandler) handler).target).activity.thirdPartNicknameProgress.setVisibility(View.GONE);
                return;
            }
            // Terms acceptance: the controller is told first, then the accepted version from
            // payload is saved under accepted_terms_version, and only then does registration
            // continue, so the saved version is in place when continueAfterAuth runs.
            case 11: {
                MyRegistrationActivity activity = (MyRegistrationActivity) this.owner;
                activity.controller.onTermsAccepted();
                ChatDatabase.instance.setStringSetting("accepted_terms_version", (String) this.payload);
                activity.continueAfterAuth();
                return;
            }
            case 12: {
                JSONArray array = (JSONArray) this.payload;
                // An empty result page adds 16 dp of bottom padding, converted to pixels (32 px at
                // density 2.0); only page 0 also shows the no-result background. Whatever the
                // result, the keyboard is then hidden, the adapter refreshed and both spinners
                // hidden.
                if (array.length() == 0) {
                    ((MySearchUserList) ((ResponseHandler) this.owner).target).listView.setPadding(0, 0, 0, (int) (((MySearchUserList) ((ResponseHandler) this.owner).target).getResources().getDisplayMetrics().density * 16.0f));
                    if (((MySearchUserList) ((ResponseHandler) this.owner).target).page == 0) {
                        ((MySearchUserList) ((ResponseHandler) this.owner).target).searchBg.setVisibility(View.VISIBLE);
                        ((MySearchUserList) ((ResponseHandler) this.owner).target).searchBgText.setText(((MySearchUserList) ((ResponseHandler) this.owner).target).getResources().getString(R.string.search_view_no_result));
                        ImageView bgImage = ((MySearchUserList) ((ResponseHandler) this.owner).target).searchBgImage;
                        bgImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable((MySearchUserList) ((ResponseHandler) this.owner).target, R.drawable.ic_error_outline_black_big));
                    }
                }
                ((InputMethodManager) ((MySearchUserList) ((ResponseHandler) this.owner).target).getSystemService("input_method")).hideSoftInputFromWindow(((MySearchUserList) ((ResponseHandler) this.owner).target).searchInput.getWindowToken(), 0);
                ((MySearchUserList) ((ResponseHandler) this.owner).target).adapter.notifyDataSetChanged();
                ((MySearchUserList) ((ResponseHandler) this.owner).target).progress.setVisibility(View.GONE);
                ((MySearchUserList) ((ResponseHandler) this.owner).target).progressBottom.setVisibility(View.GONE);
                return;
            }
            case 14: {
                // Camera frame handler: an accepted frame's first two planes are copied into a
                // reused byte buffer and passed to the encoder thread as a VideoBucket; the
                // finally block closes the image on every path, dropped frames included.
                Image image = (Image) this.payload;
                long nanoTime = System.nanoTime();
                Object ownerObject = this.owner;
                long lastFrame = ((Camera2VideoFragment) ownerObject).lastFrameNanos;
                try {
                    // Drop frames arriving faster than 1.5 times the target frame rate
                    if (nanoTime - lastFrame < 1.0f / (((Camera2VideoFragment) ownerObject).videoFps * 1.5f) * 1.0E9d) {
                        throw new Exception("Frame dropped");
                    }
                    ((Camera2VideoFragment) ownerObject).lastFrameNanos = System.nanoTime();
                    Image.Plane firstPlane = image.getPlanes()[0];
                    Image.Plane secondPlane = image.getPlanes()[1];
                    int secondSize = secondPlane.getBuffer().remaining();
                    int firstSize = firstPlane.getBuffer().remaining();
                    // The buffer holds plane 0 and then plane 1 back to back, plus one spare byte;
                    // for example, sizes 1000 and 499 give 1500. It is reallocated only when that
                    // total changes, so frames of one size share the same array.
                    int bufferSize = firstSize + secondSize + 1;
                    if (((Camera2VideoFragment) this.owner).frameBuffer == null || ((Camera2VideoFragment) this.owner).frameBuffer.length != bufferSize) {
                        ((Camera2VideoFragment) this.owner).frameBuffer = new byte[bufferSize];
                    }
                    firstPlane.getBuffer().get(((Camera2VideoFragment) this.owner).frameBuffer, 0, firstSize);
                    // Plane 1 is written starting at offset firstSize, directly after plane 0.
                    secondPlane.getBuffer().get(((Camera2VideoFragment) this.owner).frameBuffer, firstSize, secondSize);
                    firstPlane.getRowStride();
                    secondPlane.getRowStride();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // Without an encoder thread the copied frame is discarded.
                    if (((Camera2VideoFragment) this.owner).encoderThread != null) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            VideoBucket bucket = new VideoBucket();

                            // The bucket receives the whole buffer length, spare byte included.
                            bucket.init(((Camera2VideoFragment) this.owner).frameBuffer, ((Camera2VideoFragment) this.owner).frameBuffer.length, width, height, false);

                            bucket.setFormat(35);

                            ((Camera2VideoFragment) this.owner).encoderThread.onFrame(bucket, 0, false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                } finally {
                    image.close();
                }
            }
            // Fills the banner form from body.action_banner. A missing enabled, text or link key
            // falls back to false or an empty string, while a missing body or action_banner throws
            // and leaves the form untouched.
            case 15: {
                Object handler = this.owner;
                try {
                    JSONObject jsonObject = ((JSONObject) this.payload).getJSONObject("body").getJSONObject("action_banner");
                    if (jsonObject != null) {
                        boolean enabled = jsonObject.optBoolean("enabled", false);
                        String text = jsonObject.optString("text", "");
                        String link = jsonObject.optString("link", "");
                        ((ChangeBannerFragment) ((ResponseHandler) handler).target).bannerTextInput.setText(text);
                        ((ChangeBannerFragment) ((ResponseHandler) handler).target).bannerLinkInput.setText(link);
                        ((ChangeBannerFragment) ((ResponseHandler) handler).target).enableBannerCheckBox.setChecked(enabled);
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 16: {
                try {
                    // If welcomeMessages is absent, no field is filled.
                    JSONArray messages = ((JSONObject) this.payload).getJSONObject("body").optJSONArray("welcomeMessages");
                    if (messages != null) {
                        for (int index = 0; index < messages.length(); index++) {
                            JSONObject jsonObject = messages.getJSONObject(index);
                            // Entries without a text key are skipped without taking a slot; for
                            // example, entries [text a, no text, text b] put a in field 1 and b in
                            // field 2 and leave field 3 as it was.
                            if (jsonObject.has("text")) {
                                jsonObject.getString("text");
                                // Once three fields are filled the branch returns, ignoring any
                                // later entries.
                                if (shown < 3) {
                                    Object handler = this.owner;
                                    try {
                                        if (shown == 0) {
                                            ChangeWelcomeMessageFragment fragment = (ChangeWelcomeMessageFragment) ((ResponseHandler) handler).target;
                                            fragment.welcomeMessage1.setText(jsonObject.getString("text"));
                                        } else if (shown == 1) {
                                            ChangeWelcomeMessageFragment fragment = (ChangeWelcomeMessageFragment) ((ResponseHandler) handler).target;
                                            fragment.welcomeMessage2.setText(jsonObject.getString("text"));
                                        } else if (shown == 2) {
                                            ChangeWelcomeMessageFragment fragment = (ChangeWelcomeMessageFragment) ((ResponseHandler) handler).target;
                                            fragment.welcomeMessage3.setText(jsonObject.getString("text"));
                                        }
                                        shown++;
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                continue;
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 17: {
                // Shows the notification result text in a dialog built on the owning fragment's
                // context, then re-enables the view held in callback.payload whether or not the
                // dialog appeared.
                ResultCallback callback = (ResultCallback) this.owner;
                AlertDialog dialog = new AlertDialog.Builder(((GroupNotificationClickListener) callback.target).owner.getContext())
                        .setTitle(R.string.send_notification)
                        .setMessage((String) this.payload)
                        .setPositiveButton(R.string.close, new DialogClickListener4(15, this))
                        .create();
                // The dialog is shown only when getActivity() is non-null and not finishing.
                if (((GroupNotificationClickListener) callback.target).owner.getActivity() != null && !((GroupNotificationClickListener) callback.target).owner.getActivity().isFinishing()) {
                    dialog.show();
                }
                ((View) callback.payload).setEnabled(true);
                return;
            }
            case 18: {
                // Rebuilds the room list from Metaverse.getRooms() and resets each room's flags.
                // Rooms whose id is in the payload set are marked not joinable, and the first room
                // is then flagged as ended. The list view is shown and the adapter refreshed even
                // when the list is empty.
                MetaverseCallback callback = (MetaverseCallback) this.owner;
                callback.fragment.roomList.clear();
                callback.fragment.roomList.addAll(Metaverse.getRooms());
                for (MetaverseRoom room : (ArrayList<MetaverseRoom>) callback.fragment.roomList) {
                    room.joinable = true;
                    room.joined = false;
                    room.active = false;
                    room.ended = false;
                    if (((HashSet) this.payload).contains(room.id)) {
                        room.joinable = false;
                    }
                }
                if (!callback.fragment.roomList.isEmpty()) {
                    ArrayList arrayList = callback.fragment.roomList;
                    ((MetaverseRoom) arrayList.get(0)).ended = true;
                }
                callback.fragment.listView.setVisibility(View.VISIBLE);
                callback.fragment.emptyView.setVisibility(View.GONE);
                callback.fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 19: {
                // Handles the result of opening the camera. busy is cleared first; a pending stop
                // request takes priority and releases the camera, a null camera sets cameraLost,
                // and otherwise the preview starts.
                CameraOverlay overlay = (CameraOverlay) this.owner;
                overlay.camera = (Camera) this.payload;
                overlay.busy = false;
                if (overlay.stopRequested) {
                    overlay.stopRequested = false;
                    overlay.releaseCamera();
                } else if (overlay.camera == null) {
                    overlay.cameraLost = true;
                } else {
                    overlay.startPreview();
                }
                return;
            }
            // Main-looper follow-up posted by kind 21: owner is that kind-21 runnable, whose owner
            // is the AppImageView that receives the decoded bitmap.
            case 20: {
                try {
                    ((AppImageView) ((ActionRunnable) this.owner).owner).setImageBitmap((Bitmap) this.payload);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 21: {
                // Payload is a data-URI-style string; the part after the first comma is
                // Base64-decoded into a bitmap.
                Object view = this.owner;
                Object dataUri = this.payload;
                try {
                    // A null or empty string returns without touching the view.
                    if (((String) dataUri) != null && !((String) dataUri).isEmpty()) {
                        // A string without a comma throws ArrayIndexOutOfBoundsException, which is
                        // caught below and clears the image; any text after a second comma is
                        // ignored.
                        byte[] bytes = Base64.decode(((String) dataUri).split(",")[1].getBytes(), 0);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            // A decoded bitmap is set on the main looper through a kind-20
                            // instance; a failed decode clears the image directly in this runnable
                            // instead.
                            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 20, bitmap));
                        } else {
                            ((AppImageView) view).setImageBitmap(null);
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ((AppImageView) view).setImageBitmap(null);
                    return;
                }
            }
            // Main-looper follow-up posted by kind 23: sets the video thumbnail on the view held
            // as that runnable's owner.
            case 22: {
                try {
                    ((AppImageView) ((ActionRunnable) this.owner).owner).setImageBitmap((Bitmap) this.payload);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 23: {
                Object view = this.owner;
                Object uri = this.payload;
                try {
                    // A null, Uri.EMPTY or empty-text URI clears the image; otherwise a thumbnail
                    // is made from the URI path.
                    if (((Uri) uri) != null && Uri.EMPTY != (Uri) uri && !((Uri) uri).toString().isEmpty()) {
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(((Uri) uri).getPath(), 3);
                        // If no thumbnail can be made, the view keeps its current image, unlike
                        // the empty-URI path.
                        if (thumbnail != null) {
                            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 22, thumbnail));
                        }
                        return;
                    }
                    ((AppImageView) view).setImageBitmap(null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ((AppImageView) view).setImageBitmap(null);
                    return;
                }
            }
            // Kind 13 and any other unlisted kind forward the payload to the permission bus.
            default:
                tv.ip.permission.PermissionBus.getInstance().post(this.payload);
        }
    }
}
