package tv.ip.room;

import androidx.room.z;

import tv.ip.data.room.dao.ChannelDao;

public abstract class RoomModule extends z {
    public abstract ChannelDao dao();

    /**
     * Volatile, so a value written by one thread is visible to other threads.
     */
    public volatile static RoomModule instance;
    public static final okhttp3.internal.platform.a_2 platformConfig = new okhttp3.internal.platform.a_2(18, 0);

}
