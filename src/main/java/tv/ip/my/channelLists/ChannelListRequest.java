package tv.ip.my.channelLists;

import com.google.android.material.appbar.k;

/**
 * Parameters for one list load; channelKey selects the state and the backup entry.
 */
public final class ChannelListRequest {
    public int offset;
    public long requestTime;
    public int extra;
    public long requestId;
    public int type;
    public int limit;
    public String channelKey;
    public String query;
    public k owner;
    public String filter;
}
