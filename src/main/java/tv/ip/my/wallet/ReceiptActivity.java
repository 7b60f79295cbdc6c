/*
 * Lets the user attach a photo as the receipt for a wallet season and then submit an order with
 * it. onCreate reads the season id, document id, name and CPF from the intent extras, closes at
 * once if the season or document is missing, and fills an HTML message template with those values.
 * The upload button asks for storage and camera permissions, then openCamera has the camera app
 * write to a temp file whose path survives recreation, and onActivityResult compresses that image
 * and hands it to uploadFile. submitReceipt sends the order only while imageId is non-empty, and
 * onWalletLoad closes the screen with RESULT_OK unless the request reported an error.
 */
package tv.ip.my.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.Logger;
import tv.ip.permission.PermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyImageViewActivity;

public class ReceiptActivity extends BaseActivity implements WalletController.Listener {
        /**
         * Absolute path of the temp file the camera app writes to. It is saved in
         * onSaveInstanceState and restored in onCreate because the activity can be recreated while
         * the camera app is in front.
         */
        public String cameraFilePath = "";

        /**
         * Id of the uploaded receipt image. submitReceipt refuses to create an order while it is
         * empty, and both uploadFile and the remove button reset it.
         */
        public String imageId = "";
        public String imageFileUri = "";

        public String documentId = "";
        public String fullName = "";
        public String cpf = "";

        public WalletController.Season season = null;

    public Button uploadButton = null;

    public View imageViewRoot = null;
    public SimpleDraweeView imageView = null;

