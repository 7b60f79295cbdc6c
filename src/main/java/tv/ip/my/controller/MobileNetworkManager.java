/*
 * Works out whether the active network is cellular, which operator codes (MCC and MNC) serve it,
 * and whether that reading is trustable. initialize registers a ConnectivityReceiver for
 * connectivity broadcasts and listens to NetworkObservable, to data-connection state and, with
 * READ_PHONE_STATE on API 22+, to subscription changes. The last three call
 * updateMobileNetworkInfo, which recomputes the reading through getNetworkInfo and passes it to
 * the MobileNetworkEvents delegate. getNetworkInfo initializes on first use, and terminate removes
 * the registrations so that a later call registers them again.
 */
package tv.ip.my.controller;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import tv.ip.my.model.MobileNetworkInfo;
import tv.ip.my.util.NetworkObservable;
import tv.ip.permission.Permission;

public class MobileNetworkManager implements Observer {
    private Context context = null;
    private MobileNetworkEvents delegate = null;
    private ConnectivityReceiver connectivityReceiver = null;
    private SubscriptionManager subscriptionManager = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Last active network read by getNetworkInfo; it is only used inside that call.
     */
    private NetworkInfo networkInfo = null;
    private ConnectivityManager connectivityManager = null;
    private PhoneStateListener phoneStateListener = null;
    private SubscriptionManager.OnSubscriptionsChangedListener subscriptionsChangedListener = null;
    /**
     * Long-lived reading handed to the delegate and refreshed in place by updateMobileNetworkInfo.
     */
    private MobileNetworkInfo mobileNetworkInfo = null;
    /**
     * False until initialize runs and again after terminate; getNetworkInfo checks it to
     * initialize on first use.
     */
    private boolean initialized = false;

    /**
     * Only stores the arguments and creates the receiver; nothing is registered until initialize
     * runs.
     */
    public MobileNetworkManager(Context context, MobileNetworkEvents delegate) {
        if (AppController.DEBUG)
            Log.d("SPONSORLOG", "MobileNetworkManager");
        this.context = context;
        this.delegate = delegate;
        this.connectivityReceiver = new ConnectivityReceiver();
    }

