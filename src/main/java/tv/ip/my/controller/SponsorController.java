/*
 * Chooses between a default and a sponsored set of server hosts for each request, using settings
 * fetched for the current mobile network's MCC and MNC. initialize() reads the current connection
 * and must run before start() or any method that reads that connection. start() sends the first
 * settings request and arms a retry that repeats every 5 seconds until onSuccess completes.
 * setZeroRatingData stores the channel list, the feature flags and the sponsored hosts.
 * onNetworkChanged drops the sponsored hosts and fetches again when the MCC or MNC changes. The
 * host-selection methods return sponsored hosts only while the connection is mobile and sponsored
 * hosts are set.
 */
package tv.ip.my.controller;

import tv.ip.my.util.NotificationType;
import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.model.MobileNetworkInfo;
import tv.ip.my.model.ServerHosts;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.Permission;

public class SponsorController implements  MobileNetworkManager.MobileNetworkEvents {
    private static final String TAG = "SponsorController";
    private Context mContext;
    /**
     * Null until initialize() runs. getMcc, getMnc, the host selectors and onNetworkChanged read
     * it without a null check, so they need initialize() first.
     */
    private MobileNetworkInfo currentConnection;
    private MobileNetworkManager mobileNetworkManager;
    private ServerHosts defaultServerHosts;
    /**
     * Null when the last response lacked any of the three sponsored hosts, or after an MCC or MNC
     * change. While it is null, every selector falls back to the defaults.
     */
    private ServerHosts sponsoredServerHosts;
    /**
     * Starts from the defaults and changes only through the setCurrent* setters. The selectors
     * never read it.
     */
    private ServerHosts currentServerHosts;
    private boolean isCallEnabled = false;
    private boolean isVideocallEnabled = false;
    private boolean isChannelAttachmentEnabled = true;
    private boolean isChatAndControlEnabled = false;
    private boolean isAttachmentEnabled = false;
    private String operatorName = "";
    private boolean initWithoutPermission = false;
    private boolean initialized = false;
    private Set<String> channelsEnabled;

    private Handler getSponsorSettingsHandler;
    private ResponseListener responseListener;
    private Runnable getSponsorSettingsRunnable;
    private SponsorEvents mDelegate;

