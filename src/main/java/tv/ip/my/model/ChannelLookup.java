/*
 * Background task that syncs one channel's stored image marker and clears its cached images when
 * the marker changes. Mode 0 compares the stored avatar id with target.lastSaved. Every other mode
 * compares the featured_id in the my_channel table with target.featuredId. In both cases a missing
 * or different stored value, ignoring case, triggers ChatController.clearChannelImages before the
 * new value is written, so the next run with the same value sees a match.
 */
package tv.ip.my.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class ChannelLookup implements Runnable
{

    /**
     * 0 selects the avatar check; any other value selects the featured-id check.
     */
    public final int mode;
    public final ChannelCard target;

    public ChannelLookup(ChannelCard target, int mode)
    {
        super();

        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                final ChannelCard channel = this.target;

                // Exceptions are swallowed, so one thrown by the read skips both the clearing and
                // the write.
                try {
                    String lastSavedId = ChatDatabase.instance.getChannelAvatarId(channel.channelId);
                    // The comparison must come before setChannelAvatar, or the stored id would
                    // already equal lastSaved and images would never clear. A null lastSaved never
                    // matches, so stored "a1" against null clears.
                    if (lastSavedId == null || !lastSavedId.equalsIgnoreCase(channel.lastSaved))
                        ChatController.clearChannelImages(channel.channelId);
                    ChatDatabase.instance.setChannelAvatar(channel.channelId, channel.lastSaved);
                } catch (Exception ignored) {}
                break;


            default:
                final SQLiteOpenHelper database = ChatDatabase.instance;
                final String channelId = this.target.channelId;
                String featuredId;
                // Reads under the helper's lock, the same lock ChannelCard.isExpired takes for
                // this table.
                synchronized (database)
                {
                    // Stays null when no row matches or the query fails, and null counts as
                    // changed.
                    featuredId = null;
                    if (channelId != null)
                    {
                        final String query = String.format("SELECT %s FROM %s WHERE %s = ?", "featured_id", "my_channel", "channel");
                        final SQLiteDatabase readableDatabase = database.getReadableDatabase();
                        Cursor cursor = null;
                        try
                        {
                            cursor = readableDatabase.rawQuery(query, new String[]{channelId});
                            if (cursor != null)
                            {
                                cursor.moveToFirst();
                                if (cursor.getCount() > 0)
                                {
                                    featuredId = cursor.getString(cursor.getColumnIndex("featured_id"));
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

                // Stored "F1" and target "f1" match ignoring case, so images stay; a null stored
                // value always clears them.
                if (featuredId == null || !featuredId.equalsIgnoreCase(this.target.featuredId))
                    ChatController.clearChannelImages(this.target.channelId);

                final ChatDatabase chatDatabase = ChatDatabase.instance;
                if (chatDatabase != null)
                {
                    chatDatabase.setChannelFeaturedId(this.target.channelId, this.target.featuredId);
                }
                break;
        }
    }
}
