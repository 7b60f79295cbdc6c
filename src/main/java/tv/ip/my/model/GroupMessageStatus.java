/*
 * Builds the per-nick status of a group message, with its receive and read times, from the current
 * row of a cursor.
 */
package tv.ip.my.model;

import android.database.Cursor;

public final class GroupMessageStatus {

    public int status;
    public String nick;
    public String text;
    public String note;
    public long readAt;
    public long receivedAt;
    public boolean deleted;

    /**
     * The cursor must already sit on a row. deleted starts false and note starts empty, while text
     * stays null because no column fills it.
     */
    public static GroupMessageStatus fromCursor( Cursor cursor ) {

        GroupMessageStatus message = new GroupMessageStatus();

        message.deleted = false;
        message.note = "";

        cursor.getString( cursor.getColumnIndex( "group_id" ) );

        message.nick = cursor.getString( cursor.getColumnIndex( "nick" ) );
        message.status = cursor.getInt( cursor.getColumnIndex( "status" ) );
        message.receivedAt = cursor.getLong( cursor.getColumnIndex( "ts_received" ) );
        message.readAt = cursor.getLong( cursor.getColumnIndex( "ts_read" ) );

        cursor.getLong( cursor.getColumnIndex( "message_id" ) );

        return message;
    }

}
