/*
 * Carries the parameters of one channel list query, assembled with Builder and rendered for
 * sending by getCommand. ChannelListManager reads the fields directly: the category picks the list
 * state, the numeric type decides whether a backup may answer, and the id keys the pending
 * request. Retries are counted on the request itself through incNumRetries.
 */
package tv.ip.my.channelLists;

import com.google.android.material.appbar.TargetCallback;

public final class ChannelListRequest {
    public int offset;
    public long requestTime;
    public int extra;
    public long requestId;
    /**
     * Set by setCmdType to the command ordinal plus one. Types 1 and 2 are sent with the category
     * "all".
     */
    public int type;
    public int limit;
    public String channelKey;
    public String query;
    public TargetCallback owner;
    public String filter;
    public ChannelListCmdType cmdType;
    public ChannelListResponseListener listener;
    public int numRetries;

    public ChannelListCmdType getCmdType() {
        return cmdType;
    }

    public String getCategory() {
        return channelKey;
    }

    public long getSeq() {
        return requestId;
    }

    public long getTs() {
        return requestTime;
    }

    public int getOffset() {
        return offset;
    }

    public ChannelListResponseListener getListener() {
        return listener;
    }

    public int getNumRetries() {
        return numRetries;
    }

    public void incNumRetries() {
        numRetries++;
    }

    /**
     * The request line: type, realm, seq, ts, category ("all" for the activity and featured lists
     * and for search), offset, limit, then ":" and the filter.
     */
    public String getCommand() {
        // Example: with category "news", realm "r", seq 7, ts 100, offset 0, limit 50 and no
        // filter, the result is the cmdType name followed by " r 7 100 news 0 50 :". A null realm
        // prints as "null". A null category throws unless type is 1 or 2, which short-circuits the
        // check.
        String command = (cmdType != null ? cmdType.name() : "") + " " + query + " " + requestId + " " + requestTime + " "
                + (type != 1 && type != 2 && !channelKey.equalsIgnoreCase("search") && !channelKey.equalsIgnoreCase("all_cats") ? channelKey : "all")
                + " " + offset + " " + limit + " :";
        if (filter != null && !filter.isEmpty()) {
            command = command.concat(filter);
        }
        return command;
    }

    public static class Builder {
        /**
         * Each builder holds one instance, and build returns that instance itself, so setters
         * called after build change the request already handed out.
         */
        private final ChannelListRequest request = new ChannelListRequest();

        public Builder setCmdType(ChannelListCmdType cmdType) {
            request.cmdType = cmdType;
            // Because the code is the ordinal plus one, the order of the ChannelListCmdType
            // constants fixes the numeric type codes 1, 2 and so on.
            request.type = cmdType.ordinal() + 1;
            return this;
        }

        public Builder setRealm(String realm) {
            request.query = realm;
            return this;
        }

        public Builder setCategory(String category) {
            request.channelKey = category;
            return this;
        }

        public Builder setFilter(String filter) {
            request.filter = filter;
            return this;
        }

        public Builder setSeq(long seq) {
            request.requestId = seq;
            return this;
        }

        public Builder setTs(long ts) {
            request.requestTime = ts;
            return this;
        }

        public Builder setLimit(int limit) {
            request.limit = limit;
            return this;
        }

        public Builder setOffset(int offset) {
            request.offset = offset;
            return this;
        }

        public Builder setListener(ChannelListResponseListener listener) {
            request.listener = listener;
            return this;
        }

        public ChannelListRequest build() {
            return request;
        }
    }
}
