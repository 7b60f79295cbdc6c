/*
 * Loads a user's wallet account from a remote service and keeps it in memory as seasons, their
 * movements and orders, and identity documents. One shared instance is set up by loadData, which
 * stores credentials and a weak context reference and then starts the account fetch. reloadData
 * repeats that fetch with the stored values. The response callback rebuilds the season maps and
 * the document list, then posts a LoadState to the listener on the main thread. Static helpers
 * turn integer amounts into money or points strings, and the nested types parse JSON entries and
 * derive redeem rules, status labels and colours.
 */
package tv.ip.my.wallet;

import tv.ip.my.util.NotificationType;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;

public class WalletController {

    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    private static WalletController instance;

    /**
     * Created in loadData; the upload, document and order methods call it directly, so loadData
     * must run first or they throw NullPointerException.
     */
    public WalletServicesController servicesController;

    private Listener listener;

    private String nick;
    private String deviceId;
    private String devicePwd;

    private WeakReference<Context> contextWeakReference;

    /**
     * Seasons keyed by id; movements, orders and BaseOperation.getValueStr all resolve their
     * season through this map.
     */
    private Map<String, Season> seasons = new HashMap<>();
    /**
     * The same Season objects grouped by their source field, each list kept in response order.
     */
    private Map<String, List<Season>> seasonData = new HashMap<>();

    private List<Document> documents = new ArrayList<>();

    public static WalletController getInstance() {
        if (instance == null) {
            instance = new WalletController();
        }
        return instance;
    }

    /**
     * Replaces the services controller on every call, so new credentials or a new URL apply to all
     * later requests. Returns at once; the outcome arrives later through listener.onWalletLoad.
     */
    public void loadData(Context context, Listener listener, String nick, String deviceId, String devicePwd, String walletApiUrl) throws Exception {
        this.servicesController = new WalletServicesController(deviceId, devicePwd, walletApiUrl);
        this.nick = nick;
        this.deviceId = deviceId;
        this.devicePwd = devicePwd;
        this.listener = listener;

        // The context is held weakly so the singleton does not keep it alive; once it is
        // collected, load results are dropped in postLoadState.
        this.contextWeakReference = new WeakReference<>(context);

        loadAccount();
    }

    /**
     * Does nothing, and never calls the listener, unless loadData has run before; otherwise it
     * swaps in the new listener and refetches with the stored nick and credentials.
     */
    public void reloadData(Listener listener) {
        if (servicesController == null)
            return;

        if (this.nick == null)
            return;

        if (this.deviceId == null)
            return;

        if (this.devicePwd == null)
            return;

        if (this.contextWeakReference == null)
            return;

        this.listener = listener;

        loadAccount();
    }

    public void uploadFile(File file, ResponseListener listener) {
        servicesController.uploadFile(file, listener);
    }

    public void createDocument(JSONObject params, ResponseListener listener) {
        servicesController.sendDocument(params, listener);
    }

    public void createOrder(JSONObject params, ResponseListener listener) {
        servicesController.createOrder(params, listener);
    }

