/*
 * Lets the user pick an image from the gallery or take one with the camera, then show it in a
 * zoomable viewer. onCreate reads the group and mode flags from the extras and makes the root view
 * a square as wide as the screen. It registers three result launchers, then either requests camera
 * permission or opens the picker. Results from the launchers go to CropImageResultListener with
 * codes 0 to 2, and back and OK go to CropDialogClickListener. An error on a MAS request shows an
 * upload-failed toast.
 */
package tv.ip.my.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import tv.ip.box.R;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.ZoomableImageView;

public class CropImageActivity extends BaseActivity {
    public boolean isGroup = false;
    public String groupId = null;
    public boolean takePhoto = false;
    public boolean onlyUpload = false;
    public ZoomableImageView imageViewer;
    public String cameraPath;
    public androidx.activity.result.ActivityResultLauncher takeCameraLauncher;
    public androidx.activity.result.ActivityResultLauncher pickImagesLauncher;
    public androidx.activity.result.ActivityResultLauncher pickLegacyLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        checkSessionOnResume = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isGroup = extras.getBoolean("EXTRA_IS_GROUP", false);
            groupId = extras.getString("EXTRA_GROUP_ID", null);
            takePhoto = extras.getBoolean("EXTRA_TAKE_PHOTO", false);
            onlyUpload = extras.getBoolean("EXTRA_ONLY_UPLOAD", false);
        }
        imageViewer = findViewById(R.id.imageViewer);
        RelativeLayout rootView = findViewById(R.id.root_view);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The root view becomes a square of the display width in pixels, for example 1080 by 1080
        // on a screen 1080 pixels wide.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        ImageButton backButton = findViewById(R.id.btn_back);
        ImageButton okButton = findViewById(R.id.btn_ok);
        if (backButton != null) backButton.setOnClickListener(new CropDialogClickListener(this, 0));
        if (okButton != null) okButton.setOnClickListener(new CropDialogClickListener(this, 1));
        // The launchers are registered in onCreate because registerForActivityResult must be
        // called before the activity reaches STARTED. Otherwise it throws IllegalStateException.
        pickLegacyLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new CropImageResultListener(this, 0)
        );
        pickImagesLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new CropImageResultListener(this, 1)
        );
        takeCameraLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new CropImageResultListener(this, 2)
        );
        // The camera path asks for CAMERA permission first. The gallery path opens the picker
        // right away (the launchers above are registered first, as both paths use them).
        if (takePhoto) {
            String[] permissions = { Manifest.permission.CAMERA };
            // permissionCallback is set in its field initializer, so it already exists when
            // onCreate passes it here.
            requestPermissionsDefault(permissionCallback, permissions);
        } else {
            pickImage();
        }
    }

    @Override
    public final void onRequestStateChanged(ConnectionProgress state, boolean isError) {
        // Only an error on a DIALOG_TYPE_MAS_REQUEST state shows the toast. Other states and
        // successful requests are ignored.
        if (state.state == DialogType.DIALOG_TYPE_MAS_REQUEST && isError) {
            Toast.makeText(this, R.string.upload_failed, Toast.LENGTH_LONG).show();
        }
    }

    public final void pickImage() {
        // On Android 13 and later the system photo picker is used. If no activity resolves the
        // intent nothing opens and no message is shown. The finishing check applies only to this
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isFinishing()) {
                Intent pickIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                pickIntent.setType("image/*");
                if (pickIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        pickImagesLauncher.launch(pickIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.gallery_app_not_found, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // Before Android 13 a generic pick intent on external image media is used. A missing
            // handler shows the gallery-not-found toast.
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            );
            try {
                pickLegacyLauncher.launch(pickIntent);
            } catch (ActivityNotFoundException ignored) {
                Toast.makeText(this, R.string.gallery_app_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final int getThumbnailSize() {
        float dpWidth = getResources().getDisplayMetrics().density;
        // The width in dp is widthPixels over density, truncated. The result is 52 divided by 360
        // over that width, so 52 at 360 dp. For example, 1440 px at density 3.5 gives 411 dp,
        // 360/411 ≈ 0.876, and 52/0.876 ≈ 59.4, truncated to 59.
        int size = (int) (52 / (360f / (int)(getResources().getDisplayMetrics().widthPixels / dpWidth)));
        return size;
    }

    public final com.google.firebase.messaging.AppCallback permissionCallback = new com.google.firebase.messaging.AppCallback(9, this);
}
