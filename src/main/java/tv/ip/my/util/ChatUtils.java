/*
 * Removes private chat messages from the database together with their locally stored media files,
 * and highlights a search term in message text. safeDeleteMediaFile() deletes a file only if it
 * lies under the app's external root and at most one message refers to it. It then asks the media
 * scanner to rescan the path. The two bulk methods delete each message's media file before
 * removing its row, and only the per-contact variant notifies AppController afterwards.
 */
package tv.ip.my.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChatMessage;

public class ChatUtils
{
    public static void safeDeleteMediaFile(Context context, String path)
    {
        try
        {
            // Paths outside the app's external storage root are never deleted.
            if (path == null || path.isEmpty() || !path.startsWith(FileUtils.getRootExternalPath(context)))
            {
                return;
            }
            // The count still includes the calling message, because the bulk methods remove its
            // row only after this call. Example: two messages share a path; the first sees 2 and
            // keeps the file, the second sees 1 and deletes it.
            if (MyDatabaseHelper.getInstance().getMessageFileCount(path) <= 1)
            {
                File file = new File(path);
                file.delete();
                // A scan request for a path that no longer exists lets the media store drop its
                // entry.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged, so a bulk deletion goes on with the next message.
            e.printStackTrace();
        }
    }

    public static void safeDeleteAllMessagesWith(Context context, String key)
    {
        // Loads every private message exchanged with the given key.
        List<ChatMessage> messages = MyDatabaseHelper.getInstance().getAllPrivateMessagesWith(key);
        for (ChatMessage message : messages)
        {
            // Only own or downloaded messages hold a local file; remote URIs are skipped.
            if (message.isMyMessage() || message.wasDownloaded())
            {
                NotificationParams.NotificationMediaType mediaType = NotificationParams.NotificationMediaType.fromInt(message.getType());
                // Only image, audio, video and file messages carry a media file; other types just
                // lose their row.
                switch (mediaType)
                {
                    case NOTIFICATION_MEDIA_TYPE_IMAGE:
                    case NOTIFICATION_MEDIA_TYPE_AUDIO:
                    case NOTIFICATION_MEDIA_TYPE_VIDEO:
                    case NOTIFICATION_MEDIA_TYPE_FILE:
                        ChatUtils.safeDeleteMediaFile(context, message.getMediaUri());
                        break;
                }
            }
            // The row is removed after the file check, which keeps the reference count in
            // safeDeleteMediaFile() correct.
            MyDatabaseHelper.getInstance().removePrivateMessage(message.getSeq());
        }
        // Notified once, after all rows are gone, with the full list of removed messages.
        AppController.getInstance().onDeletePrivateMessages(key, messages, true);
    }

    /**
     * Same steps as safeDeleteAllMessagesWith() across all private messages, but without notifying
     * AppController.
     */
    public static void safeDeleteAllMessages(Context context)
    {
        List<ChatMessage> messages = MyDatabaseHelper.getInstance().getAllPrivateMessages();
        for (ChatMessage message : messages)
        {
            if (message.isMyMessage() || message.wasDownloaded())
            {
                NotificationParams.NotificationMediaType mediaType = NotificationParams.NotificationMediaType.fromInt(message.getType());
                switch (mediaType)
                {
                    case NOTIFICATION_MEDIA_TYPE_IMAGE:
                    case NOTIFICATION_MEDIA_TYPE_AUDIO:
                    case NOTIFICATION_MEDIA_TYPE_VIDEO:
                    case NOTIFICATION_MEDIA_TYPE_FILE:
                        ChatUtils.safeDeleteMediaFile(context, message.getMediaUri());
                        break;
                }
            }
            MyDatabaseHelper.getInstance().removePrivateMessage(message.getSeq());
        }
    }

    /**
     * Wraps the first case-insensitive match of highlight in a font tag, HTML-encodes the rest, and
     * parses the result as HTML, so the text shows literally. Example: "Hello World" with "world"
     * gives "Hello <font color='…'>World</font>", keeping the original case. Empty inputs or a
     * failure return the text unstyled.
     */
    public static Spanned applyHighlight(String text, String highlight, int color)
    {
        if (text != null && !text.isEmpty() && highlight != null && !highlight.isEmpty())
        {
            try
            {
                // Case-insensitive literal match of the highlighted text
                Pattern pattern = Pattern.compile("(?i)" + Pattern.quote(highlight));
                Matcher matcher = pattern.matcher(text);
                if (matcher.find())
                {
                    String newValue = matcher.group();
                    // The message text is encoded so it is shown literally, not parsed as markup.
                    text = TextUtils.htmlEncode(text.substring(0, matcher.start())) + "<font color='" + color + "'>" + TextUtils.htmlEncode(newValue) + "</font>" + TextUtils.htmlEncode(text.substring(matcher.end()));
                }
                else
                {
                    text = TextUtils.htmlEncode(text);
                }
                return Html.fromHtml(text);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Reached for null or empty inputs, or after a failed parse; if even this fails, an empty
        // string is returned.
        try
        {
            return new SpannableString(text);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new SpannableString("");
        }
    }
}