    public MobileNetworkInfo initialize() {
        if (AppController.DEBUG)
            Log.d("SPONSORLOG", "MobileNetworkManager.initialize");
        this.context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        NetworkObservable.getInstance().addObserver(MobileNetworkManager.this);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The subscription manager is fetched only on API 22+ with READ_PHONE_STATE granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Permission.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                this.subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            }
        }
        this.mobileNetworkInfo = new MobileNetworkInfo(false, false, 0, 0);
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {
                try {
                    // Any exception from a refresh is swallowed inside this telephony callback.
                    updateMobileNetworkInfo(true);
                } catch (Exception e) {
                }
            }
        };
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Permission.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                this.subscriptionsChangedListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                    @Override
                    public void onSubscriptionsChanged() {
                        try {
                            updateMobileNetworkInfo(true);
                        } catch (Exception e) {
                        }
                    }
                };
                this.subscriptionManager.addOnSubscriptionsChangedListener(this.subscriptionsChangedListener);
            }
        }
        // Must be set before getNetworkInfo runs, or that call would see false and re-enter
        // initialize endlessly.
        this.initialized = true;
        return this.getNetworkInfo();
    }

    public void terminate() {
        if (AppController.DEBUG)
            Log.d("SPONSORLOG", "MobileNetworkManager.terminate");
        // Each removal sits in its own try block, so one failure, such as unregistering a receiver
        // that was never registered, does not skip the rest.
        try {
            this.context.unregisterReceiver(this.connectivityReceiver);
        } catch (Exception e) {
        }
        try {
            NetworkObservable.getInstance().deleteObserver(MobileNetworkManager.this);
        } catch (Exception e) {
        }
        try {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
        this.phoneStateListener = null;
        this.telephonyManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The subscription listener is removed only if the permission is still granted at this
            // point.
            if (Permission.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    this.subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionsChangedListener);
                } catch (Exception e) {
                }
            }
        }
        // A later getNetworkInfo call will run initialize again.
        this.initialized = false;
    }

    /**
     * Builds a new result on each call, marked mobile only when the active network is of type
     * TYPE_MOBILE.
     */
    public MobileNetworkInfo getNetworkInfo() {
        if (AppController.DEBUG)
            Log.d("SPONSORLOG", "MobileNetworkManager.getNetworkInfo");
        if (!this.initialized)
            return this.initialize();

        MobileNetworkInfo mobileNetworkInfo = new MobileNetworkInfo(false, true, 0, 0);
        if (this.connectivityManager != null) {
            this.networkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (this.networkInfo != null) {
                if (this.networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    mobileNetworkInfo.setMobile(true);
            }
        }
        // On API 22+ without READ_PHONE_STATE only the network type is known, so the result
        // returns with no operator codes set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Permission.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
                return mobileNetworkInfo;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Permission.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                if (this.subscriptionManager == null)
                    this.subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24+ only the default data subscription counts: if it is valid and
                    // active, its MCC and MNC are used and the result is trustable; otherwise the
                    // result is marked not mobile.
                    int subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
                    if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
                        if (subscriptionInfo != null) {
                            mobileNetworkInfo.setTrustable(true);
                            mobileNetworkInfo.setMcc(subscriptionInfo.getMcc());
                            mobileNetworkInfo.setMnc(subscriptionInfo.getMnc());
                        } else
                            mobileNetworkInfo.setMobile(false);
                    } else
                        mobileNetworkInfo.setMobile(false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // On API 22 and 23 the active subscription list is used; a null or empty list
                    // marks the result not mobile.
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
                        // With several SIMs, the entry in slot 0 supplies the codes, or the first
                        // entry if none is in slot 0. The result is trustable only when every
                        // entry has the same MCC and MNC, so 222/10 with 222/10 is trustable but
                        // 222/10 with 222/1 is not.
                        if (subscriptionInfoList.size() != 1) {
                            // position in the list of the subscription in SIM slot 0, first one if none
                            int index = 0;
                            mobileNetworkInfo.setTrustable(false);
                            for (int i = 0; i < subscriptionInfoList.size(); i++) {
                                int mcc = subscriptionInfoList.get(i).getMcc();
                                int mnc = subscriptionInfoList.get(i).getMnc();
                                int slotIndex = subscriptionInfoList.get(i).getSimSlotIndex();
                                if (AppController.DEBUG)
                                    Log.d("SPONSORLOG", String.format("getNetworkInfo: i: %d, mcc: %d, mnc: %d, slotIndex: %d", i, mcc, mnc, slotIndex));
                                if (slotIndex == 0) {
                                    index = i;
                                    break;
                                }
                            }
                            int mcc = subscriptionInfoList.get(index).getMcc();
                            int mnc = subscriptionInfoList.get(index).getMnc();
                            mobileNetworkInfo.setMcc(subscriptionInfoList.get(index).getMcc());
                            mobileNetworkInfo.setMnc(subscriptionInfoList.get(index).getMnc());
                            boolean sameOperators = true;
                            // Each entry is compared with the one before it, the first with the
                            // chosen entry, so a single mismatch anywhere clears sameOperators.
                            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                                if (mcc != subscriptionInfo.getMcc() || mnc != subscriptionInfo.getMnc())
                                    sameOperators = false;
                                mcc = subscriptionInfo.getMcc();
                                mnc = subscriptionInfo.getMnc();
                            }
                            if (sameOperators)
                                mobileNetworkInfo.setTrustable(true);
                        } else {
                            // A single subscription is looked up again by its id, and a null
                            // result marks the result not mobile.
                            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionInfoList.get(0).getSubscriptionId());
                            if (subscriptionInfo != null) {
                                mobileNetworkInfo.setTrustable(true);
                                mobileNetworkInfo.setMcc(subscriptionInfo.getMcc());
                                mobileNetworkInfo.setMnc(subscriptionInfo.getMnc());
                            } else
                                mobileNetworkInfo.setMobile(false);
                        }
                    } else
                        mobileNetworkInfo.setMobile(false);
                }
            }
        } else {
            // Below API 22 the result is never trustable; the operator string is split after three
            // characters, so "22210" gives MCC 222 and MNC 10, and a parse failure leaves both
            // codes at 0 without changing the mobile flag.
            mobileNetworkInfo.setTrustable(false);
            String carrierCode = this.telephonyManager.getNetworkOperator();
            // The literal text "null" counts as a missing operator.
            if (carrierCode != null && !carrierCode.isEmpty() && !carrierCode.equalsIgnoreCase("null")) {
                try {
                    int mcc = Integer.parseInt(carrierCode.substring(0, 3));
                    int mnc = Integer.parseInt(carrierCode.substring(3));
                    mobileNetworkInfo.setMcc(mcc);
                    mobileNetworkInfo.setMnc(mnc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                mobileNetworkInfo.setMobile(false);
        }
        if (AppController.DEBUG)
            Log.d("SPONSORLOG", "getNetworkInfo: isMobile: " + mobileNetworkInfo.isMobile());
        return mobileNetworkInfo;
    }

    @Override
    public void update(Observable observable, Object o) {
        try {
            updateMobileNetworkInfo(true);
        } catch (Exception e) {
        }
    }

    /**
     * Passes a fresh getNetworkInfo result to copy on the long-lived field and, when notify is
     * true, hands that same field object to the delegate.
     */
    public void updateMobileNetworkInfo(boolean notify) throws Exception {
        this.mobileNetworkInfo.copy(this.getNetworkInfo());
        if (notify) {
            if (this.delegate != null)
                this.delegate.onNetworkChanged(this.mobileNetworkInfo);
        }
    }

    /**
     * Receives the shared MobileNetworkInfo object each time a refresh runs with notify set.
     */
    public interface MobileNetworkEvents {
        public void onNetworkChanged(MobileNetworkInfo mobileNetworkInfo);
    }

    /**
     * A non-static inner class, so every instance holds a reference to its enclosing manager.
     */
    public class NetworkOperator {
        public int mcc = 0;
        public int mnc = 0;

        public NetworkOperator(int mcc, int mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        /**
         * Matches only when both MCC and MNC agree. Because it takes a NetworkOperator, it
         * overloads Object.equals rather than overriding it and is chosen only when the argument's
         * static type is NetworkOperator; a null argument throws NullPointerException.
         */
        public boolean equals(NetworkOperator networkOperator) {
            return (this.mcc == networkOperator.mcc && this.mnc == networkOperator.mnc);
        }
    }
}
