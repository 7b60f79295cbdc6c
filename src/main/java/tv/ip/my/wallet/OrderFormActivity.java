/*
 * Collects the holder's personal and address data for a redemption order on one wallet season,
 * then submits it. The user either picks a saved document from a spinner, which fills and locks
 * the form, or chooses the final "create new" entry and types the data; CPF and zip code are
 * masked as they are typed. When `requiresUpload` is set, a camera photo is compressed and
 * uploaded through `WalletController`, and its preview lives in `imageUri`. A saved document goes
 * through `submitDocument`, which either opens `ReceiptActivity` (request code 3) or creates the
 * order. A new entry goes through `submitOrderForm`, which validates the fields and POSTs them.
 * `onCreate` must bind every view before `resetForm` or either watcher runs.
 */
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

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.fragments.DatePickerFragment;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationType;
import tv.ip.permission.PermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyImageViewActivity;

/**
 * Implements `DatePickerListener`, so the date chosen in the picker opened by
 * `showBirthDatePicker` comes back through `onDateResult`.
 */
public class OrderFormActivity extends BaseActivity implements DatePickerFragment.DatePickerListener {

    /**
     * Kept in a field so the close button wired in `showCannotRedeemDialog` can dismiss the dialog
     * that `show()` returned.
     */
    public AlertDialog infoDialog;

    // state
    public WalletController.Season wallet;
    /**
     * Spinner positions 0 to size-1 map one-to-one onto this list; position size() is the extra
     * "create new" entry.
     */
    public List<WalletController.Document> documents;
    /**
     * Set in `onCreate` to the inverse of `needReceipt()`. It decides whether the attachment views
     * are shown, whether an uploaded image is required, and whether `image_id` is sent.
     */
    public boolean requiresUpload = false;
    /**
     * Mirrors the spinner position; any value >= `documents.size()` means the user is entering a
     * new document.
     */
    public int selectedIndex = 0;

    // contents used for upload and preview
    public String photoPath = "";
    /**
     * Cleared whenever a new image is chosen or removed; `submitOrderForm` refuses to submit while
     * it is empty and `requiresUpload` is set.
     */
    public String imageId = "";
    public String imageUri = "";

