package tv.ip.my.channelLists;

/**
 * Kind of channel list asked for; ordinal() + 1 is the request type of ChannelListRequest.type
 * (1 activity, never served from the backup; 2 featured; 3 the realm's channels).
 */
public enum ChannelListCmdType {
    ACTIVITY_CHANNELS,
    FEATURED_CHANNELS,
    REALM_CHANNELS
}