    private void loadAccount() {
        servicesController.getAccount(nick, new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType notificationType) throws JSONException {
                // The payload sits under "body" and then "data"; a response lacking either is
                // reported as FAILED.
                JSONObject result = ((JSONObject) response).optJSONObject("body");

                // The try only guards logging: with no "body", result is null and toString throws,
                // which is swallowed so the null check below can report FAILED.
                try {
                    Logger.log("WALLETLOG", "loadAccount response: " + result.toString());
                } catch (Exception e) {

                }

                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (data == null) {
                    postLoadState(LoadState.FAILED);
                    return;
                }

                JSONObject balances = data.optJSONObject("balance");
                JSONArray movements = data.optJSONArray("movements");
                JSONArray orders = data.optJSONArray("orders");
                JSONArray seasonArray = data.optJSONArray("seasons");
                JSONArray documentArray = data.optJSONArray("documents");
                // Only these four arrays are required; if any is missing, FAILED is posted and the
                // data from the previous load stays untouched.
                if (movements == null || orders == null || seasonArray == null || documentArray == null) {
                    postLoadState(LoadState.FAILED);
                    return;
                }

                // Both maps are cleared before parsing, so a season no longer in the response
                // disappears. A missing required key makes getJSONObject or a constructor throw
                // JSONException out of onSuccess, leaving the maps partly rebuilt and no state
                // posted.
                seasons.clear();
                seasonData.clear();
                for (int i = 0; i < seasonArray.length(); i++) {
                    Season season = new Season(seasonArray.getJSONObject(i));
                    seasons.put(season.getId(), season);

                    // Groups seasons by source, creating the list on the first season of each
                    // source.
                    if (seasonData.containsKey(season.source)) {
                        seasonData.get(season.source).add(season);
                    } else {
                        List<Season> list = new ArrayList<>();
                        list.add(season);
                        seasonData.put(season.source, list);
                    }
                }

                // Movements and orders are attached to the season whose id they carry; entries
                // naming an unknown season are skipped.
                for (int i = 0; i < movements.length(); i++) {
                    Movement movement = new Movement(movements.getJSONObject(i));

                    Season season = seasons.get(movement.getSeasonId());
                    if (season != null) {
                        season.addMovement(movement);
                    }
                }

                for (int i = 0; i < orders.length(); i++) {
                    Order order = new Order(orders.getJSONObject(i));
                    Season season = seasons.get(order.getSeasonId());
                    if (season != null) {
                        season.addOrder(order);
                    }
                }

                // Documents are replaced wholesale, in response order.
                documents.clear();
                for (int i = 0; i < documentArray.length(); i++) {
                    Document document = new Document(documentArray.getJSONObject(i));
                    documents.add(document);
                }

                postLoadState(LoadState.SUCCESS);

            }

            @Override
            public void onError(ResponseError error, Object responseContent, NotificationType notificationType) {

                // Wrapped so that a null error or responseContent cannot stop the state from being
                // posted.
                try {
                    Log.e("WALLETLOG", "loadAccount error: " + error.getMessage());
                    Log.e("WALLETLOG", "loadAccount response: " + responseContent.toString());
                } catch (Exception e) {

                }
                // Code 0 covers both a missing code and getCode throwing. Code 0 and any code of
                // 500 or above count as network errors, and other codes count as FAILED: 503 gives
                // NETWORK_ERROR, 404 gives FAILED.
                boolean isNetworkError = false;
                int errorCode = 0;
                try {
                    errorCode = error.getCode();
                } catch (Exception e){

                }
                if (errorCode == 0 || errorCode >= 500) {
                    isNetworkError = true;
                }
                postLoadState(isNetworkError ? LoadState.NETWORK_ERROR : LoadState.FAILED);
            }
        });
    }

    /**
     * Delivers the state on the context's main looper. Nothing is posted when the context has been
     * collected or no listener is set. The listener field is read again when the runnable runs, so
     * whichever listener is current at that moment gets the call.
     */
    private void postLoadState(final LoadState state) {
        Context context = contextWeakReference.get();
        if (context != null && listener != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onWalletLoad(state);
                }
            });
        }
    }

    public interface Listener {
        void onWalletLoad(LoadState state);
    }

    public enum LoadState {
        SUCCESS,
        FAILED,
        NETWORK_ERROR
    }

    /**
     * Returns the live grouped map, which the next successful load clears and refills.
     */
    public Map<String, List<Season>> getSeasons() {
        return seasonData;
    }

    /**
     * Returns the live list, which the next successful load clears and refills.
     */
    public List<Document> getDocuments() {
        return documents;
    }

    /**
     * Returns null for an unknown id.
     */
    public Season getSeason(String id) {
        if (seasons == null)
            return null;

        return seasons.get(id);
    }

    private static String getValueStr(Season season, boolean includeCurrency) {

        return getValueStr(season.fromCurrency, season.getBalance(), includeCurrency);
    }

    private static String getMinFromValueStr(Season season, boolean includeCurrency) {

        return getValueStr(season.fromCurrency, season.getMinFromValue(), includeCurrency);
    }

    /**
     * Converts the balance into the target currency by dividing by the conversion rate and
     * truncating to int: a balance of 1050 at rate 2.0 gives 525, and at rate 4.0 gives 262.
     */
    private static String getToValueStr(Season season, boolean includeCurrency) {

        return getValueStr(season.toCurrency, (int)(season.getBalance() / season.getCurrencyConversion()), includeCurrency);
    }

    /**
     * Only the exact code "R$C" is shown as money with an "R$ " prefix; every other code is shown
     * as points with a " pts" suffix. A null currency throws NullPointerException from the string
     * switch. Example: 123456 in "R$C" gives "R$ " followed by 1234.56 with two decimals.
     */
    public static String getValueStr(String currency, int value, boolean includeCurrency) {

        switch (currency) {
            case "R$C":{
                return String.format(Locale.ENGLISH, "%s%s", (includeCurrency?"R$ ":""), formatCurrency(value));
            }
            default:{
                return String.format(Locale.ENGLISH, "%s%s", formatNumber(value), (includeCurrency?" pts":""));
            }
        }
    }

    public static int getCurrencyIconRes(String currency) {

        switch (currency) {
            case "R$C":{
                return 0;
            }
            default:{
                return 0;
            }
        }

    }

    /**
     * Amounts are integers in hundredths: 123456 becomes 1234.56, always with two decimals and at
     * least one integer digit, so 5 becomes 0.05. Grouping and decimal symbols follow the default
     * locale, since DecimalFormat(String) uses it.
     */
    private static String formatCurrency(int value) {
        double dvalue = value;
        dvalue = dvalue / 100;

        DecimalFormat df = new DecimalFormat("#,###,##0.00");
        String str = df.format(dvalue);

        if (str == null) {
            str = String.valueOf(value);
        }

        return str;
    }

    /**
     * Also divides by 100, but the optional decimal digits drop trailing zeros: 150000 becomes
     * 1500, and 150050 becomes 1500.5.
     */
    private static String formatNumber(int value) {
        double dvalue = value;
        dvalue = dvalue / 100;

        DecimalFormat df = new DecimalFormat("#,###,###.##");
        String str = df.format(dvalue);

        if (str == null) {
            str = String.valueOf(dvalue);
        }

        return str;
    }

    /**
     * One season from the account data, with its balance, limits, dates and operations. It is a
     * non-static inner class, so its formatting helpers and its operations reach the enclosing
     * controller.
     */
    public class Season {
        private String id;
        private String source;
        private String name;
        private String fromCurrency;
        private String toCurrency;
        private int minFromValue;
        private double currencyConversion;
        private long startAtTs;
        private long endAtTs;
        private boolean needReceipt;

        private String status;

        private int balance;

        private List<Movement> movements;

        private List<Order> orders;

        /**
         * Every key read with get* is required and throws JSONException when absent, while
         * requires_receipt defaults to false. status is not read here and stays null until
         * setStatus is called, so getStatus returns "".
         */
        public Season(JSONObject data) throws JSONException {
            id = data.getString("_id");
            source = data.getString("source");
            name = data.getString("name");
            fromCurrency = data.getString("from_currency");
            toCurrency = data.getString("to_currency");
            minFromValue = data.getInt("min_from_value");
            currencyConversion = data.getDouble("currency_conversion");
            startAtTs = data.getLong("start_at");
            endAtTs = data.getLong("end_at");

            needReceipt = data.optBoolean("requires_receipt", false);

            movements = new ArrayList<>();

            orders = new ArrayList<>();

            // The balance is stored under a key named by this season's from_currency value, and
            // defaults to 0 when that key is absent.
            balance = data.optInt(fromCurrency, 0);
        }

        public String getName() { return name == null? "" : name; }
        public String getId() { return id == null? "" : id; }
        public String getSource() { return source ==  null ? "" : source; }
        public int getBalance() { return balance; }
        public void setBalance(int balance) { this.balance = balance; }
        public String getStatus() { return status == null? "" : status; }
        public void setStatus(String status) { this.status = status; }

        public double getCurrencyConversion() {
            return currencyConversion;
        }

        public String getFromCurrency() {
            return fromCurrency;
        }

        public String getToCurrency() {
            return toCurrency;
        }

        public int getMinFromValue() { return minFromValue; }

        public String getValueStr(boolean includeCurrency) {
            return WalletController.getValueStr(this, includeCurrency);
        }

        public String getMinFromValueStr(boolean includeCurrency) {
            return WalletController.getMinFromValueStr(this, includeCurrency);
        }

        public String getToValueStr(boolean includeCurrency) {
            return WalletController.getToValueStr(this, includeCurrency);
        }

        public void addMovement(Movement movement) {
            movements.add(movement);
        }

        /**
         * Builds a new list on each call: all orders first, then all movements, each in insertion
         * order and unsorted.
         */
        public List<BaseOperation> getOperrations() {
            List<BaseOperation> operations = new ArrayList<>();
            operations.addAll(orders);
            operations.addAll(movements);

            return operations;
        }

        public void addOrder(Order order) {
            orders.add(order);
        }

        public int getOrderCount() {

            return orders.size();
        }

        /**
         * Redeem needs a positive balance and no pending order. Before the end timestamp the
         * balance must also reach minFromValue; after it, any positive balance qualifies. Example
         * with a minimum of 1000 and a balance of 500: false while the season runs, true once it
         * has ended if no order is pending.
         */
        public boolean enableRedeem() {
            boolean notExpired = AppController.getInstance().getCurrentTimeMillis() < endAtTs;
            boolean enoughValue = balance >= minFromValue;

            if (balance <= 0)
                return false;

            if (notExpired && !enoughValue)
                return false;

            for (Order order: orders) {
                if (order.isPending())
                    return false;
            }

            return true;
        }

        /**
         * Only seasons converting into "R$C", compared case-insensitively, offer redeem.
         */
        public boolean showRedeem() {
            if (this.toCurrency.equalsIgnoreCase("R$C"))
                return true;

            return false;
        }

        public boolean needReceipt() {
            return needReceipt;
        }

        /**
         * Timestamps are treated as epoch milliseconds and formatted in the default locale's short
         * date style.
         */
        public String getStartDateStr() {
            return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(startAtTs);
        }


        public String getEndDateStr() {
            return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(endAtTs);
        }
    }

    /**
     * Identity and address record; only "_id" is required, and other missing fields become "" or
     * 0.
     */
    public class Document {
        private String id;
        private String fullName;
        private String cpf;
        private long birthDate;
        private String email;
        private String phone;

        private String street;
        private String complement;
        private String neighborhood;
        private String city;
        private String state;
        private String country;
        private String zipCode;

        private String imageId;
        private String imageUrl;

        private OrderStatus status;

        public Document (JSONObject data) throws JSONException {
            id = data.getString("_id");

            fullName = data.optString("full_name", "");
            cpf = data.optString("cpf", "");
            birthDate = data.optLong("birth", 0);
            email = data.optString("email", "");
            phone = data.optString("phone", "");

            street = data.optString("street", "");
            complement = data.optString("complement", "");
            neighborhood = data.optString("neighborhood", "");
            city = data.optString("city", "");
            state = data.optString("state", "");
            country = data.optString("country", "");
            zipCode = data.optString("zipcode", "");

            imageId = data.optString("image_id", "");
            imageUrl = data.optString("url", "");

            // A missing or unrecognised status falls back to DOC_PENDING.
            status = OrderStatus.fromString(data.optString("status", ""));
        }

        public String getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public String getCpf() {
            return cpf;
        }

        public long getBirthDate() {
            return birthDate;
        }

        /**
         * A birth value of 0 means no date and gives ""; any other value is formatted as
         * milliseconds in the default locale's long date style.
         */
        public String getBirthDateStr() {
            if (birthDate == 0)
                return "";

            return java.text.DateFormat.
                    getDateInstance(java.text.DateFormat.LONG, Locale.getDefault()).
                    format(birthDate);
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getStreet() {
            return street;
        }

        public String getComplement() {
            return complement;
        }

        public String getNeighborhood() {
            return neighborhood;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getZipCode() {
            return zipCode;
        }

        public OrderStatus getStatus() {
            return status;
        }

        public String getImageUrl() { return imageUrl; }
        public String getImageId() { return imageId; }
    }

    /**
     * Maps the service's status strings to constants; toString returns that string rather than the
     * constant name.
     */
    public enum OrderStatus {
        DOC_PENDING ("doc-pending"),
        DOC_OK ("doc-ok"),
        DOC_NOT_OK ("doc-nok"),
        RECEIPT_PENDING ("receipt-pending"),
        RECEIPT_OK ("receipt-ok"),
        RECEIPT_NOT_OK ("receipt-nok"),
        PAY_PENDING ("batch-pending"),
        PAY_OK ("batch-ok"),
        PAY_NOT_OK ("batch-nok");

        private final String val;

        OrderStatus(String val) {
            this.val = val;
        }

        public String toString() {
            return val;
        }

        /**
         * Matches the status strings case-insensitively. Null or unknown input yields DOC_PENDING,
         * so the result is never null, which the status switches in Order rely on.
         */
        public static OrderStatus fromString(String value) {
            if (value != null) {
                for (OrderStatus b : OrderStatus.values()) {
                    if (b.val.equalsIgnoreCase(value)) {
                        return b;
                    }
                }
            }
            return DOC_PENDING;
        }
    }

    /**
     * Common fields for movements and orders; only the subclass constructors fill them.
     */
    public class BaseOperation {
        protected String seasonId;
        protected int value;
        protected String note;
        protected long updatedAtTs;

        public String getSeasonId() {
            return seasonId;
        }

        public int getValue() {
            return value;
        }

        public String getNote() {
            return note;
        }

        public long getUpdatedAtTs() {
            return updatedAtTs;
        }

        /**
         * With fullDetail, prefixes "+ " for positive values and "- " otherwise, including zero,
         * before the absolute amount in the season's from currency: -250 in a points season gives
         * "- 2.5 pts". The season is looked up in the enclosing controller, so if it is no longer
         * loaded, getSeason returns null and this throws NullPointerException.
         */
        public String getValueStr(boolean fullDetail, boolean includeCurrency) {

            String valueStr = String.format("%s%s", (fullDetail ? value > 0 ? "+ " : "- " : ""), WalletController.getValueStr(getSeason(seasonId).getFromCurrency(), Math.abs(value), includeCurrency));

            return valueStr;
        }
    }

    public class Movement extends BaseOperation {
        public Movement(JSONObject data) throws JSONException {
            seasonId = data.getString("season_id");
            value = data.getInt("value");
            note = data.optString("note", "");
            updatedAtTs = data.getLong("updated_at");
        }

        /**
         * Positive values are credits; zero and negative values count as redeemed.
         */
        public int getLabelRes() {
            if (value > 0) {
                return R.string.points_credited;
            } else {
                return R.string.points_redeemed;
            }
        }
    }

    public class Order extends BaseOperation {

        private String orderId;
        private String documentId;
        private OrderStatus status;

        /**
         * The order amount comes from "from_value", while document_id and note default to "".
         */
        public Order(JSONObject data) throws JSONException {
            orderId = data.getString("_id");
            seasonId = data.getString("season_id");
            documentId = data.optString("document_id", "");
            value = data.getInt("from_value");
            note = data.optString("note", "");
            updatedAtTs = data.getLong("updated_at");

            status = OrderStatus.fromString(data.optString("status", ""));
        }

        public String getOrderId() {
            return orderId;
        }

        public String getDocumentId() {
            return documentId;
        }

        public OrderStatus getStatus() {
            return status;
        }

        /**
         * DOC_PENDING, DOC_OK, RECEIPT_PENDING, RECEIPT_OK and PAY_PENDING count as pending; the
         * three refused states and PAY_OK do not. A single pending order blocks
         * Season.enableRedeem.
         */
        public boolean isPending() {
            boolean isPending = false;
            switch (status) {
                case DOC_PENDING:
                case DOC_OK:
                case RECEIPT_PENDING:
                case RECEIPT_OK:
                case PAY_PENDING: {
                    isPending = true;
                    break;
                }
            }
            return isPending;
        }

        /**
         * Groups statuses the same way as isPending: pending states show processing, refused
         * states show refused, and PAY_OK shows success. Every constant is covered and status is
         * never null, so a non-zero resource is always returned.
         */
        public int getStatusLabelRes() {
            int labelRes = 0;

            switch (status) {
                case DOC_PENDING:
                case DOC_OK:
                case RECEIPT_PENDING:
                case RECEIPT_OK:
                case PAY_PENDING: {
                    labelRes = R.string.processing;
                    break;
                }
                case DOC_NOT_OK:
                case RECEIPT_NOT_OK:
                case PAY_NOT_OK: {
                    labelRes = R.string.refused;
                    break;
                }
                case PAY_OK: {
                    labelRes = R.string.success;
                    break;
                }
            }

            return labelRes;
        }

        /**
         * Uses the same three groups as the label, each with one opaque ARGB colour constant.
         */
        public int getStatusLabelColor() {
            int color = 0;

            switch (status) {
                case DOC_PENDING:
                case DOC_OK:
                case RECEIPT_PENDING:
                case RECEIPT_OK:
                case PAY_PENDING: {
                    color = 0xFFCCB10C;
                    break;
                }
                case DOC_NOT_OK:
                case RECEIPT_NOT_OK:
                case PAY_NOT_OK: {
                    color = 0xFFDA2D2D;
                    break;
                }
                case PAY_OK: {
                    color = 0xFF289350;
                    break;
                }
            }

            return color;
        }
    }
}