    // Order form fields
    public EditText fullNameField;
    public EditText cpfField;
    /**
     * Shared by both the CPF and zip code watchers. It is set just before a watcher calls
     * `setText` itself, so the re-entrant `onTextChanged` only records the digits and does not
     * mask the text a second time.
     */
    public boolean skipWatcher = false;
    /**
     * Digits of the last masked text. Comparing its length with the new digit count tells a
     * watcher whether the user added or deleted. The CPF and zip code watchers share it.
     */
    public String lastDigits = "";
    /**
     * Epoch millis from the picker, where 0 means unset. This value, not the field's display text,
     * is sent as "birth".
     */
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
     * Opens the camera only after both requested permissions are granted; a denial does nothing.
     */
    public PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openCamera();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Rejects dates later than now with an alert and leaves `birthDate` unchanged. A date of 0
     * clears the field; any other date is shown in the default locale's LONG style.
     */
    @Override
    public void onDateResult(long date) {
        if (date > Calendar.getInstance().getTimeInMillis()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlert("", getResources().getString(R.string.negative_birth_date_message));
                }
            });
        } else {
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

    /**
     * Shows the toast on the UI thread. `NETWORK_ERROR` gets the network message and every other
     * state gets the server error message; toast failures are swallowed.
     */
    public void onRequestError(WalletController.LoadState type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == WalletController.LoadState.NETWORK_ERROR) {
                    try {
                        Toast.makeText(OrderFormActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        Toast.makeText(OrderFormActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Restores `photoPath` first, because a camera result (request code 2) can arrive after the
     * activity is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            photoPath = savedInstanceState.getString("photo_path", "");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String walletId = extras.getString("id", "");
            if (!walletId.isEmpty())
                wallet = WalletController.getInstance().getSeason(walletId);
        }
        // Without a season from the "id" extra there is nothing to order, so the activity
        // finishes. It returns before any view is bound.
        if (wallet == null) {
            finish();
            return;
        }

        requiresUpload = !wallet.needReceipt();

        // Loaded before the spinner is built; the spinner, the image click handler and the submit
        // button all index into this same list.
        documents = WalletController.getInstance().getDocuments();

        // Every later `findViewById` depends on this layout having been set.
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
        balanceTextView.setText(wallet.getValueStr(true));
        TextView targetBalanceTextView = (TextView) findViewById(R.id.txt_target_balance);
        targetBalanceTextView.setText(wallet.getToValueStr(true));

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
                String n_str = str.replaceAll("[^0-9]*", "");

                if (skipWatcher) {
                    lastDigits = n_str;
                    skipWatcher = false;
                    return;
                }

                int i_digit = 0;
                String n_mask = "";

                for (char c : "###.###.###-##".toCharArray()) {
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
                // Set before `setText` because `setText` fires `onTextChanged` again. That second
                // call stores `lastDigits` and returns instead of looping forever. The cursor is
                // then moved to the end of the masked text.
                skipWatcher = true;
                cpfField.setText(n_mask);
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

        // One label per saved document in the form "cpf - full name", followed by a final "create
        // new" label at index `documents.size()`.
        List<String> docStrings = new ArrayList<>();

        for (WalletController.Document doc : this.documents) {
            docStrings.add(doc.getCpf().concat(" - ").concat(doc.getFullName()));
        }

        docStrings.add(this.getString(R.string.create_new));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                OrderFormActivity.this, android.R.layout.simple_spinner_item, docStrings);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        docsSpinner = (AppCompatSpinner) findViewById(R.id.list_docs);
        docsSpinner.setAdapter(spinnerArrayAdapter);

        // With no saved documents the selector is hidden; the spinner then holds only "create new"
        // at index 0, which the `setSelection` below selects.
        if (this.documents.size() == 0)
            this.docSelectView.setVisibility(View.GONE);

        docsSpinner.setSelection(selectedIndex);

        docsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "create new" entry unlocks and clears the form. Any other position copies
                // the saved document into the fields and disables them, since submitting that
                // choice goes by document id.
                if (position >= documents.size()) {
                    OrderFormActivity.this.resetForm();
                } else {
                    WalletController.Document doc = documents.get(position);
                    OrderFormActivity.this.fullNameField.setText(doc.getFullName());
                    OrderFormActivity.this.cpfField.setText(doc.getCpf());
                    // A birth date of 0 is shown as an empty field instead of being formatted.
                    OrderFormActivity.this.birthDateField.setText(doc.getBirthDate() == 0 ? "" :
                            DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                                    .format(doc.getBirthDate()));
                    OrderFormActivity.this.emailField.setText(doc.getEmail());
                    OrderFormActivity.this.zipCodeField.setText(doc.getZipCode());
                    OrderFormActivity.this.addressField.setText(doc.getStreet());
                    OrderFormActivity.this.complementField.setText(doc.getComplement());
                    OrderFormActivity.this.neighborhoodField.setText(doc.getNeighborhood());
                    OrderFormActivity.this.cityField.setText(doc.getCity());
                    OrderFormActivity.this.stateField.setText(doc.getState());
                    OrderFormActivity.this.countryField.setText(doc.getCountry());
                    OrderFormActivity.this.imageView.setImageURI(Uri.parse(doc.getImageUrl()));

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

                    // A saved document's image is previewed only when uploads apply to this
                    // season. The upload and remove controls are hidden because a saved document's
                    // image cannot be replaced here.
                    if (OrderFormActivity.this.requiresUpload)
                        OrderFormActivity.this.imageViewRoot.setVisibility(View.VISIBLE);
                    else
                        OrderFormActivity.this.imageViewRoot.setVisibility(View.GONE);

                    OrderFormActivity.this.attachView.setVisibility(View.GONE);
                    OrderFormActivity.this.removeButton.setVisibility(View.GONE);
                }

                // Recorded after the fields are filled, so the image click and create handlers see
                // the current choice.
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
                if (OrderFormActivity.this.selectedIndex < OrderFormActivity.this.documents.size()) {
                    intent = new Intent(OrderFormActivity.this, MyImageViewActivity.class);
                    intent.putExtra("IMAGE_FILE_URL",
                            OrderFormActivity.this.documents.get(OrderFormActivity.this.selectedIndex).getImageUrl());
                } else {
                    if (OrderFormActivity.this.imageUri.isEmpty())
                        return;
                    intent = new Intent(OrderFormActivity.this, MyImageViewActivity.class);
                    intent.putExtra("IMAGE_FILE_URI", OrderFormActivity.this.imageUri);
                }
                startActivity(intent);
            }
        });

        // Remove document image
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                OrderFormActivity.this.requestPermissionsDefault(OrderFormActivity.this.permissionCallback,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        });

        // Register handler to create the order
        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documents.isEmpty() || selectedIndex >= documents.size()) {
                    try {
                        submitOrderForm(OrderFormActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        submitDocument(OrderFormActivity.this, documents.get(selectedIndex).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Seasons that need a receipt show "next" because `submitDocument` moves on to
        // `ReceiptActivity` instead of ordering right away.
        if (wallet.needReceipt())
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture file path so `onActivityResult` can still find the photo if the
        // activity is recreated while the camera app is in front.
        outState.putString("photo_path", photoPath);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears, enables and defaults every field, with country set to "Brasil". It then sets the
     * attachment views. With `requiresUpload` and a finished upload (both `imageUri` and `imageId`
     * set), it shows the preview and hides the upload button. With `requiresUpload` but no upload,
     * it shows only the upload button and returns early. Without `requiresUpload`, it hides all
     * attachment views and the upload button.
     */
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

        if (this.requiresUpload) {
            attachView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);

            if (!imageUri.isEmpty() && !imageId.isEmpty()) {
                imageView.setImageURI(Uri.parse(imageUri));
                imageViewRoot.setVisibility(View.VISIBLE);
            } else {
                imageViewRoot.setVisibility(View.GONE);
                uploadButton.setVisibility(View.VISIBLE);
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
     * Fills the help text with four season values in order: name, minimum from-value, current
     * value and target value. It uses `Locale.ENGLISH` for the formatting. Any exception while
     * inflating or showing is swallowed, so no dialog appears in that case.
     */
    public final void showCannotRedeemDialog() {
        String msg = String.format(Locale.ENGLISH, this.getString(R.string.order_help),
                wallet.getName(), wallet.getMinFromValueStr(true), wallet.getValueStr(true), wallet.getToValueStr(true));

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                    R.style.DialogTransparent);
            View promptsView = getLayoutInflater().inflate(
                    R.layout.fragment_wallet_can_not_redeem_dialog, null);
            Button button = promptsView.findViewById(R.id.btn_close);

            ImageView iconView = (ImageView) promptsView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.ic_info_outline_white_24dp);
            iconView.setColorFilter(AppController.getColor(this, R.color.accentColor));

            TextView messageView = (TextView) promptsView.findViewById(R.id.txt_message);

            alertDialogBuilder.setView(promptsView);

            messageView.setText(msg);

            // `infoDialog` is assigned before the listener is set, so the close button always
            // dismisses the dialog just shown.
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

    /**
     * Request codes 1 and 2 deliver an image to upload, and 3 is the result from
     * `ReceiptActivity`. Nothing is handled once the activity is finishing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.isFinishing())
            return;
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    if (requestCode == 1) {
                        // Code 1 needs the data intent, a "mime" extra and an image MIME type.
                        // Images are compressed and uploaded; any other type gets an
                        // unsupported-format dialog.
                        if (data == null)
                            return;
                        Uri uri = data.getData();
                        String mimeType = data.getStringExtra("mime");
                        if (mimeType == null)
                            return;
                        if (mimeType.startsWith("image")) {
                            String file = FileUtils.compressImage(this, uri.getPath(), 1280, mimeType);
                            uploadImage(file);
                        } else {
                            currentDialog = new AlertDialog.Builder(this)
                                    .setTitle(R.string.unsuported_video_format_title)
                                    .setMessage(R.string.unsuported_video_format_msg)
                                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    } else {
                        // Code 2 reads the photo the camera wrote to `photoPath`. After
                        // compressing and uploading, it deletes that capture file, and any failure
                        // there is only logged.
                        if (this.photoPath != null) {
                            String file = FileUtils.compressImage(this, this.photoPath, 1280, "image/jpeg");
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
            // Code 3 means the receipt step finished the order, so the loading dialog is closed
            // and the success view is shown.
            case 3:
                if (resultCode == RESULT_OK) {
                    if (this.isActivityGone())
                        return;

                    this.dismissDialog();
                    orderSuccessView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pops any stacked entry first so that only one picker sits on the back stack. It passes
     * `newInstance` the current `birthDate`, the current year minus 12, 1900 and the title. Errors
     * are logged and no picker is shown.
     */
    public final void showBirthDatePicker() {
        try {
            if (this.isActivityGone())
                return;

            int year = Calendar.getInstance().get(Calendar.YEAR) - 12;
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0)
                this.getSupportFragmentManager().popBackStack();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.root, DatePickerFragment.newInstance(birthDate,
                    year, 1900, this.getResources().getString(R.string.birth_date)));
            fragmentTransaction.addToBackStack("datee_picker_fragment");
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no camera app can handle `ACTION_IMAGE_CAPTURE`. Otherwise it creates a
     * timestamped temp .jpg in the app's external files dir and stores its path in `photoPath`
     * before launching. This lets request code 2 in `onActivityResult` find the file.
     */
    public void openCamera() {
        if (this.isFinishing())
            return;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            // create file to hold the photo
            File photoFile = null;
            String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
            try {
                String prefix = "take_photo_" + timeStamp;
                photoFile = File.createTempFile(prefix, ".jpg", this.getExternalFilesDir(null));
                this.photoPath = photoFile.getAbsolutePath();
                // Continue only if the File was successfully created
                Context context = this;
                if (context == null)
                    return;

                // `getUriForFile` throws unless this authority matches a `FileProvider` configured
                // for the app; the camera app writes through this content URI.
                Uri photoURI = FileProvider.getUriForFile(
                        context,
                        "tv.ip.box.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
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
     * Closes both the base-class dialog and any `currentDialog` first, so only one dialog is ever
     * left open. The title is set only when it is non-empty, and a failure to show is logged.
     */
    public final void showAlert(String title, String msg) {
        this.dismissDialog();

        if (this.currentDialog != null)
            this.currentDialog.dismiss();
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
            this.currentDialog = builder.show();
        } catch (RuntimeException error) {
            error.printStackTrace();
        }
    }

    /**
     * A null or empty path is ignored. Otherwise `imageId` is cleared so a stale id cannot be
     * submitted with the new image. `imageUri` is pointed at the compressed file for the preview,
     * and the file is uploaded with a `WalletRequestCallback` of type 2 while the request dialog
     * is shown.
     */
    public final void uploadImage(String compressFilePath) {

        if (compressFilePath != null && !compressFilePath.isEmpty()) {
            imageId = "";
            imageUri = "file://" + compressFilePath;

            uploadButton.setVisibility(View.GONE);

            File file = new File(compressFilePath);

            Logger.log("WALLETLOG", "uploadFile ".concat(String.valueOf(file.length())).concat(" bytes"));
            this.showMasRequestDialog(60000);

            WalletController.getInstance().uploadFile(file, new WalletRequestCallback(this, 2));
        }
    }

    /**
     * When the season needs a receipt, it opens `ReceiptActivity` for request code 3 with the
     * document id, the season id and the name and CPF taken from the locked fields. Otherwise it
     * creates the order directly from the document id, the user id as target and the season
     * balance, using a callback of type 0.
     */
    public static void submitDocument(OrderFormActivity activity, String documentId) throws JSONException {
        if(activity.wallet.needReceipt()) {
            Intent intent = new Intent(activity, ReceiptActivity.class);
            intent.putExtra("document_id", documentId);
            intent.putExtra("full_name", activity.fullNameField.getText().toString());
            intent.putExtra("cpf", activity.cpfField.getText().toString());
            intent.putExtra("season_id", activity.wallet.getId());
            activity.startActivityForResult(intent, 3);
        } else {
            JSONObject params = new JSONObject();
            params.put("document_id", documentId);
            params.put("season_id", activity.wallet.getId());
            params.put("target", activity.controller.getUserId());
            params.put("from_value", activity.wallet.getBalance());
            activity.showMasRequestDialog(60000);
            WalletController.getInstance().createOrder(params, new WalletRequestCallback(activity, 0));
        }
    }

    /**
     * Reads the fields as text, but the birth date is sent from `activity.birthDate` millis, not
     * from the display text.
     */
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
        // The do/while(false) lets each check break out at its first failure, so only one message
        // is shown. The checks run in order: required fields, CPF, email, then the uploaded image.
        // Complement is the only optional field.
        do {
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
            // An empty complement is sent as a single space instead of an empty string.
            if (complement.isEmpty())
                complement = " ";

            String phoneNumber = activity.controller.settings.userInfo.getFullPhoneNumber();

            // Falls back to a fixed placeholder number when the user has no phone on record.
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

            activity.showMasRequestDialog(60000);

            WalletController walletManager = WalletController.getInstance();
            WalletRequestCallback callback = new WalletRequestCallback(activity, 1);
            WalletServicesController client = walletManager.servicesController;
            // While the client is busy, no request is sent and the loading dialog is closed.
            if (client.busy) {
                activity.dismissDialog();
                Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
                return;
            }

            // The session token goes in the query string, and `req_id` carries the current millis
            // for this request.
            String url = "/ledger/document/?mas_token=" + client.masToken;
            try {
                params.put("req_id", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // build and enqueue the POST request for the new document
            RequestBody body = RequestBody.create(params.toString(), WalletServicesController.jsonMediaType());
            // Built straight on the services controller's OkHttp client with its base URL and
            // headers. It is enqueued asynchronously, and the type-1 callback handles the
            // response.
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(client.baseUrl + url);
            requestBuilder.headers(client.headers);
            requestBuilder.method("POST", body);
            requestBuilder.tag(Object.class, NotificationType.NOTIFICATION_QUIZ);
            Request request = requestBuilder.build();
            if (AppController.DEBUG)
                Log.d("WALLETLOG", "POST /ledger/document/ - body: " + params.toString());
            client.httpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * Static entry for showing the success view. It is skipped if the activity is already gone,
     * and the loading dialog is closed first.
     */
    public static void showOrderSuccess(OrderFormActivity activity) {
        if (activity.isActivityGone())
            return;

        activity.dismissDialog();
        activity.orderSuccessView.setVisibility(View.VISIBLE);
    }

}
