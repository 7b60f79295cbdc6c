package tv.ip.my.wallet;

import android.os.Build;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.AppController;
import tv.ip.my.quiz.RetryInterceptor;
import tv.ip.my.util.NotificationType;

/**
 * HTTP client of the wallet API (the ledger): the account with its seasons, movements, orders and
 * documents, new documents and orders, and image uploads. Authenticates like the poll client, with
 * a mas_token built from the device id and the SHA-1 of the device password. While busy, nothing is
 * sent.
 */
public class WalletServicesController {

    public final String masToken;
    public final String baseUrl;
    public final Headers headers;
    public final OkHttpClient httpClient;
    public boolean busy = false;

    public WalletServicesController(String deviceId, String devicePwd, String walletApiUrl) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest(devicePwd.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        this.masToken = String.format("sha1:%s:%s", deviceId, hex.toString().toUpperCase());
        this.baseUrl = walletApiUrl;
        this.httpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();
        String userAgent = String.format(Locale.ENGLISH, "%s/%s (Android/%d)", AppController.getInstance().getAppSettings().getAppName(),
                AppController.getInstance().getAppSettings().getAppVersion(), Build.VERSION.SDK_INT);
        this.headers = new Headers.Builder().add("content-type", "application/json").add("User-Agent", userAgent).build();
    }

    public static MediaType jsonMediaType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    private void post(String path, JSONObject params, Callback listener) {
        if (busy) {
            return;
        }
        try {
            // req_id is the current time in milliseconds.
            params.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(baseUrl + path + "?mas_token=" + masToken)
                .headers(headers)
                .post(RequestBody.create(params.toString(), jsonMediaType()))
                .tag(Object.class, NotificationType.NOTIFICATION_WALLET)
                .build();
        httpClient.newCall(request).enqueue(listener);
    }

    /** The account of the nick: balances, seasons, movements, orders and documents. */
    public void getAccount(String nick, Callback listener) {
        if (busy) {
            return;
        }
        Request request = new Request.Builder()
                .url(baseUrl + "/ledger/account/" + nick + "?mas_token=" + masToken)
                .headers(headers)
                .get()
                .tag(Object.class, NotificationType.NOTIFICATION_WALLET)
                .build();
        httpClient.newCall(request).enqueue(listener);
    }

    public void sendDocument(JSONObject params, Callback listener) {
        post("/ledger/document/", params, listener);
    }

    public void createOrder(JSONObject params, Callback listener) {
        post("/ledger/order/", params, listener);
    }

    /** Uploads a JPEG image (a document photo or a receipt); the reply names its id. */
    public void uploadFile(File file, Callback listener) {
        if (busy) {
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .build();
        Request request = new Request.Builder()
                .url(baseUrl + "/ledger/file/?mas_token=" + masToken)
                .header("User-Agent", headers.get("User-Agent"))
                .post(body)
                .tag(Object.class, NotificationType.NOTIFICATION_WALLET)
                .build();
        httpClient.newCall(request).enqueue(listener);
    }
}
