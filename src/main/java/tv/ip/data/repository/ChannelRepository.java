/*
 * Wraps a ChannelDao and forwards channel lookups to it. The constructor rejects a null DAO, and
 * getChannelByName passes the DAO's Flow back unchanged, so callers collect from it directly.
 */
package tv.ip.data.repository;

import kotlinx.coroutines.flow.Flow;

import tv.ip.data.room.dao.ChannelDao;
import tv.ip.data.room.entity.ChannelEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * ChannelRepository gives access to channel data through the channel DAO.
 */
public final class ChannelRepository {
    public final ChannelDao channelDao;

    public ChannelRepository(ChannelDao channelDao) {
        Intrinsics.checkNotNullParameter(channelDao, "channelDao");
        this.channelDao = channelDao;
    }

    public Flow<ChannelEntity> getChannelByName(String name) {
        return channelDao.getChannelByName(name);
    }
}
