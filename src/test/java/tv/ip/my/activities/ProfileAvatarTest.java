package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;

/**
 * The avatar: on "edit profile" the user taps the avatar's upload button, picks "select
 * image", picks a photo in the gallery and confirms the crop; the image is uploaded and becomes
 * the user's avatar on the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProfileAvatarTest {

    @Test
    public void croppedPhotoIsUploadedAndSetAsTheAvatar() throws Exception {
        try (AppStart start = new AppStart()) {
            // profile editing on; a signed-in device
            ChatDatabase.instance.setBooleanSetting("GLOBAL_DB_DISABLE_EDIT_PROFILE_KEY", false);
            start.signIn("me16");
            // the phone has a photo picker, and a photo in it
            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new ActivityInfo();
            picker.activityInfo.packageName = "com.android.photopicker";
            picker.activityInfo.name = "com.android.photopicker.PhotoPickerActivity";
            shadowOf(start.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*"), picker);
            Uri photo = Uri.parse("content://media/picker/0/photo/1");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(start.app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));

            MyMainActivity main = (MyMainActivity) start.launch();
            main.profileMenu.editProfileButton.performClick();
            ProfileActivity profile = (ProfileActivity) start.afterAction();
            profile.findViewById(R.id.btn_upload).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

            CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, shadowOf(start.app).getNextStartedActivity()).setup().get();
            Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
            shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            crop.findViewById(R.id.btn_ok).performClick();

            assertTrue(start.server.requests().toString(), start.await(crop::isFinishing));
            // the server holds the upload, and it is the user's avatar
            String avatar = start.server.user("me16").get("avatar_id").getAsString();
            assertTrue(start.server.requests().toString(), start.server.requests().contains("POST /device/" + ChatController.instance.getDeviceId() + "/file -> 200"));
            assertFalse(avatar.isEmpty());
        }
    }
}
