package tv.ip.my.wallet;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;

import b.j.a.s;

import com.facebook.drawee.view.SimpleDraweeView;

import h.a0;
import h.c0;
import h.z;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lib.app.main.activity.BaseActivity;
import lib.app.main.core.AppController;
import lib.app.main.fragment.DatePickerFragment;
import lib.app.main.util.ChannelNotification;
import lib.app.main.util.DebugLog;
import lib.app.main.util.ImageUtils;
import lib.app.main.util.LoadingDialog;
import lib.app.main.util.ValidationUtils;
import lib.app.main.wallet.OrderCallback;
import lib.app.main.wallet.SubmitCallback;
import lib.app.main.wallet.UploadCallback;
import lib.app.main.wallet.WalletClient;
import lib.app.main.wallet.WalletManager;
import lib.app.permission.PermissionCallback;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyImageViewActivity;

/**
 * Order form for redeeming a wallet balance: the user either picks a stored document or fills in
 * personal data, optionally attaches an image, and submits.
 */
public class OrderFormActivity extends BaseActivity implements DatePickerFragment.OnDateSetListener,
        WalletManager.Callback {

    public AlertDialog infoDialog;

    // state
    public WalletManager.Wallet wallet;
    public List<WalletManager.Document> documents;
    public boolean requiresUpload = false;
    public int selectedIndex = 0;

    // contents used for upload and preview
    public String photoPath = "";
    public String imageId = "";
    public String imageUri = "";

    // Order form fields
    public EditText fullNameField;
    public EditText cpfField;
    public boolean skipWatcher = false;
    public String lastDigits = "";
    public long birthDate = 0;
    public EditText birthDateField;
    public EditText emailField;
    public EditText zipCodeField;
    public EditText addressField;
    public EditText complementField;
    public EditText neighborhoodField;
    public EditText cityField;
    public EditText stateField;
    public EditText countryField;
    public Button uploadButton;
    public View attachView;
    public SimpleDraweeView imageView;
    public Button removeButton;
    public Button createOrderButton;
    public AppCompatSpinner docsSpinner;

    public View imageViewRoot;

    // order success layout fields
    public View orderSuccessView;
    public Button closeButton;
    public View docSelectView;

    /**
     * Camera and storage permissions must both be granted before the camera opens.
     */
    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            openCamera();
        }
    };

    @Override
    public void onBirthDateSet(long date) {
        // Dates later than now are rejected and birthDate is left unchanged.
        if (date > Calendar.getInstance().getTimeInMillis()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlert("", getResources().getString(R.string.negative_birth_date_message));
                }
            });
        } else {
            // A date of 0 clears the field; submitOrderForm sends this millisecond value, not the
            // displayed text.
            birthDate = date;
            if (date == 0)
                birthDateField.setText("");
            else {
                String dateString = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                        .format(date);
                birthDateField.setText(dateString);
            }
        }

    }

    @Override
    public void onRequestError(WalletManager.ErrorType type) {
        // The callback may arrive off the main thread, so the UI work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == WalletManager.ErrorType.NETWORK_ERROR) {
                    try {
                        Toast.makeText(getActivityContext(), R.string.networkError, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                } else
                    showOrderSuccess(OrderFormActivity.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String walletId = extras.getString("id", "");
            if (!walletId.isEmpty())
                wallet = WalletManager.getInstance().getWallet(walletId);
        }
        // The activity cannot work without a wallet, so it closes before the layout is inflated.
        if (wallet == null) {
            finish();
            return;
        }

        // Wallets that use a receipt skip the document image here; the receipt flow runs in
        // ReceiptActivity.
        requiresUpload = !wallet.useReceipt;

        documents = WalletManager.getInstance().documents;

        setContentView(R.layout.activity_order_form);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.order);

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView balanceTextView = (TextView) findViewById(R.id.txt_balance);
        balanceTextView.setText(wallet.getBalance(true));
        TextView targetBalanceTextView = (TextView) findViewById(R.id.txt_target_balance);
        targetBalanceTextView.setText(wallet.getTargetBalance(true));

        findViewById(R.id.btn_open_search).setVisibility(View.GONE);

        // Find order form fields
        fullNameField = (EditText) findViewById(R.id.txt_full_name);
        cpfField = (EditText) findViewById(R.id.txt_cpf);
        birthDateField = (EditText) findViewById(R.id.txt_birth_date);
        emailField = (EditText) findViewById(R.id.txt_email);
        zipCodeField = (EditText) findViewById(R.id.txt_cep);
        addressField = (EditText) findViewById(R.id.txt_address);
        complementField = (EditText) findViewById(R.id.txt_address_complement);
        neighborhoodField = (EditText) findViewById(R.id.txt_neighborhood);
        cityField = (EditText) findViewById(R.id.txt_city);
        stateField = (EditText) findViewById(R.id.txt_state);
        countryField = (EditText) findViewById(R.id.txt_country);
        attachView = findViewById(R.id.attach_view);
        imageView = (SimpleDraweeView) findViewById(R.id.image_view);
        docSelectView = findViewById(R.id.doc_select_view);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        createOrderButton = (Button) findViewById(R.id.btn_create_order);
        imageViewRoot = findViewById(R.id.image_view_root);
        removeButton = (Button) findViewById(R.id.btn_remove);
        orderSuccessView = findViewById(R.id.order_success_view);
        closeButton = (Button) findViewById(R.id.btn_close);

        // reset form fields and remove image
        resetForm();

        // Format control for CPF field
        cpfField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String str = charSequence.toString();
                // Both the CPF and zip code watchers share skipWatcher and lastDigits, so
                // lastDigits always holds the digits of whichever field was reformatted last.
                String n_str = str.replaceAll("[^0-9]*", "");

                // The setText below fires this watcher again; the flag makes that nested call only
                // record the digit count and return, so the mask is never applied twice.
                if (skipWatcher) {
                    lastDigits = n_str;
                    skipWatcher = false;
                    return;
                }

                int i_digit = 0;
                String n_mask = "";

                // When digits were added, a separator is written as soon as the loop reaches it,
                // so typing "123" gives "123." and the next digit follows the dot.
                for (char c : "###.###.###-##".toCharArray()) {
                    if (c != '#' && n_str.length() > lastDigits.length()) {
                        n_mask += c;
                        continue;
                    } else if (c != '#' && n_str.length() < lastDigits.length() && n_str.length() != i_digit) {
                        n_mask += c;
                        continue;
                    }
                    // Running past the last digit throws, which ends the mask at the current
                    // length.
                    try {
                        n_mask += n_str.charAt(i_digit);
                    } catch (Exception e) {
                        break;
                    }
                    i_digit++;
                }
                skipWatcher = true;
                cpfField.setText(n_mask);
                // The cursor is moved to the end because the text was replaced as a whole.
                cpfField.setSelection(n_mask.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Format control for zip code field
        zipCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String str = charSequence.toString();
                String n_str = str.replaceAll("[^0-9]*", "");

                if (skipWatcher) {
                    lastDigits = n_str;
                    skipWatcher = false;
                    return;
                }

                int i_digit = 0;
                String n_mask = "";

                // Same rules as the CPF mask: typing "12345" yields "12.345-" and deleting back to
                // five digits yields "12.345".
                for (char c : "##.###-###".toCharArray()) {
                    if (c != '#' && n_str.length() > lastDigits.length()) {
                        n_mask += c;
                        continue;
                    } else if (c != '#' && n_str.length() < lastDigits.length() && n_str.length() != i_digit) {
                        n_mask += c;
                        continue;
                    }
                    try {
                        n_mask += n_str.charAt(i_digit);
                    } catch (Exception e) {
                        break;
                    }
                    i_digit++;
                }
                skipWatcher = true;
                zipCodeField.setText(n_mask);
                zipCodeField.setSelection(n_mask.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Register and handle click on birth date field.
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderFormActivity.this.showBirthDatePicker();
            }
        });

        List<String> docStrings = new ArrayList<>();

        for (WalletManager.Document doc : this.documents) {
            docStrings.add(doc.cpf.concat(" - ").concat(doc.fullName));
        }

        docStrings.add(this.getString(R.string.create_new));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivityContext(), android.R.layout.simple_spinner_item, docStrings);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        docsSpinner = (AppCompatSpinner) findViewById(R.id.list_docs);
        docsSpinner.setAdapter(spinnerArrayAdapter);

        if (this.documents.size() == 0)
            this.docSelectView.setVisibility(View.GONE);

        docsSpinner.setSelection(selectedIndex);

        docsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last spinner entry, "create new", sits at index documents.size(); that index
                // and anything past it mean a new document typed by hand.
                if (position >= documents.size()) {
                    OrderFormActivity.this.resetForm();
                } else {
                    WalletManager.Document doc = documents.get(position);
                    OrderFormActivity.this.fullNameField.setText(doc.getDisplayName());
                    OrderFormActivity.this.cpfField.setText(doc.getFormattedCpf());
                    OrderFormActivity.this.birthDateField.setText(doc.birthDate == 0 ? "" :
                            DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                                    .format(doc.birthDate));
                    OrderFormActivity.this.emailField.setText(doc.email);
                    OrderFormActivity.this.zipCodeField.setText(doc.zipCode);
                    OrderFormActivity.this.addressField.setText(doc.street);
                    OrderFormActivity.this.complementField.setText(doc.complement);
                    OrderFormActivity.this.neighborhoodField.setText(doc.neighborhood);
                    OrderFormActivity.this.cityField.setText(doc.city);
                    OrderFormActivity.this.stateField.setText(doc.state);
                    OrderFormActivity.this.countryField.setText(doc.country);
                    // A stored document is shown read-only; its fields are locked so the form
                    // always matches the document id sent by submitDocument.
                    OrderFormActivity.this.imageView.setImageURI(Uri.parse(doc.getImageUri()));

                    OrderFormActivity.this.fullNameField.setEnabled(false);
                    OrderFormActivity.this.cpfField.setEnabled(false);
                    OrderFormActivity.this.birthDateField.setEnabled(false);
                    OrderFormActivity.this.emailField.setEnabled(false);
                    OrderFormActivity.this.zipCodeField.setEnabled(false);
                    OrderFormActivity.this.addressField.setEnabled(false);
                    OrderFormActivity.this.complementField.setEnabled(false);
                    OrderFormActivity.this.neighborhoodField.setEnabled(false);
                    OrderFormActivity.this.cityField.setEnabled(false);
                    OrderFormActivity.this.stateField.setEnabled(false);
                    OrderFormActivity.this.countryField.setEnabled(false);

                    if (OrderFormActivity.this.requiresUpload)
                        OrderFormActivity.this.imageViewRoot.setVisibility(View.VISIBLE);
                    else
                        OrderFormActivity.this.imageViewRoot.setVisibility(View.GONE);

                    OrderFormActivity.this.attachView.setVisibility(View.GONE);
                    OrderFormActivity.this.removeButton.setVisibility(View.GONE);
                }

                // Other handlers use selectedIndex to choose between the stored-document path and
                // the new-form path.
                OrderFormActivity.this.selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Open document image
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // A stored document opens its remote image URL; a new document opens the local
                // file, or nothing if no image is attached.
                if (OrderFormActivity.this.selectedIndex < OrderFormActivity.this.documents.size()) {
                    intent = new Intent(getActivityContext(), MyImageViewActivity.class);
                    intent.putExtra("IMAGE_FILE_URL",
                            OrderFormActivity.this.documents.get(OrderFormActivity.this.selectedIndex).imageUrl);
                } else {
                    if (OrderFormActivity.this.imageUri.isEmpty())
                        return;
                    intent = new Intent(getActivityContext(), MyImageViewActivity.class);
                    intent.putExtra("IMAGE_FILE_URI", OrderFormActivity.this.imageUri);
                }
                startActivity(intent);
            }
        });

        // Remove document image
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing imageId means submitOrderForm will ask for a new upload when
                // requiresUpload is set.
                OrderFormActivity.this.imageId = "";
                OrderFormActivity.this.imageUri = "";
                OrderFormActivity.this.uploadButton.setVisibility(View.VISIBLE);
                OrderFormActivity.this.imageViewRoot.setVisibility(View.GONE);
                OrderFormActivity.this.imageView.setImageURI(Uri.EMPTY);
            }
        });

        // Register handler to upload image
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderFormActivity.this.runWithPermissions(OrderFormActivity.this.permissionCallback,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        });

        // Register handler to create the order
        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there are no stored documents, index 0 is "create new", so the full form is
                // submitted.
                if (documents.isEmpty() || selectedIndex >= documents.size()) {
                    try {
                        submitOrderForm(OrderFormActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        submitDocument(OrderFormActivity.this, documents.get(selectedIndex).id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if (wallet.useReceipt)
            createOrderButton.setText(R.string.next);
        else
            createOrderButton.setText(R.string.request_redemption);

        // Register handler to close order success view
        orderSuccessView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFormActivity.this.finish();
            }
        });

        ((ImageButton) this.findViewById(R.id.btn_info)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderFormActivity.this.showCannotRedeemDialog();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void resetForm() {
        // Reset fields
        fullNameField.setText("");
        cpfField.setText("");
        birthDateField.setText("");
        emailField.setText("");
        zipCodeField.setText("");
        addressField.setText("");
        complementField.setText("");
        neighborhoodField.setText("");
        cityField.setText("");
        stateField.setText("");
        // The country field defaults to "Brasil" and stays editable.
        countryField.setText("Brasil");
        imageView.setImageURI(Uri.EMPTY);

        fullNameField.setEnabled(true);
        cpfField.setEnabled(true);
        birthDateField.setEnabled(true);
        emailField.setEnabled(true);
        zipCodeField.setEnabled(true);
        addressField.setEnabled(true);
        complementField.setEnabled(true);
        neighborhoodField.setEnabled(true);
        cityField.setEnabled(true);
        stateField.setEnabled(true);
        countryField.setEnabled(true);

        // The attached image is kept only when it has both a local preview URI and an uploaded id;
        // a picked but not yet uploaded image is dropped.
        if (this.requiresUpload) {
            attachView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);

            if (!imageUri.isEmpty() && !imageId.isEmpty()) {
                imageView.setImageURI(Uri.parse(imageUri));
                imageViewRoot.setVisibility(View.VISIBLE);
            } else {
                imageViewRoot.setVisibility(View.GONE);
                uploadButton.setVisibility(View.VISIBLE);
                // With no image, the upload button stays visible and the hide below is skipped.
                return;
            }
        } else {
            attachView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            imageViewRoot.setVisibility(View.GONE);
        }

        uploadButton.setVisibility(View.GONE);
    }

    /**
     * The format arguments are, in order, wallet name, minimum value, balance and target balance;
     * Locale.ENGLISH fixes the number format whatever the device locale.
     */
    public final void showCannotRedeemDialog() {
        String msg = String.format(Locale.ENGLISH, this.getString(R.string.order_help),
                wallet.getName(), wallet.minimumValue, wallet.getBalance(true), wallet.getTargetBalance(true));

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                    R.style.DialogTransparent);
            View promptsView = getLayoutInflater().inflate(
                    R.layout.fragment_wallet_can_not_redeem_dialog, null);
            Button button = promptsView.findViewById(R.id.btn_close);

            ImageView iconView = (ImageView) promptsView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.ic_info_outline_white_24dp);
            iconView.setColorFilter(AppController.getColor(getActivityContext(), R.color.accentColor));

            TextView messageView = (TextView) promptsView.findViewById(R.id.txt_message);

            alertDialogBuilder.setView(promptsView);

            messageView.setText(msg);

            // infoDialog is assigned before the close listener can run, so the button dismisses
            // this dialog.
            infoDialog = alertDialogBuilder.show();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoDialog != null)
                        infoDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the activity is finishing are ignored.
        if (this.isFinishing())
            return;
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    if (requestCode == 1) {
                        // Request 1 needs both the data intent and its "mime" extra; anything but
                        // an image type gets the unsupported-format alert.
                        if (data == null)
                            return;
                        Uri uri = data.getData();
                        String mimeType = data.getStringExtra("mime");
                        if (mimeType == null)
                            return;
                        if (mimeType.startsWith("image")) {
                            String file = ImageUtils.compressImage(getActivityContext(), uri.getPath(), 1280, 1280,
                                    app.getUserId(), mimeType);
                            uploadImage(file);
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivityContext())
                                    .setTitle(R.string.unsuported_video_format_title)
                                    .setMessage(R.string.unsuported_video_format_msg)
                                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    } else {
                        // The camera writes to photoPath given as EXTRA_OUTPUT, so the result
                        // intent is not read; the compressed copy is uploaded and the original
                        // temp file deleted.
                        if (this.photoPath != null) {
                            String file = ImageUtils.compressImage(getActivityContext(), this.photoPath, 1280, 1280,
                                    app.getUserId(), "image/jpeg");
                            uploadImage(file);
                            try {
                                new File(this.photoPath).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 3:
                // ReceiptActivity was started with request code 3 by submitDocument; a successful
                // result shows the success view.
                if (resultCode == RESULT_OK) {
                    if (this.isActivityDestroyed())
                        return;

                    this.hideLoadingDialog();
                    orderSuccessView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public final void showBirthDatePicker() {
        try {
            if (this.isActivityDestroyed())
                return;

            // The picker receives the current birthDate, the current year minus 12 and 1900.
            int year = Calendar.getInstance().get(Calendar.YEAR) - 12;
            if (this.j0().b() > 0)
                this.j0().d();
            s fragmentTransaction = this.j0().a();
            fragmentTransaction.a(R.id.root, DatePickerFragment.newInstance(birthDate,
                    year, 1900, this.getResources().getString(R.string.birth_date)));
            fragmentTransaction.a("datee_picker_fragment");
            fragmentTransaction.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCamera() {
        if (this.isFinishing())
            return;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            // create file to hold the photo
            File photoFile = null;
            // The timestamp makes each temp photo name distinct; createTempFile adds its own
            // suffix as well.
            String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
            try {
                String prefix = "take_photo_" + timeStamp;
                photoFile = File.createTempFile(prefix, ".jpg", this.getExternalFilesDir(null));
                // photoPath is stored before launching the camera because onActivityResult reads
                // it for request code 2.
                this.photoPath = photoFile.getAbsolutePath();
                // Continue only if the File was successfully created
                Context context = getActivityContext();
                if (context == null)
                    return;

                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(
                        context,
                        "tv.ip.box.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Grants the camera app access to the content URI it has to write to.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // Request code 2 routes the result to the camera branch of onActivityResult.
                    startActivityForResult(takePictureIntent, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Any loading dialog and any earlier alert are dismissed, so only one alert shows at a time;
     * an empty or null title is left out.
     */
    public final void showAlert(String title, String msg) {
        this.hideLoadingDialog();

        if (this.alertDialog != null)
            this.alertDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        try {
            this.alertDialog = builder.show();
        } catch (RuntimeException error) {
            error.printStackTrace();
        }
    }

    public final void uploadImage(String compressFilePath) {

        // A null or empty path does nothing, leaving the form as it was.
        if (compressFilePath != null && !compressFilePath.isEmpty()) {
            // imageId is cleared until the upload reports back, so an image that is still
            // uploading never passes validation.
            imageId = "";
            // The local file URI is kept so the preview can open the image before the upload
            // finishes.
            imageUri = "file://" + compressFilePath;

            uploadButton.setVisibility(View.GONE);

            File file = new File(compressFilePath);

            DebugLog.log("WALLETLOG", "uploadFile ".concat(String.valueOf(file.length())).concat(" bytes"));
            // Any open loading dialog is hidden first so only one is attached at a time.
            this.hideLoadingDialog();

            loadingDialog = LoadingDialog.create(getActivityContext(), this,
                    LoadingDialog.DialogType.DIALOG_TYPE_MAS_REQUEST, 60000);
            LoadingDialog.attach(loadingDialog, this);

            WalletManager.getInstance().uploadFile(file, new UploadCallback(this));
        }
    }

    public static void submitDocument(OrderFormActivity activity, String documentId) throws JSONException {
        // Receipt wallets pass the document to ReceiptActivity, whose result comes back as request
        // code 3; others create the order directly.
        if(activity.wallet.useReceipt) {
            Intent intent = new Intent(activity.getActivityContext(), ReceiptActivity.class);
            intent.putExtra("document_id", documentId);
            intent.putExtra("full_name", activity.fullNameField.getText().toString());
            intent.putExtra("cpf", activity.cpfField.getText().toString());
            intent.putExtra("season_id", activity.wallet.getSeasonId());
            activity.startActivityForResult(intent, 3);
        } else {
            JSONObject params = new JSONObject();
            params.put("document_id", documentId);
            params.put("season_id", activity.wallet.getSeasonId());
            // The order target is the current user id, and the amount comes from wallet.fromValue.
            params.put("target", activity.app.getUserId());
            params.put("from_value", activity.wallet.fromValue);
            activity.hideLoadingDialog();
            activity.loadingDialog = LoadingDialog.create(activity.getActivityContext(), activity, LoadingDialog.DialogType
                    .DIALOG_TYPE_MAS_REQUEST, 60000);
            LoadingDialog.attach(activity.loadingDialog, activity);
            WalletManager.getInstance().createOrder(params, new OrderCallback(activity));
        }
    }

    public static void submitOrderForm(OrderFormActivity activity) throws JSONException {
        String fullName = activity.fullNameField.getText().toString();
        String cpf = activity.cpfField.getText().toString();
        String birthDate = activity.birthDateField.getText().toString();
        String email = activity.emailField.getText().toString();
        String zipCode = activity.zipCodeField.getText().toString();
        String street = activity.addressField.getText().toString();
        String complement = activity.complementField.getText().toString();
        String neighbourhood = activity.neighborhoodField.getText().toString();
        String city = activity.cityField.getText().toString();
        String state = activity.stateField.getText().toString();
        String country = activity.countryField.getText().toString();

        int errorMsg = 0;
        // The do/while(false) lets each check break out at its first failure, so only one error
        // message is shown, in this order: required fields, CPF, email, image.
        do {
            // The complement is the only optional field.
            if (fullName.isEmpty() || cpf.isEmpty() || birthDate.isEmpty() || email.isEmpty() ||
                    zipCode.isEmpty() || street.isEmpty() || neighbourhood.isEmpty() ||
                    city.isEmpty() || state.isEmpty() || country.isEmpty()) {
                errorMsg = R.string.order_form_fill_all_required_fields;
                break;
            }

            if (!ValidationUtils.isValidCpf(cpf)) {
                errorMsg = R.string.order_form_invalid_cpf;
                break;
            }

            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                errorMsg = R.string.order_form_invalid_email;
                break;
            }

            if (activity.requiresUpload && activity.imageId.isEmpty()) {
                errorMsg = R.string.order_form_upload_image;
                break;
            }
        } while (false);

        if (errorMsg != 0) {
            activity.showAlert("", activity.getString(errorMsg));
        } else {
            // An empty complement is sent as a single space.
            if (complement.isEmpty())
                complement = " ";

            String phoneNumber = activity.app.account.profile.getPhone();

            // With no phone on the profile, ten zeros are sent.
            if (phoneNumber.isEmpty())
                phoneNumber = "0000000000";

            JSONObject params = new JSONObject();
            params.put("full_name", fullName);
            params.put("cpf", cpf);
            params.put("birth", activity.birthDate);
            params.put("email", email);
            params.put("phone", phoneNumber);
            params.put("zipcode", zipCode);
            params.put("street", street);
            params.put("complement", complement);
            params.put("neighborhood", neighbourhood);
            params.put("city", city);
            params.put("state", state);
            params.put("country", country);

            if (activity.requiresUpload)
                params.put("image_id", activity.imageId);

            activity.hideLoadingDialog();
            activity.loadingDialog = LoadingDialog.create(activity.getActivityContext(), activity, LoadingDialog.DialogType
                    .DIALOG_TYPE_MAS_REQUEST, 60000);

            LoadingDialog.attach(activity.loadingDialog, activity);

            WalletManager walletManager = WalletManager.getInstance();
            SubmitCallback callback = new SubmitCallback(activity);
            WalletClient client = walletManager.client;
            // While the client is busy, no request is sent.
            if (client.busy)
                return;

            // The mas_token goes in the query string of the POST to baseUrl plus this path.
            String url = "/ledger/document/?mas_token=" + client.masToken;
            try {
                // req_id is the current time in milliseconds.
                params.put("req_id", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // build and enqueue the POST request for the new document
            c0 body = c0.a(WalletClient.jsonMediaType(), params.toString());
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.b(client.baseUrl + url);
            requestBuilder.a(client.headers);
            requestBuilder.a("POST", body);
            requestBuilder.a(ChannelNotification.Type.NOTIFICATION_QUIZ);
            a0 request = requestBuilder.a();
            // The request body is logged only in debug mode.
            if (AppController.debugMode)
                Log.d("WALLETLOG", "POST /ledger/document/ - body: " + params.toString());
            ((z) client.httpClient.a(request)).a(callback);
        }
    }

    /**
     * Does nothing once the activity is destroyed, so a late callback does not touch its views.
     */
    public static void showOrderSuccess(OrderFormActivity activity) {
        if (activity.isActivityDestroyed())
            return;

        activity.hideLoadingDialog();
        activity.orderSuccessView.setVisibility(View.VISIBLE);
    }

}