    public SponsorController(Context context, SponsorEvents delegate) {
        Log.d(TAG, "SponsorController constructor");
        mContext = context;
        mDelegate = delegate;
        // The flag is set only on API 22 and above when READ_PHONE_STATE is not granted.
        // Construction still continues, and the flag is exposed through initWithoutPermission().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Permission.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                initWithoutPermission = true;
            }
        }

        mobileNetworkManager = new MobileNetworkManager(mContext, this);
        channelsEnabled = new HashSet<String>();
        // The defaults are read here and again in initialize(), so values the delegate changes in
        // between are picked up on initialize.
        defaultServerHosts = mDelegate.getDefaultServerHosts();
        currentServerHosts = new ServerHosts(defaultServerHosts);

        // The retry is stopped only after setZeroRatingData returns. A body that is a JSON array
        // makes getJSONObject throw, which leaves the retry scheduled.
        responseListener = new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                JSONObject responseObject = (JSONObject) response;
                JSONObject body = responseObject.getJSONObject("body");
                setZeroRatingData(body);
                getSponsorSettingsHandler.removeCallbacks(getSponsorSettingsRunnable);
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType tag) {
                if (AppController.DEBUG) {
                    Log.e("SPONSORLOG", "SponsorController::getSponsorSettings->onError");
                }
                try {
                    if (AppController.DEBUG) {
                        Log.e(TAG, "getSponsorSettings: onError: " + ((JSONObject) response).toString());
                    }
                } catch (Exception e) {
                }
            }
        };

        // The handler is bound to the main looper, so each retry and its request are issued on the
        // main thread.
        getSponsorSettingsHandler = new Handler(mContext.getMainLooper());
        // Retry loop. removeCallbacks first keeps at most one copy pending. The loop re-posts
        // itself before each request and runs until onSuccess or terminate() removes it.
        getSponsorSettingsRunnable = new Runnable() {
            @Override
            public void run() {
                int polling_interval = 5 * 1000; /* Retry delay in milliseconds */
                try {
                    getSponsorSettingsHandler.removeCallbacks(getSponsorSettingsRunnable);
                    if (AppController.DEBUG) {
                        Log.d("SPONSORLOG", "SponsorController::SponsorSettingsRunnable.run");
                    }
                    getSponsorSettingsHandler.postDelayed(getSponsorSettingsRunnable, polling_interval);
                    // currentConnection is read when the retry runs, so retries after a network
                    // change use the new MCC and MNC.
                    MyServicesController myAPIController = AppController.getInstance().getMyServicesController();
                    myAPIController.getSponsorSettings(currentConnection.getMcc(), currentConnection.getMnc(), responseListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs once until terminate() is called, and a second call only logs. It rebuilds
     * currentServerHosts from the defaults, so values set earlier through setCurrent* are lost.
     */
    public void initialize() {
        if (initialized) {
            if (AppController.DEBUG) {
                Log.d("SPONSORLOG", "SponsorController already initialized");
            }
            return;
        }
        if (AppController.DEBUG) {
            Log.d("SPONSORLOG", "SponsorController.initialize");
        }
        defaultServerHosts = mDelegate.getDefaultServerHosts();
        currentServerHosts = new ServerHosts(defaultServerHosts);
        currentConnection = mobileNetworkManager.initialize();
        initialized = true;
    }

    /**
     * The retry is posted before the first request is sent, so a lost or failed response is
     * retried after 5 seconds. Calling start twice sends two requests, and the duplicate pending
     * copy is removed when the first copy runs.
     */
    public void start() {
        if (AppController.DEBUG) {
            Log.d("SPONSORLOG", "SponsorController.start");
        }
        int polling_interval = 5 * 1000; /* Retry delay in milliseconds */
        getSponsorSettingsHandler.postDelayed(getSponsorSettingsRunnable, polling_interval);
        MyServicesController myAPIController = AppController.getInstance().getMyServicesController();
        myAPIController.getSponsorSettings(currentConnection.getMcc(), currentConnection.getMnc(), responseListener);

    }

    /**
     * Stops network monitoring and allows initialize() to run again. A scheduled retry is
     * cancelled; start() schedules it again.
     */
    public void terminate() {
        if (AppController.DEBUG) {
            Log.d("SPONSORLOG", "SponsorController.terminate");
        }
        getSponsorSettingsHandler.removeCallbacks(getSponsorSettingsRunnable);
        mobileNetworkManager.terminate();
        initialized = false;
    }

    public void setZeroRatingData(JSONObject body) {
        // A null body is ignored, and the previous settings stay in place.
        if (body == null) {
            return;
        }
        if (AppController.DEBUG) {
            Log.d("SPONSORLOG", "SponsorController::getSponsorSettings->onSuccess " + body.toString());
        }
        // Channel ids are replaced by each response, so channels from earlier responses do not
        // stay enabled after an operator change. Empty ids are skipped.
        channelsEnabled.clear();
        JSONArray callsChannels = body.optJSONArray("channels");
        if (callsChannels != null) {
            for (int i = 0; i < callsChannels.length(); i++) {
                String channelId = callsChannels.optString(i);
                if (!channelId.isEmpty()) {
                    channelsEnabled.add(channelId);
                }
            }
        }
        // Missing flags read as false. For example, a body of {"audio":true} enables calls and
        // disables video, attachments and chat/control.
        isCallEnabled = body.optBoolean("audio");
        isVideocallEnabled = body.optBoolean("video");
        isAttachmentEnabled = body.optBoolean("attach");
        isChannelAttachmentEnabled = true;
        isChatAndControlEnabled = body.optBoolean("other");
        operatorName = body.optString("provider", "");

        // Sponsored hosts are kept only when irm_server, mas_server and static_content are all
        // non-empty, and irm_port defaults to 0 when absent. Otherwise the selectors fall back to
        // the defaults.
        String irmHost = body.optString("irm_server", null);
        int irmPort = body.optInt("irm_port", 0);
        String masHost =  body.optString("mas_server", null);
        String staticContentHost = body.optString("static_content", null);
        if (irmHost != null && !irmHost.isEmpty()
                && masHost != null && !masHost.isEmpty()
                && staticContentHost != null && !staticContentHost.isEmpty()) {
            sponsoredServerHosts = new ServerHosts(irmHost, irmPort, masHost, staticContentHost);
        } else {
            sponsoredServerHosts = null;
        }
        // updateConnection is posted to the main looper so the delegate runs there, after the new
        // settings are stored.
        Handler mainHandler = new Handler(mContext.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelegate.updateConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getMcc() {
        return currentConnection.getMcc();
    }

    public int getMnc() {
        return currentConnection.getMnc();
    }

    /**
     * When sponsoredCall is true, the global audio flag decides and the channel id is ignored.
     * Otherwise the result is whether channelsEnabled contains the id.
     */
    public boolean isChannelEnabled(String channelId, boolean sponsoredCall) {
        return sponsoredCall ? isCallEnabled : isChannelEnabled(channelId);
    }

    /**
     * A null id returns false, since only non-empty ids are stored.
     */
    public boolean isChannelEnabled(String channelId) {
        if (channelsEnabled.contains(channelId)) {
            return true;
        }
        return false;
    }

    public String getMasServer(boolean sponsoredChat, boolean sponsoredAttach, String channelId, boolean sponsoredCall) {
        if (httpServerSponsorEnabled(sponsoredChat, sponsoredAttach, channelId, sponsoredCall)) {
            return sponsoredServerHosts.getMasHost();
        } else {
            return defaultServerHosts.getMasHost();
        }
    }

    /**
     * The decision is also reported through channelEnabled. With a channel id, the channel rule
     * applies, but a sponsored call falls back to the default when allowCall is false and video is
     * off. Without an id, the chat/control flag decides. Example: on mobile with sponsored hosts
     * set, sponsoredCall true, audio on, video off and allowCall false give false and the default
     * IRM host.
     */
    public String getIrmServer(String channelId, boolean sponsoredCall, boolean allowCall, AtomicBoolean channelEnabled) {
        boolean sponsoredDefaultOrChannel = false;
        if (currentConnection.isMobile() && sponsoredServerHosts != null) {
            if (channelId != null) {
                sponsoredDefaultOrChannel = isChannelEnabled(channelId, sponsoredCall);
                if (sponsoredCall && !allowCall && !isVideocallEnabled) {
                    sponsoredDefaultOrChannel = false;
                }
            } else {
                sponsoredDefaultOrChannel = isChatAndControlEnabled;
            }
        }
        channelEnabled.set(sponsoredDefaultOrChannel);
        if (channelEnabled.get()) {
            return sponsoredServerHosts.getIrmHost();
        } else {
            return defaultServerHosts.getIrmHost();

        }
    }

    /**
     * Applies the same rule as getIrmServer, so calling both with the same arguments pairs a host
     * with its matching port.
     */
    public int getIrmServerPort(String channelId, boolean sponsoredCall, boolean allowCall, AtomicBoolean channelEnabled) {
        boolean sponsoredDefaultOrChannel = false;
        if (currentConnection.isMobile() && sponsoredServerHosts != null) {
            if (channelId != null) {
                sponsoredDefaultOrChannel = isChannelEnabled(channelId, sponsoredCall);
                if (sponsoredCall && !allowCall && !isVideocallEnabled) {
                    sponsoredDefaultOrChannel = false;
                }
            } else {
                sponsoredDefaultOrChannel = isChatAndControlEnabled;
            }
        }
        channelEnabled.set(sponsoredDefaultOrChannel);
        if (channelEnabled.get()) {
            return sponsoredServerHosts.getIrmPort();
        } else {
            return defaultServerHosts.getIrmPort();

        }
    }

    /**
     * String.replace swaps every occurrence of the default content host. A URL that does not
     * contain that host comes back unchanged, even when sponsorship applies.
     */
    public String replaceStorageServerUrl(String url, boolean sponsoredChat, boolean sponsoredAttach, String channelId, boolean sponsoredCall) {
        if (httpServerSponsorEnabled(sponsoredChat, sponsoredAttach, channelId, sponsoredCall)) {
            return url.replace(defaultServerHosts.getContentHost(), sponsoredServerHosts.getContentHost());
        }
        return url;
    }

    public String getStorageServer(boolean sponsoredChat, boolean sponsoredAttach, String channelId, boolean sponsoredCall) {
        if (httpServerSponsorEnabled(sponsoredChat, sponsoredAttach, channelId, sponsoredCall)) {
            return sponsoredServerHosts.getContentHost();
        } else {
            return defaultServerHosts.getContentHost();
        }
    }

    /**
     * Shared by the MAS and content selectors. A non-null channel id that is not enabled returns
     * false at once, whatever the chat and attach flags say. With an enabled channel, a chat
     * request is sponsored, and an attach request is sponsored when the channel attachment flag is
     * set. With no channel id, chat follows the chat/control flag and attach follows the
     * attachment flag. Example: channelId null, sponsoredChat true and chat/control off give
     * false, while the same request with an enabled channel "a" gives true. A request with both
     * flags false always gives false.
     */
    private boolean httpServerSponsorEnabled(boolean sponsoredChat, boolean sponsoredAttach, String channelId, boolean sponsoredCall) {
        boolean sponsoredDefaultOrChannel = false;
        if (currentConnection.isMobile() && sponsoredServerHosts != null) {
            boolean defaultSponsored = false;
            boolean channelSponsored = false;
            if (channelId != null) {
                channelSponsored = isChannelEnabled(channelId, sponsoredCall);
                defaultSponsored = true;
            }
            if (defaultSponsored && !channelSponsored) {
                return sponsoredDefaultOrChannel;
            }
            if (sponsoredChat) {
                if (isChatAndControlEnabled) {
                    sponsoredDefaultOrChannel = true;
                } else if (defaultSponsored && channelSponsored) {
                    sponsoredDefaultOrChannel = true;
                }
            }
            if (sponsoredAttach) {
                if (isAttachmentEnabled) {
                    sponsoredDefaultOrChannel = true;
                } else if (defaultSponsored && channelSponsored && isChannelAttachmentEnabled) {
                    sponsoredDefaultOrChannel = true;

                }
            }
        }
        return sponsoredDefaultOrChannel;
    }

    public void setCurrentIrmServer(String irmServer, int irmPort) {
        currentServerHosts.setIrmHost(irmServer);
        currentServerHosts.setIrmPort(irmPort);
    }

    public void setCurrentContentServer(String contentServer) {
        currentServerHosts.setContentHost(contentServer);
    }

    /**
     * The default setters change the hosts the selectors fall back to, and the host that
     * replaceStorageServerUrl searches for.
     */
    public void setDefaultIrmServer(String irmServer, int irmPort) {
        defaultServerHosts.setIrmHost(irmServer);
        defaultServerHosts.setIrmPort(irmPort);
    }

    public void setDefaultMasServer(String masServer) {
        defaultServerHosts.setMasHost(masServer);
    }

    public void setDefaultContentServer(String contentServer) {
        defaultServerHosts.setContentHost(contentServer);
    }

    public String getDefaultIrmServer() {
        return defaultServerHosts.getIrmHost();
    }

    public int getDefaultIrmServerPort() {
        return defaultServerHosts.getIrmPort();
    }

    public String getDefaultMasServer() {
        return defaultServerHosts.getMasHost();
    }

    public String getDefaultContentServer() {
        return defaultServerHosts.getContentHost();
    }

    public String getCurrentIrmServer() {
        return currentServerHosts.getIrmHost();
    }

    public int getCurrentIrmServerPort() {
        return currentServerHosts.getIrmPort();
    }

    public String getCurrentContentServer() {
        return currentServerHosts.getContentHost();
    }

    public String getCurrentOperatorName() {
        return operatorName;
    }

    /**
     * Returns false before initialize(), while the connection is still null.
     */
    public boolean isTrustable() {
        if (currentConnection != null) {
            return currentConnection.isTrustable();
        }
        return false;
    }


    @Override
    public void onNetworkChanged(MobileNetworkInfo newConnection) {
        boolean areEquals;
        if (AppController.DEBUG) {
            Log.d("SPONSORLOG", "onNetworkChanged: isMobile: " + newConnection.isMobile());
        }
        if (AppController.DEBUG) {
            Log.d(TAG, "onNetworkChanged");
        }
        if (AppController.DEBUG) {
            Log.d(TAG, String.format("currentConnection: mobile: %b - trustable: %b - mcc: %d - mnc: %d", currentConnection.isMobile(), currentConnection.isTrustable(), currentConnection.getMcc(), currentConnection.getMnc()));
        }
        if (AppController.DEBUG) {
            Log.d(TAG, String.format("newConnection:     mobile: %b - trustable: %b - mcc: %d - mnc: %d", newConnection.isMobile(), newConnection.isTrustable(), newConnection.getMcc(), newConnection.getMnc()));
        }

        // An exception thrown by equals leaves areEquals false, so it counts as a change and the
        // delegate is notified.
        areEquals = false;
        try {
            areEquals = currentConnection.equals(newConnection);
        } catch (Exception ignored) {}
        boolean shouldNotify = !areEquals;
        if (AppController.DEBUG) {
            Log.d(TAG, "onNetworkChanged: equals=" + areEquals);
        }

        if (!areEquals) {
            // A new operator clears the sponsored hosts at once, so the selectors use the defaults
            // until the new settings arrive. The request uses newConnection because
            // currentConnection is only updated just below.
            if (currentConnection.getMcc() != newConnection.getMcc() || currentConnection.getMnc() != newConnection.getMnc()) {
                if (AppController.DEBUG) {
                    Log.d(TAG, "onNetworkChanged: new mcc||mnc are different");
                }
                sponsoredServerHosts = null;
                int polling_interval = 5 * 1000; /* Retry delay in milliseconds */
                getSponsorSettingsHandler.postDelayed(getSponsorSettingsRunnable, polling_interval);
                MyServicesController myAPIController = AppController.getInstance()
                        .getMyServicesController();
                myAPIController.getSponsorSettings(newConnection.getMcc(),
                        newConnection.getMnc(), responseListener);
            }
            currentConnection = newConnection.getCopy();
        }
        if (shouldNotify) {
            if (mDelegate != null) {
                if (AppController.DEBUG) {
                    Log.d("SPONSORLOG", "notify: onNetworkChanged: isMobile: " + newConnection.isMobile());
                }
                mDelegate.onNetworkChange();
            }
        }
        // onNetworkChange fires only on a change, but onNetworkChangeToExecCommands fires on every
        // event, even one with an identical connection.
        if (mDelegate != null) {
            mDelegate.onNetworkChangeToExecCommands();
        }
    }

    public boolean initWithoutPermission() {
        return initWithoutPermission;
    }

    /**
     * Callbacks to the owner. getDefaultServerHosts is read in the constructor and in initialize,
     * and updateConnection runs after each stored response. onNetworkChange and
     * onNetworkChangeToExecCommands are called from onNetworkChanged.
     */
    public interface SponsorEvents {
        ServerHosts getDefaultServerHosts();
        void changeToSponsoredServers(String irmHost, String masHost, String contentHost);
        void changeToDefaultServers();
        void onNetworkChange();
        void updateConnection();
        void onNetworkChangeToExecCommands();
    }
}