    public View attachView = null;
    public Button createOrderButton = null;
    public Button removeButton = null;
    /**
     * Permission result for the upload button: only a grant goes on to the camera, and a denial
     * leaves the screen as it is.
     */
    public PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openCamera();
        }

        @Override
        public void onPermissionDenied(java.util.ArrayList<String> deniedPermissions) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the path lets a capture that finishes after recreation still find its file in
        // onActivityResult.
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("camera_file_path", "");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The season is looked up by id in the shared WalletController, so an unknown or empty
            // id leaves season null.
            String salesId = extras.getString("season_id", "");
            if (!salesId.isEmpty()) {
                season = WalletController.getInstance().getSeason(salesId);
            }
            documentId = extras.getString("document_id", "");

            fullName = extras.getString("full_name", "");
            cpf = extras.getString("cpf", "");
        }
        // Both a known season and a document id are required. Returning before setContentView
        // means no view field is assigned on this path.
        if (this.season == null) {
            finish();
            return;
        }
        if (documentId.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_receipt);
        TextView title = (TextView)findViewById(R.id.txt_title);
        title.setText(R.string.receipt);

        ImageButton back = (ImageButton)findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton search = (ImageButton)findViewById(R.id.btn_open_search);
        search.setVisibility(View.GONE);

        TextView message = (TextView) findViewById(R.id.receipt_message);

        String receiptMessage = getString(R.string.receipt_html_message);

        // An opaque ARGB color formats as eight hex digits, and dropping the first two removes the
        // alpha byte; for example 0xFF1A2B3C gives "ff1a2b3c", then "1a2b3c", then "#1a2b3c".
        String hexColor = String.format("%x", AppController.getColor(this, R.color.mainColor));
        hexColor = hexColor.substring(2);
        hexColor = "#" + hexColor;
        // Each #TOKEN# placeholder in the template is replaced in turn. The date is today's, in
        // the device locale's short format.
        receiptMessage = receiptMessage.replaceAll("#COLOR#", hexColor);
        receiptMessage = receiptMessage.replaceAll("#FULL_NAME#", fullName);
        receiptMessage = receiptMessage.replaceAll("#CPF#", cpf);
        receiptMessage = receiptMessage.replaceAll("#SEASON_NAME#", season.getName());
        receiptMessage = receiptMessage.replaceAll("#START_DATE#", season.getStartDateStr());
        receiptMessage = receiptMessage.replaceAll("#END_DATE#", season.getEndDateStr());
        receiptMessage = receiptMessage.replaceAll("#VALUE#", season.getValueStr(false));
        receiptMessage = receiptMessage.replaceAll("#DATE#", DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(System.currentTimeMillis()));

        Log.d("walletlog", receiptMessage);

        // The template is HTML, so the substituted values end up inside markup that Html.fromHtml
        // turns into styled text.
        message.setText(Html.fromHtml(receiptMessage));

        attachView = findViewById(R.id.attach_view);
        imageView = (SimpleDraweeView) findViewById(R.id.image_view);

        uploadButton = (Button)findViewById(R.id.btn_upload);

        imageViewRoot = findViewById(R.id.image_view_root);
        removeButton = (Button)findViewById(R.id.btn_remove);
        createOrderButton = (Button)findViewById(R.id.btn_create_order);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen viewer opens only when a local image is attached.
                if(!imageFileUri.isEmpty())
                {
                    Intent intent = new Intent(ReceiptActivity.this, MyImageViewActivity.class);
                    intent.putExtra("IMAGE_FILE_URI", imageFileUri);
                    startActivity(intent);
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both values returns the screen to its no-receipt state: submitReceipt
                // shows the missing-receipt dialog again, and the preview is blanked with an empty
                // URI.
                imageId = "";
                imageFileUri = "";
                uploadButton.setVisibility(View.VISIBLE);
                imageViewRoot.setVisibility(View.GONE);
                imageView.setImageURI(Uri.EMPTY);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are requested together; openCamera runs only from the
                // callback's granted branch.
                requestPermissionsDefault(permissionCallback, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
            }
        });
        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSON error while building the order body is only printed, and the screen stays
                // as it was.
                try {
                    submitReceipt();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void openCamera() {
        // The permission callback can arrive after the activity has begun finishing; in that case
        // no camera is launched.
        if(isFinishing()) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The timestamp only labels the temp file prefix, and createTempFile still adds its
            // own unique part to the name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Create the File where the photo should go
            try {
                // The file is created in the app-specific external files directory. Its path is
                // stored before launch so that onActivityResult can locate the capture.
                File photoFile = File.createTempFile("take_photo_" + timeStamp, ".jpg", getExternalFilesDir(null));
                cameraFilePath = photoFile.getAbsolutePath();

                Context context = this;
                if(context == null) {
                    return;
                }

                // Continue only if the File was successfully created
                // Get the Uri of the file
                Uri photoFileUri = FileProvider.getUriForFile(context, "tv.ip.box.fileprovider", photoFile);
                // The camera app receives a FileProvider content URI for the output rather than a
                // raw file path.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Request code 2 is what onActivityResult matches to treat the result as a camera
                // capture. A failure to start the camera is only logged.
                try {
                    //Launch the default Camera app
                    startActivityForResult(takePictureIntent, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (IOException e) {
                // If the temp file cannot be created, the camera is not launched at all.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports success to the caller with an empty result intent, then closes the screen.
     */
    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void submitReceipt() throws JSONException {
        // Without an uploaded image id no order is sent; the user sees the missing-receipt dialog
        // instead.
        if(imageId.isEmpty())
        {
            showDialog("", getString(R.string.missing_receipt_message));
            return;
        }

        // Order body: the document and season ids, the current user as target, and the whole
        // current season balance as from_value, with the image id nested under receipt.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("document_id", documentId);
        jsonBody.put("season_id", season.getId());
        jsonBody.put("target", controller.getUserId());
        jsonBody.put("from_value", this.season.getBalance());

        JSONObject receipt = new JSONObject();
        receipt.put("image_id", imageId);

        jsonBody.put("receipt", receipt);

        // A request dialog is shown before the body is handed to WalletController together with a
        // WalletRequestCallback built from this activity.
        showMasRequestDialog(60000);
        WalletController.getInstance().createOrder(jsonBody, new WalletRequestCallback(this, 3));
    }

    @Override
    public void onWalletLoad(final WalletController.LoadState requestResult) {
        // The posted work touches views and may finish the activity, so it runs on the UI thread.
        // Only SUCCESS closes the screen with RESULT_OK.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Errors only show a toast and keep the screen open so the user can try again, and
                // any exception from the toast is swallowed.
                if (requestResult == WalletController.LoadState.NETWORK_ERROR) {
                    try {
                        Toast.makeText(ReceiptActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                else if (requestResult == WalletController.LoadState.FAILED) {
                    try {
                        Toast.makeText(ReceiptActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                else
                {
                    finishWithResult();
                }
            }
        });
    }

        /**
         * Any dialog already open is closed first, so currentDialog tracks a single dialog. A null
         * or empty title gives a dialog without a title. The one "OK" button is attached as the
         * negative button and just cancels the dialog.
         */
        public final void showDialog(String title, String message) {
            dismissDialog();
            if (currentDialog != null) {
                currentDialog.dismiss();
            }

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            if(title != null && !title.isEmpty()) {
                builder.setTitle(title);
            }

            builder.setMessage(message);

            String positiveText = "OK";
            builder.setNegativeButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

            try {
                // If builder.show() throws, the error is logged instead of crashing, and
                // currentDialog keeps its previous value.
                currentDialog = builder.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

    /**
     * Takes the path of the image to upload, and a null or empty path is ignored. The old image id
     * is dropped before the new upload starts, and the upload button is hidden so a second upload
     * cannot start from it.
     */
    public final void uploadFile(String path) {
        if(path == null || path.isEmpty()) {
            return;
        }

        imageId = "";
        imageFileUri = "file://" + path;

        uploadButton.setVisibility(View.GONE);

        File imgMedia = new File(path);
        Logger.log("WALLETLOG", "uploadFile " + imgMedia.length() + " bytes");
        showMasRequestDialog(60000);
        WalletController.getInstance().uploadFile(imgMedia, new WalletRequestCallback(this, 4));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the activity is finishing are ignored.
        if(isFinishing())
        {
            return;
        }
        // Only successful results are handled: request 1 is a picked file described by a "mime"
        // extra, and request 2 is the camera capture. Cancelled results leave the screen
        // unchanged.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                Uri fileUri = data.getData();
                String mime = data.getStringExtra("mime");
                if (mime == null) {
                    return;
                }
                // Only image MIME types are uploaded; any other type gets an unsupported-format
                // dialog, which is stored in currentDialog.
                if (mime.startsWith("image")) {
                    uploadFile(FileUtils.compressImage(this, fileUri.getPath(), 1280, mime));
                } else {
                    currentDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.unsuported_video_format_title)
                        .setMessage(R.string.unsuported_video_format_msg)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                }
            }
            else if (requestCode == 2) {
                if (cameraFilePath != null) {
                    // The original capture is deleted only after compressImage has read it. The
                    // upload uses the path compressImage returned, not the deleted file.
                    uploadFile(FileUtils.compressImage(this, cameraFilePath, 1280, "image/jpeg"));
                    try {
                        File fdelete = new File(cameraFilePath);
                        if (fdelete.exists()) {
                            fdelete.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path for the restore in onCreate.
        outState.putString("camera_file_path", cameraFilePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The attach area and the remove button are made visible each time the screen comes back
        // to the front.
        attachView.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
    }
}
