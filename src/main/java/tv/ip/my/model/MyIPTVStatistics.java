/*
 * Collects playback statistics for a viewing session: decoder info and a nick per media id,
 * seconds watched per channel, a text description of the current network, and a rolling estimate
 * of video packet loss. getStatsText takes the stats text from AppController, splits it into
 * blocks on the dashed separator, and tags each block whose MEDIAID has a videoStats entry with
 * that nick and a hardware or software decode marker. setPktsUploadInfo is fed cumulative packet
 * counters; it diffs them against the previous report and averages the three most recent interval
 * loss percentages, which getLastVideoPktsLost returns.
 */
package tv.ip.my.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.ip.my.controller.AppController;

public class MyIPTVStatistics {
    private static final String TAG = "MyIPTVStatistics";
    private Context appCtx = null;
    private Date startTime;

    // MediaID, MediaInfo
    private Map<Long, MediaInfo> videoStats = Collections.synchronizedMap(new LinkedTreeMap<Long, MediaInfo>());

    /**
     * Human-readable connection description written by setNetworkStats; it keeps its previous
     * value if that lookup throws.
     */
    private String networkStats;

    /**
     * Cumulative counters from the last setPktsUploadInfo call; the next report is diffed against
     * them.
     */
    private int totalAudioPkts;
    private int totalAudioPktsLost;
    private int totalVideoPkts;
    private int totalVideoPktsLost;

    /**
     * Deltas for the latest interval, clamped at zero so a counter that goes backwards yields 0
     * rather than a negative count.
     */
    private int lastAudioPkts;
    private int lastAudioPktsLost;
    private int lastVideoPkts;
    private int lastVideoPktsLost;

    /**
     * Mean of the three history slots below, which run from newest to oldest.
     */
    private float lastVideoLostPercent;
    private float last10sVideoLost;
    private float last20sVideoLost;
    private float last30sVideoLost;

    // channel, seconds spent in it
    private final Map<String, Long> channelUsage = Collections.synchronizedMap(new LinkedTreeMap<String, Long>());

    public MyIPTVStatistics(Context ctx) {
        appCtx = ctx;
    }

    /**
     * Resets the loss history slots but not lastVideoLostPercent, so getLastVideoPktsLost keeps
     * returning the old average until the next packet report.
     */
    public void init() {
        startTime = new Date();
        setNetworkStats();
        last10sVideoLost = 0;
        last20sVideoLost = 0;
        last30sVideoLost = 0;
    }

    /** Adds the seconds spent in a channel to its usage total. */
    public void recordDuration(String channel, long seconds) {
        // Null channels and non-positive durations are ignored, so totals only grow.
        if (channel == null || seconds <= 0) return;
        Long total = channelUsage.get(channel);
        // A channel seen for the first time starts from 0, so recording 30 and then 45 seconds
        // leaves 75.
        channelUsage.put(channel, (total != null ? total : 0L) + seconds);
    }

    public long getChannelUsage(String channel) {
        Long total = channelUsage.get(channel);
        return total != null ? total : 0L;
    }

    /**
     * -1 is not positive, so no block is filtered out by id.
     */
    public String getStatsText() {
        return getStatsText(-1l);
    }

