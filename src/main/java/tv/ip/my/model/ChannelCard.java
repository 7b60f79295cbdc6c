/*
 * Models one channel entry in a list, with its identity, display text, ordering and state flags.
 * Equality and hashing use only key, while sorting looks only at order and lifts order 3 ahead of
 * everything else. isExpired decides in three ways: the cached flag; the stored last_ts for the
 * channel in the my_channel table; or, when that is absent, a six hour window before the
 * controller's uptime. It reads the database under a lock on ChatDatabase.instance.
 */
package tv.ip.my.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.TimeUnit;

import common.StringUtil;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class ChannelCard implements Comparable
{

    public final String channelId;
    public final String baseId;

    public final int key;
    public final String label;
    public String url, image, featuredId = "";

    public final String title;
    public String subtitle = "";

    public String description = "";

    public final int type;
    public int kind;
    public int order;

    public boolean loaded;
    public boolean hasUnread;


    public String lastSaved;
    public long lastSeen;

    public boolean stale;
    public boolean cached;


    public boolean muted;
    public boolean pinned;

    public boolean hasSeen;
    public boolean expiredFlag;


    /**
     * id must be non-null, because endsWith runs on it at once.
     */
    public ChannelCard(String id, String title, int type, int order, int key, String label)
    {
        super();

        this.channelId = id;
        this.title = title;
        this.type = type;
        this.order = order;
        this.key = key;
        this.label = label;

        // Only ids ending in "-p" get a baseId, made by StringUtil.trimEnd(id, 2, 0); an id such
        // as "news" keeps baseId null.
        this.baseId = id.endsWith("-p")
            ? StringUtil.trimEnd(id, 2, 0)
            : null;
    }


    public final boolean isExpired()
    {
        // A cached card counts as expired at once, with no database read.
        if (this.cached) return true;

        final SQLiteOpenHelper database = ChatDatabase.instance;
        final String channelId = this.channelId;
        Long lastReadMsgTs;
        // Locking the shared helper serializes this read with other code that locks
        // ChatDatabase.instance. The instance must be set, since synchronizing on null throws
        // NullPointerException.
        synchronized (database)
        {
            if (channelId == null)
            {
                // A null id gives timestamp 0, so any positive lastSeen counts as expired.
                lastReadMsgTs = 0L;
            }
            else
            {
                final String query = String.format("SELECT * FROM %s WHERE %s = ?", "my_channel", "channel");
                final SQLiteDatabase readableDatabase = database.getReadableDatabase();
                Cursor cursor = null;
                // Stays null when no row matches or the query throws, which leads to the uptime
                // fallback below.
                lastReadMsgTs = null;
                try
                {
                    cursor = readableDatabase.rawQuery(query, new String[]{channelId});
                    if (cursor != null)
                    {
                        cursor.moveToFirst();
                        // moveToFirst on an empty cursor leaves no row to read, so the count
                        // guards getLong.
                        if (cursor.getCount() > 0)
                        {
                            lastReadMsgTs = cursor.getLong(cursor.getColumnIndex("last_ts"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }

        final long lastSeen = this.lastSeen;
        if (lastReadMsgTs != null)
        {
            // Expired means seen after the stored timestamp: lastSeen 5000 and last_ts 4000 give
            // true, and equal values give false.
            return lastSeen > lastReadMsgTs;
        }

        // no stored timestamp: compare against a six hour window
        return lastSeen > ChatController.instance.getUptime() - TimeUnit.HOURS.toMillis(6L);
    }


    /**
     * Order 3 ranks before any other order, and every other pair compares equal: (3,1) gives -1,
     * (1,3) gives 1, (2,5) gives 0. A stable sort therefore keeps non-3 cards in their prior
     * order. A non-ChannelCard argument throws ClassCastException.
     */
    @Override
    public final int compareTo(Object other)
    {
        return order == 3
            ? ((((ChannelCard)other).order == 3) ? 0 : -1)
            : (((ChannelCard)other).order == 3)
            ? 1
            : 0;
    }


    /**
     * Cards match on key alone and ignore title, id and order, in step with hashCode returning
     * key.
     */
    @Override
    public final boolean equals(Object other)
    {
        return (other instanceof ChannelCard)
            ? this.key == ((ChannelCard)other).key
            : false;
    }


    @Override
    public final int hashCode()
    {
        return key;
    }
}
