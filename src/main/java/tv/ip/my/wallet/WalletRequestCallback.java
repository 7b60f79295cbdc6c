package tv.ip.my.wallet;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.NotificationType;

/**
 * Answers of the wallet requests of the order and receipt screens; kind picks the request:
 * 0 the order of OrderFormActivity, 1 its new document, 2 its image upload, 3 the order of
 * ReceiptActivity, 4 its receipt upload. The results are handled on the main thread. An error with
 * code 0 or 500 and above is a network error, as in WalletController.
 */
public final class WalletRequestCallback extends ResponseListener<Object> {
    public final int kind;
    public final Object activity;

    public WalletRequestCallback(Object activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /** The "_id" of the created document, order or file, from body.data or body. */
    private static String createdId(Object response) {
        JSONObject body = response instanceof JSONObject ? ((JSONObject) response).optJSONObject("body") : null;
        if (body == null) {
            return "";
        }
        JSONObject data = body.optJSONObject("data");
        return (data != null ? data : body).optString("_id", "");
    }

    @Override
    public void onSuccess(Object response, NotificationType tag) throws JSONException {
        final String id = createdId(response);
        switch (kind) {
            case 0: {
                OrderFormActivity form = (OrderFormActivity) activity;
                form.runOnUiThread(() -> OrderFormActivity.showOrderSuccess(form));
                return;
            }
            case 1: {
                OrderFormActivity form = (OrderFormActivity) activity;
                form.runOnUiThread(() -> {
                    try {
                        OrderFormActivity.submitDocument(form, id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                return;
            }
            case 2: {
                OrderFormActivity form = (OrderFormActivity) activity;
                form.runOnUiThread(() -> {
                    form.dismissDialog();
                    form.imageId = id;
                    form.imageView.setImageURI(Uri.parse(form.imageUri));
                    form.imageViewRoot.setVisibility(View.VISIBLE);
                });
                return;
            }
            case 3: {
                ReceiptActivity receipt = (ReceiptActivity) activity;
                receipt.runOnUiThread(receipt::dismissDialog);
                receipt.onWalletLoad(WalletController.LoadState.SUCCESS);
                return;
            }
            default: {
                ReceiptActivity receipt = (ReceiptActivity) activity;
                receipt.runOnUiThread(() -> {
                    receipt.dismissDialog();
                    receipt.imageId = id;
                    receipt.imageView.setImageURI(Uri.parse(receipt.imageFileUri));
                    receipt.imageViewRoot.setVisibility(View.VISIBLE);
                });
            }
        }
    }

    @Override
    public void onError(ResponseError error, Object response, NotificationType tag) {
        int code = 0;
        try {
            code = error.getCode();
        } catch (Exception ignored) {
        }
        final WalletController.LoadState state = code == 0 || code >= 500 ? WalletController.LoadState.NETWORK_ERROR : WalletController.LoadState.FAILED;
        switch (kind) {
            case 0:
            case 1: {
                OrderFormActivity form = (OrderFormActivity) activity;
                form.runOnUiThread(form::dismissDialog);
                form.onRequestError(state);
                return;
            }
            case 2: {
                OrderFormActivity form = (OrderFormActivity) activity;
                form.runOnUiThread(() -> {
                    form.dismissDialog();
                    form.imageUri = "";
                    form.uploadButton.setVisibility(View.VISIBLE);
                    Toast.makeText(form, R.string.networkError, Toast.LENGTH_SHORT).show();
                });
                return;
            }
            case 3: {
                ReceiptActivity receipt = (ReceiptActivity) activity;
                receipt.runOnUiThread(receipt::dismissDialog);
                receipt.onWalletLoad(state);
                return;
            }
            default: {
                ReceiptActivity receipt = (ReceiptActivity) activity;
                receipt.runOnUiThread(() -> {
                    receipt.dismissDialog();
                    receipt.imageFileUri = "";
                    receipt.uploadButton.setVisibility(View.VISIBLE);
                    Toast.makeText(receipt, R.string.networkError, Toast.LENGTH_SHORT).show();
                });
            }
        }
    }
}
