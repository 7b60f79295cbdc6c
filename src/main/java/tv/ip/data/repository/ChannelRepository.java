package tv.ip.data.repository;

import tv.ip.data.room.dao.ChannelDao;

import com.google.android.material.sidesheet.a_2;

/**
 * ChannelRepository gives access to channel data through the channel DAO.
 */
public final class ChannelRepository {
    public final ChannelDao channelDao;

    /**
     * The DAO is fixed for the repository's lifetime because the field is final.
     */
    public ChannelRepository(ChannelDao channelDao) {
        a_2.i("channelDao", channelDao);
        this.channelDao = channelDao;
    }

}