    public String getStatsText(Long mediaId) {
        String statsText = "";
        try {
            String appCtrlStats = AppController.getInstance().getStats();

            // With no registered media, the controller text comes back unchanged, separators
            // included.
            if (videoStats.isEmpty()) {
                return appCtrlStats;
            }

            // Only blocks containing a MEDIAID line reach the output, each followed by the
            // separator and a blank line; other blocks are dropped.
            String[] splitAppCtrl = appCtrlStats.split("--------------------------------------");
            Pattern p = Pattern.compile("MEDIAID: (\\d+)");
            // Matches a parenthesised codec, resolution and frame-rate fragment such as "(h264
            // 1280x720@30 fps)".
            Pattern p2 = Pattern.compile("(\\([\\w]+ [\\d]+x[\\d]+@[\\d]+ fps\\))");

            for (String sAppCtrl : splitAppCtrl) {
                Matcher m = p.matcher(sAppCtrl);
                if (m.find()) {
                    String subStr = m.group();
                    // Keeps only the digits of the matched text, so "MEDIAID: 42" gives 42. A
                    // number too large for a long makes parseLong throw; the catch below logs it
                    // and the text built so far is returned.
                    m = Pattern.compile("(\\d+)").matcher(subStr);
                    if (m.find()) {
                        String strId = m.group();
                        Long mediaIdKey = Long.parseLong(strId);
                        // A positive mediaId keeps only its own block; zero or a negative value
                        // keeps every block.
                        if (0 < mediaId && mediaId.longValue() != mediaIdKey.longValue()) {
                            continue;
                        }
                        MediaInfo mediaInfo = videoStats.get(mediaIdKey);
                        if (null != mediaInfo) {
                            // Only the id after MEDIAID gets the nick appended.
                            sAppCtrl = sAppCtrl.replaceFirst(Pattern.quote(subStr), Matcher.quoteReplacement(subStr + " (" + mediaInfo.nick + ")"));

                            // Non-empty videoInfo marks hardware decoding, and the whole fragment
                            // is replaced by the stored description. Otherwise the fragment stays
                            // and gets the software-decode prefix.
                            if (!mediaInfo.videoInfo.isEmpty()) {
                                m = p2.matcher(sAppCtrl);
                                if (m.find()) {
                                    sAppCtrl = sAppCtrl.replace(m.group(), ", hw dec, " + mediaInfo.videoInfo);
                                }
                            } else {
                                m = p2.matcher(sAppCtrl);
                                if (m.find()) {
                                    String str = m.group();
                                    sAppCtrl = sAppCtrl.replace(str, ", sw dec, " + str);
                                }
                            }

                        }
                        // Blocks with no videoStats entry are still appended, unchanged.
                        statsText = statsText.concat(sAppCtrl).concat("--------------------------------------\n\n");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getStatsText: Exception: getMessage: " + e.getMessage());
        }

        return statsText;
    }

    /**
     * Replaces any earlier entry for the same id; the entry's videoInfo decides the decode tag in
     * getStatsText.
     */
    public void setVideoStats(Long mediaId, String videoInfo, String nick) {
        videoStats.put(mediaId, new MediaInfo(videoInfo, nick));
    }

    public void removeVideoStats(Long mediaId) {
        if (videoStats.containsKey(mediaId)) {
            videoStats.remove(mediaId);
        }
    }

    /**
     * Mobile is checked before Wi-Fi, so when both are connected or connecting, the mobile subtype
     * name wins. If any lookup throws, the error is logged and networkStats keeps its previous
     * value.
     */
    public void setNetworkStats() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean is3g = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            boolean isWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

            if (!is3g && !isWifi) {
                networkStats = "No network found";
            } else if (is3g) {
                networkStats = "Reachable Using " + connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
            } else if (isWifi) {
                networkStats = "Reachable Using WIFI " + connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getExtraInfo();
            }
        } catch (Exception e) {
            Log.e(TAG, "updateNetworkStatus - " + e.getMessage());
        }
    }

    /**
     * Arguments are cumulative totals. Example: previous video totals of 1000 sent and 10 lost,
     * then new totals of 1090 and 20, give deltas of 90 and 10. This interval's loss is 10 / (90 +
     * 10 + 1) * 100 ≈ 9.9%, where the +1 avoids dividing by zero when nothing arrived. With older
     * slots of 0 and 3, the average is ≈ 4.3.
     */
    public void setPktsUploadInfo(int remoteAudioPkts, int remoteAudioPktsLost,
                                  int remoteVideoPkts, int remoteVideoPktsLost) {
        lastAudioPkts = Math.max(remoteAudioPkts - totalAudioPkts, 0);
        lastAudioPktsLost = Math.max(remoteAudioPktsLost - totalAudioPktsLost, 0);
        lastVideoPkts = Math.max(remoteVideoPkts - totalVideoPkts, 0);
        lastVideoPktsLost = Math.max(remoteVideoPktsLost - totalVideoPktsLost, 0);

        last30sVideoLost = last20sVideoLost;
        last20sVideoLost = last10sVideoLost;
        last10sVideoLost = ((float) lastVideoPktsLost / (float) (lastVideoPkts + lastVideoPktsLost + 1)) * 100.0f;

        lastVideoLostPercent = (last10sVideoLost + last20sVideoLost + last30sVideoLost) / 3.0f;

        // Totals are stored only after the deltas, because the deltas read the previous totals.
        totalAudioPkts = remoteAudioPkts;
        totalAudioPktsLost = remoteAudioPktsLost;
        totalVideoPkts = remoteVideoPkts;
        totalVideoPktsLost = remoteVideoPktsLost;
    }


    /**
     * Returns the averaged loss percentage, not a packet count.
     */
    public float getLastVideoPktsLost() {
        return lastVideoLostPercent;
    }

    /**
     * lastVideoLostPercent is left as is; the next setPktsUploadInfo averages the new interval
     * with two zero slots.
     */
    public void resetLastVideoPktsLost() {
        last30sVideoLost = 0;
        last20sVideoLost = 0;
        last10sVideoLost = 0;
    }


    /**
     * Decoder description and display nick for one media id; an empty videoInfo marks software
     * decoding.
     */
    private class MediaInfo {
        public String videoInfo = "";
        public String nick = "";

        public MediaInfo(String vInfo, String nickname) {
            videoInfo = vInfo;
            nick = nickname;
        }
    }
}
