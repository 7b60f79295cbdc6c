/*
 * Base callback class for channel list requests, whose handlers receive the originating request;
 * onCacheData and onTimeOut do nothing unless a subclass overrides them.
 */
package tv.ip.my.channelLists;

import tv.ip.my.cloudStream.CloudStreamError;

public class ChannelListResponseListener {
    public void onResponse(ChannelListRequest caller, String response) {
        System.currentTimeMillis();
        caller.getTs();
    }

    public void onResponseError(ChannelListRequest caller, CloudStreamError cloudStreamError) {
        System.currentTimeMillis();
        caller.getTs();
    }

    public void onCacheData(ChannelListRequest caller, String response){
    }

    public void onTimeOut() {
    }
}
