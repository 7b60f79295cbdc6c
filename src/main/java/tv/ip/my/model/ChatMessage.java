/*
 * Holds one chat message and converts it between the forms the app uses: SQLite cursor rows,
 * prefixed text bodies (location=, image=, link=, input= and the rest), incoming server JSON,
 * outgoing web chat JSON, the separate util message type and notification parameters. parseText is
 * the shared decoder; fromJson reuses it for link bodies, and fillMessageData copies its result
 * onto util messages. setMediaUri, setMediaThumbUri and setMediaOnlineUrl write to the
 * my_private_message row whose seq equals sequence, and setFileId and setText pass sequence to the
 * database, so assignSequence must run before any of them is given true. Display work goes to
 * attachment objects built anew on each call: createAttachment for the chat views and
 * getAttachment for the legacy screens.
 */
package tv.ip.my.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import support.HashCodes;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.chatAttachments.AudioAttachmentItem;
import tv.ip.my.model.chatAttachments.AudioChatAttachment;
import tv.ip.my.model.chatAttachments.ContactChatAttachment;
import tv.ip.my.model.chatAttachments.ControlMessagesChatAttachment;
import tv.ip.my.model.chatAttachments.DocumentChatAttachment;
import tv.ip.my.model.chatAttachments.ImageChatAttachment;
import tv.ip.my.model.chatAttachments.ProposalChatAttachment;
import tv.ip.my.model.chatAttachments.TextChatAttachment;
import tv.ip.my.model.chatAttachments.VideoChatAttachment;
import tv.ip.my.model.chatAttachments.ChatAttachmentItem;
import tv.ip.my.model.chatAttachments.ChatItem;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.util.NotificationType;
import tv.ip.my.webchat.JsonItem;

public final class ChatMessage implements JsonItem {
    public boolean fromWebChat;
    /**
     * Set only by the util-message constructor, when an explicit target replaces the sender as
     * target; isExpired then allows 20000 instead of 5000.
     */
    public boolean hasExplicitTarget;
    public boolean isCompleted;
    public boolean isGroup;
    public boolean notice;
    /**
     * fromJson gives incoming messages 4; the util-message conversions map it through an ordinal
     * search in one direction and IntEnum.ordinal in the other.
     */
    public int status;

    /**
     * Local row key: assignSequence stores what saveMessage returns, and each database-writing
     * setter matches its row by it. toJson adds the controller's chat id offset before sending it.
     */
    public long sequence;

    /**
     * Parsed by fromJson from the JSON sequence string and used with the source to detect a
     * message that is already stored. Stays 0 when that string is not a decimal long.
     */
    public long sourceId;
    public String target;
    public String text;

    /**
     * parseText sets it only when a body's first token has an http or https scheme; fromJson fills
     * it from cdn_full_url or file_full_url.
     */
    public String mediaOnlineUrl;
    public boolean mediaRecorded;
    public boolean isHidden;
    public boolean pendingSync;
    public boolean mediaDownloaded;
    public int retryCount;
    public int extraType;
    public String fileId;
    public boolean marked;
    public long lastUpdated;
    public int priority;
    /**
     * Slots whose meaning depends on mediaType. For a link: title or host, description, site name
     * and href in slots 1 to 4. For an input: body, options and context JSON in slots 1 to 3. For
     * audio or video, slot 1 may hold stream.
     */
    public String optionalText5;
    public String optionalText4;
    public String optionalText3;
    public String optionalText2;
    public String optionalText1;
    public String proposalPrice;
    public String proposalHref;
    public String webCode;
    public long webPushSeq;
    /**
     * toJson divides it by 1000 for the ts key; copy, and fillMessageData when it is zero, fill it
     * from the controller's uptime.
     */
    public long timestamp;
    public long localSequence;

    /**
     * From the second token of an audio= or video= body or from the duration key; stays 0 when
     * absent or not a decimal int.
     */
    public int mediaDuration;
    public int mediaSize;
    /**
     * 0 when no known prefix or media_type matches; otherwise parseText and fromJson set 1 image,
     * 2 audio, 3 video, 4 location, 5 document, 6 contact, 7 proposal, 8 link, 10 or 11 input, and
     * 13 sticker.
     */
    public int mediaType = 0;
    /**
     * fromJson sets 2 for messages from other sources; the Builder stores the SENT ordinal, and
     * the util-message conversions map the value through IntEnum ordinals.
     */
    public int direction;
    /**
     * Also holds a contact's lowercased nick, or the image of a link or proposal.
     */
    public String mediaThumbUri;
    /**
     * Local or remote media location; for a contact it holds the display name instead.
     */
    public String mediaUri;
    public String attachmentPreview;
    public String sender;

    /**
     * Rebuilds a message from a row of the message table, reading each column by name. Integer
     * flags count as true at 1 or more, except from_web_chat, which must be exactly 1. Every
     * setter gets false, so loading never writes back to the database. Fields with no column read
     * here, such as marked, localSequence and hasExplicitTarget, keep their defaults.
     */
    public static ChatMessage fromCursor(Cursor cursor) {
        ChatMessage chatMessage = new ChatMessage();

        chatMessage.target = cursor.getString(cursor.getColumnIndex("target_user"));
        chatMessage.sender = cursor.getString(cursor.getColumnIndex("sender"));
        chatMessage.setText(cursor.getString(cursor.getColumnIndex("message")), false);
        chatMessage.status = cursor.getInt(cursor.getColumnIndex("status"));
        chatMessage.direction = cursor.getInt(cursor.getColumnIndex("direction"));
        chatMessage.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        chatMessage.sequence = cursor.getInt(cursor.getColumnIndex("seq"));
        chatMessage.sourceId = cursor.getLong(cursor.getColumnIndex("source_id"));
        chatMessage.isGroup = 1 <= cursor.getInt(cursor.getColumnIndex("is_group"));
        cursor.getInt(cursor.getColumnIndex("status"));
        chatMessage.setMediaThumbUri(cursor.getString(cursor.getColumnIndex("media_thumb_uri")), false);
        chatMessage.setMediaUri(cursor.getString(cursor.getColumnIndex("media_uri")), false);
        chatMessage.mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
        chatMessage.mediaDownloaded = 1 <= cursor.getInt(cursor.getColumnIndex("media_downloaded"));
        chatMessage.mediaRecorded =  1 <= cursor.getInt(cursor.getColumnIndex("media_recorded"));
        chatMessage.mediaDuration = cursor.getInt(cursor.getColumnIndex("media_duration"));
        chatMessage.mediaSize = cursor.getInt(cursor.getColumnIndex("media_size"));
        chatMessage.proposalHref = cursor.getString(cursor.getColumnIndex("proposal_href"));
        chatMessage.proposalPrice = cursor.getString(cursor.getColumnIndex("proposal_price"));
        chatMessage.optionalText1 = cursor.getString(cursor.getColumnIndex("optional_text_1"));
        chatMessage.optionalText2 = cursor.getString(cursor.getColumnIndex("optional_text_2"));
        chatMessage.optionalText3 = cursor.getString(cursor.getColumnIndex("optional_text_3"));
        chatMessage.optionalText4 = cursor.getString(cursor.getColumnIndex("optional_text_4"));
        chatMessage.optionalText5 = cursor.getString(cursor.getColumnIndex("optional_text_5"));
        chatMessage.notice = 1 <= cursor.getInt(cursor.getColumnIndex("notice"));
        chatMessage.setFileId(cursor.getString(cursor.getColumnIndex("file_id")), false);
        chatMessage.setMediaOnlineUrl(cursor.getString(cursor.getColumnIndex("media_online_url")), false);
        chatMessage.fromWebChat = 1 == cursor.getInt(cursor.getColumnIndex("from_web_chat"));
        chatMessage.webCode = cursor.getString(cursor.getColumnIndex("web_code"));
        chatMessage.webPushSeq = cursor.getLong(cursor.getColumnIndex("web_push_seq"));

        return chatMessage;
    }

    /**
     * Copies only the content fields. sequence, sourceId, sender, target, status, direction and
     * isGroup keep their defaults, and timestamp becomes the controller's current uptime. The
     * result is a new message holding the old content, with no row of its own until assignSequence
     * runs.
     */
    public static ChatMessage copy(ChatMessage chatMessage) {
        ChatMessage newMessage = new ChatMessage();

        newMessage.text = chatMessage.text;
        newMessage.mediaType = chatMessage.mediaType;
        newMessage.mediaDuration = chatMessage.mediaDuration;
        newMessage.mediaSize = chatMessage.mediaSize;
        newMessage.mediaThumbUri = chatMessage.mediaThumbUri;
        newMessage.mediaUri = chatMessage.mediaUri;
        newMessage.proposalHref = chatMessage.proposalHref;
        newMessage.proposalPrice = chatMessage.proposalPrice;
        newMessage.optionalText1 = chatMessage.optionalText1;
        newMessage.optionalText2 = chatMessage.optionalText2;
        newMessage.optionalText3 = chatMessage.optionalText3;
        newMessage.optionalText4 = chatMessage.optionalText4;
        newMessage.optionalText5 = chatMessage.optionalText5;
        newMessage.fileId = chatMessage.fileId;
        newMessage.mediaOnlineUrl = chatMessage.mediaOnlineUrl;
        newMessage.fromWebChat = chatMessage.fromWebChat;
        newMessage.webCode = chatMessage.webCode;
        newMessage.webPushSeq = chatMessage.webPushSeq;
        newMessage.timestamp = ChatController.instance.getUptime();

        return newMessage;
    }

    public ChatMessage() {
    }

    // Parses a prefixed message body (location=, image=, audio=, ...) into the media fields.
    public static ChatMessage parseText(String text) {
        String nickTo;
        // Each branch returns this object. Any branch whose checks fail leaves mediaType at 0, and
        // text is set only by the document, proposal and link branches.
        ChatMessage chatMessage2 = new ChatMessage();

        chatMessage2.mediaType = 0;
        // Null or empty text yields type 0 with every other field at its default.
        if (text == null || text.isEmpty()) {
            return chatMessage2;
        }
        // Prefixes are matched case-insensitively on the trimmed text. Each substring offset
        // equals its prefix length, for example 8 for contact= and 9 for document=.
        String trimmed = text.trim();
        if (trimmed.toLowerCase().startsWith("location=")) {
            // Only checks that parseLocation splits the body into two parts; the returned message
            // carries no coordinates, just type 4.
            if (ChatAttachmentItem.parseLocation(trimmed).length != 2) {
                return chatMessage2;
            }
            chatMessage2.mediaType = 4;
            return chatMessage2;
        }
        if (trimmed.toLowerCase().startsWith("contact=")) {
            // The nick is lowercased, trimmed and kept in mediaThumbUri. mediaUri gets the stored
            // user name or, when none is stored, the nick itself. An empty value after the prefix
            // leaves type 0.
            String substring = trimmed.substring(8);
            if (!substring.isEmpty()) {
                String lowerCase = substring.toLowerCase().trim();
                String nickTo2 = ChatDatabase.instance.getUserName(lowerCase);
                chatMessage2.setMediaThumbUri(lowerCase, false);
                if (nickTo2 == null) {
                    nickTo = lowerCase;
                } else {
                    nickTo = nickTo2;
                }
                chatMessage2.setMediaUri(nickTo, false);
                chatMessage2.mediaType = 6;
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("image=")) {
            String substring2 = trimmed.substring(6);
            if (!substring2.isEmpty()) {
                String trim = substring2.trim();
                // A single token becomes mediaUri with no scheme check and no online URL. Two or
                // more tokens need an http or https first token, or the message stays type 0.
                // Example: image=<url> 1 sets both URIs to the URL and marks the image recorded.
                String[] parts2 = trim.split(" ");
                if (parts2.length >= 2) {
                    if (!parts2[0].startsWith("http://") && !parts2[0].startsWith("https://")) {
                        return chatMessage2;
                    }
                    // The recorded flag counts only with exactly two tokens, so a second token of
                    // 1 followed by a third token is ignored.
                    if (parts2.length == 2 && parts2[1] != null && parts2[1].equalsIgnoreCase("1")) {
                        chatMessage2.mediaRecorded = true;
                    }
                    chatMessage2.setMediaUri(parts2[0], false);
                    chatMessage2.setMediaOnlineUrl(parts2[0], false);
                } else {
                    chatMessage2.setMediaUri(trim, false);
                }
                chatMessage2.mediaType = 1;
                return chatMessage2;
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("audio=")) {
            String substring3 = trimmed.substring(6);
            if (!substring3.isEmpty()) {
                String trim2 = substring3.trim();
                // Audio needs at least the URL and a duration token. Example: audio=<url> 42 2
                // gives mediaDuration 42, optionalText1 stream and type 2; a third token of 1 sets
                // mediaRecorded instead.
                String[] split = trim2.split(" ");
                // Fewer than two tokens, or a first token without an http or https scheme, returns
                // type 0 with no URIs set.
                if (split.length < 2) {
                    return chatMessage2;
                }
                if (split[0].startsWith("http://") || split[0].startsWith("https://")) {
                    if (!(split[1] == null || split[1].isEmpty())) {
                        // A non-empty duration token must be a decimal int. Otherwise the
                        // duration is left at 0.
                        try {
                            chatMessage2.mediaDuration = Integer.parseInt(split[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (split.length == 3 && split[2] != null && split[2].equalsIgnoreCase("1")) {
                        chatMessage2.mediaRecorded = true;
                    }
                    if (split.length == 3 && split[2] != null && split[2].equalsIgnoreCase("2")) {
                        chatMessage2.optionalText1 = "stream";
                    }
                    chatMessage2.setMediaUri(split[0], false);
                    chatMessage2.setMediaOnlineUrl(split[0], false);
                    chatMessage2.mediaType = 2;
                    return chatMessage2;
                }
                return chatMessage2;
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("video=")) {
            String substring4 = trimmed.substring(6);
            if (!substring4.isEmpty()) {
                String trim3 = substring4.trim();
                // Same token rules as audio=, but a valid body gives type 3.
                String[] split2 = trim3.split(" ");
                if (split2.length < 2) {
                    return chatMessage2;
                }
                if (split2[0].startsWith("http://") || split2[0].startsWith("https://")) {
                    if (!(split2[1] == null || split2[1].isEmpty())) {
                        try {
                            chatMessage2.mediaDuration = Integer.parseInt(split2[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (split2.length == 3 && split2[2] != null && split2[2].equalsIgnoreCase("1")) {
                        chatMessage2.mediaRecorded = true;
                    }
                    if (split2.length == 3 && split2[2] != null && split2[2].equalsIgnoreCase("2")) {
                        chatMessage2.optionalText1 = "stream";
                    }
                    chatMessage2.setMediaUri(split2[0], false);
                    chatMessage2.setMediaOnlineUrl(split2[0], false);
                    chatMessage2.mediaType = 3;
                    return chatMessage2;
                }
                return chatMessage2;
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("document=")) {
            String substring5 = trimmed.substring(9);
            if (!substring5.isEmpty()) {
                String trim4 = substring5.trim();
                // With two or more tokens the first must be http or https and fills both URIs; a
                // single token fills mediaUri only. In both cases the type is 5.
                String[] split3 = trim4.split(" ");
                if (split3.length >= 2) {
                    if (!split3[0].startsWith("http://") && !split3[0].startsWith("https://")) {
                        return chatMessage2;
                    }
                    if (split3.length == 2 && split3[1] != null && split3[1].equalsIgnoreCase("1")) {
                        chatMessage2.mediaRecorded = true;
                    }
                    String url2 = split3[0];
                    chatMessage2.setMediaUri(url2, false);
                    chatMessage2.setMediaOnlineUrl(url2, false);
                    chatMessage2.mediaType = 5;
                } else {
                    chatMessage2.setMediaUri(trim4, false);
                    chatMessage2.mediaType = 5;
                }
                // The file name comes from split3[0] only, so a flag token after the URL is not
                // part of the parsed string.
                String str = Uri.parse(split3[0]).getLastPathSegment();
                // Example: document=<url ending in /files/report.pdf> 1 sets text to report.pdf
                // and mediaRecorded to true.
                chatMessage2.setText(str, false);
                return chatMessage2;
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("proposal=")) {
            String substring6 = trimmed.substring(9);
            if (substring6.isEmpty()) {
                return chatMessage2;
            }
            String trim5 = substring6.trim();
            try {
                // href, price, image and name are all read with getString, so a missing key
                // throws. The catch then leaves type 0, while fields assigned before the failing
                // key stay set.
                JSONObject jSONObject = new JSONObject(trim5);
                chatMessage2.proposalHref = jSONObject.getString("href");
                chatMessage2.proposalPrice = jSONObject.getString("price");
                String string = jSONObject.getString("image");
                chatMessage2.setMediaThumbUri(string, false);
                String string2 = jSONObject.getString("name");
                chatMessage2.setText(string2, false);
                chatMessage2.mediaType = 7;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("link=")) {
            String substring7 = trimmed.substring(5);
            if (substring7.isEmpty()) {
                return chatMessage2;
            }
            String trim6 = substring7.trim();
            try {
                // Only href is needed when text, title and site_name are absent. Text then falls
                // back to href, optionalText1 and optionalText3 to href's host, and optionalText4
                // holds href, or an empty string without it.
                JSONObject jSONObject2 = new JSONObject(trim6);
                if (jSONObject2.has("image")) {
                    chatMessage2.setMediaThumbUri(jSONObject2.getString("image"), false);
                }
                if (jSONObject2.has("description")) {
                    chatMessage2.optionalText2 = jSONObject2.getString("description");
                }
                if (!jSONObject2.has("text")) {
                    chatMessage2.setText(jSONObject2.getString("href"), false);
                } else {
                    chatMessage2.setText(jSONObject2.getString("text"), false);
                }
                if (!jSONObject2.has("title")) {
                    chatMessage2.optionalText1 = Uri.parse(jSONObject2.getString("href")).getHost();
                } else {
                    chatMessage2.optionalText1 = jSONObject2.getString("title");
                }
                if (jSONObject2.has("site_name")) {
                    chatMessage2.optionalText3 = jSONObject2.getString("site_name");
                } else if (!jSONObject2.has("href")) {
                    chatMessage2.optionalText3 = "";
                } else {
                    chatMessage2.optionalText3 = Uri.parse(jSONObject2.optString("href", "") ).getHost();
                }
                chatMessage2.optionalText4 = jSONObject2.optString("href", "");
                chatMessage2.mediaType = 8;
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            return chatMessage2;
        } else if (trimmed.toLowerCase().startsWith("input=")) {
            String substring8 = trimmed.substring(6);
            if (substring8.isEmpty()) {
                return chatMessage2;
            }
            String trim7 = substring8.trim();
            try {
                // A type of choice gives 10, text gives 11, and any other value, or no type key,
                // gives 0. body must be an array and options and context objects; each is stored
                // back as JSON text in optionalText1 to 3.
                JSONObject jSONObject3 = new JSONObject(trim7);
                if (jSONObject3.has("type")) {
                    String string3 = jSONObject3.getString("type");
                    char c = 65535;
                    // The case is chosen by the string's hash and confirmed with equals. c starts
                    // at 65535, so any unmatched type reaches the default branch.
                    switch (string3.hashCode()) {
                        case -1361224287:
                            if (string3.equals("choice")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 3556653:
                            if (string3.equals("text")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                            chatMessage2.mediaType = 10;
                            break;
                        case 1:
                            chatMessage2.mediaType = 11;
                            break;
                        default:
                            chatMessage2.mediaType = 0;
                            break;
                    }
                }
                if (jSONObject3.has("body")) {
                    chatMessage2.optionalText1 = jSONObject3.getJSONArray("body").toString();
                }
                if (jSONObject3.has("options")) {
                    chatMessage2.optionalText2 = jSONObject3.getJSONObject("options").toString();
                }
                if (jSONObject3.has("context")) {
                    chatMessage2.optionalText3 = jSONObject3.getJSONObject("context").toString();
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            return chatMessage2;
        } else if (!trimmed.toLowerCase().startsWith("sticker=")) {
            return chatMessage2;
        } else {
            String substring9 = trimmed.substring(8);
            if (substring9.isEmpty()) {
                return chatMessage2;
            }
            String trim8 = substring9.trim();
            // Token rules match image=, but the type is 13.
            String[] split4 = trim8.split(" ");
            if (split4.length >= 2) {
                if (!split4[0].startsWith("http://") && !split4[0].startsWith("https://")) {
                    return chatMessage2;
                }
                if (split4.length == 2 && split4[1] != null && split4[1].equalsIgnoreCase("1")) {
                    chatMessage2.mediaRecorded = true;
                }
                chatMessage2.setMediaUri(split4[0], false);
                chatMessage2.setMediaOnlineUrl(split4[0], false);
            } else {
                chatMessage2.setMediaUri(trim8, false);
            }
            chatMessage2.mediaType = 13;
            return chatMessage2;
        }
    }

    /**
     * Builds an incoming message from a server JSON object. It returns null when there is no
     * sequence key, when the source equals the user's own nick ignoring case, or when a message
     * with this sourceId from this source is already stored. For one-to-one messages it marks the
     * source as chatting in the database. Missing required keys such as source, ts or, for links,
     * text throw JSONException to the caller.
     */
    public static ChatMessage fromJson(JSONObject jSONObject) throws JSONException {
        ChatMessage chatMessage = new ChatMessage();
        if (jSONObject.has("sequence")) {
            String sequenceText = jSONObject.getString("sequence");
            // A sequence that is not a decimal long is printed and leaves sourceId 0 instead of
            // failing; "abc" gives 0.
            Long valueOf = 0L;
            try {
                valueOf = Long.parseLong(sequenceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            chatMessage.sourceId = valueOf;
            if (jSONObject.has("text")) {
                chatMessage.setText(jSONObject.getString("text"), false);
            }
            String string = jSONObject.getString("source");
            if (string == null || !string.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                if (ChatDatabase.instance.getMessageBySourceAndTarget(chatMessage.sourceId, string) != null) {
                    return null;
                }
                chatMessage.sender = string;
                // Messages from other sources are stored with the server's ts as timestamp, status
                // 4 and direction 2.
                chatMessage.timestamp = jSONObject.getLong("ts");
                chatMessage.status = 4;
                chatMessage.direction = 2;
                // A group key makes the group the target. Otherwise the sender is the target and
                // the conversation is marked chatting.
                if (jSONObject.has("group")) {
                    chatMessage.target = jSONObject.getString("group");
                    chatMessage.isGroup = true;
                } else {
                    chatMessage.target = string;
                    chatMessage.isGroup = false;
                    ChatDatabase.instance.setChatting(string, true);
                }
                if (jSONObject.has("media_type")) {
                    String string2 = jSONObject.getString("media_type");
                    // c stays 65535 for an unknown media_type, so the second switch matches no
                    // case and mediaType stays 0.
                    char c = 65535;
                    switch (string2) {
                        case "proposal":
                            c = 0;
                            break;
                        case "link":
                            c = 1;
                            break;
                        case "audio":
                            c = 2;
                            break;
                        case "image":
                            c = 3;
                            break;
                        case "video":
                            c = 4;
                            break;
                        case "contact":
                            c = 5;
                            break;
                        case "application":
                            c = 6;
                            break;
                        case "location":
                            c = 7;
                            break;
                        default:
                            break;
                    }

                    switch (c) {
                        case 0:
                            chatMessage.mediaType = 7;
                            if (jSONObject.has("proposal")) {
                                JSONObject jSONObject2 = jSONObject.getJSONObject("proposal");
                                if (jSONObject2.has("href")) {
                                    chatMessage.proposalHref = jSONObject2.getString("href");
                                }
                                if (jSONObject2.has("price")) {
                                    chatMessage.proposalPrice = jSONObject2.getString("price");
                                }
                                if (jSONObject2.has("image")) {
                                    chatMessage.setMediaThumbUri(jSONObject2.getString("image"), false);
                                }
                                if (jSONObject2.has("name")) {
                                    chatMessage.setText(jSONObject2.getString("name"), false);
                                }
                                break;
                            }
                            break;
                        case 1:
                            ChatMessage chatMessage2;
                            // Link fields come from parseText on the text key when it yields text.
                            // Otherwise, when a link object is present, they come from that
                            // object, where the site name is read from name instead of site_name.
                            // With neither, the copied fields stay as parseText left them.
                            chatMessage.mediaType = 8;
                            ChatMessage parseText = parseText(jSONObject.getString("text"));
                            if ((parseText.text == null || parseText.text.isEmpty()) && jSONObject.has("link")) {
                                ChatMessage chatMessage3 = new ChatMessage();
                                try {
                                    JSONObject jSONObject3 = jSONObject.getJSONObject("link");
                                    if (jSONObject3.has("image")) {
                                        chatMessage3.setMediaThumbUri(jSONObject3.getString("image"), false);
                                    }
                                    if (jSONObject3.has("description")) {
                                        chatMessage3.optionalText2 = jSONObject3.getString("description");
                                    }
                                    if (!jSONObject3.has("text")) {
                                        chatMessage3.setText(jSONObject3.getString("href"), false);
                                    } else {
                                        chatMessage3.setText(jSONObject3.getString("text"), false);
                                    }
                                    if (!jSONObject3.has("title")) {
                                        chatMessage3.optionalText1 = Uri.parse(jSONObject3.getString("href")).getHost();
                                    } else {
                                        chatMessage3.optionalText1 = jSONObject3.getString("title");
                                    }
                                    if (!jSONObject3.has("name")) {
                                        chatMessage3.optionalText3 = Uri.parse(jSONObject3.getString("href")).getHost();
                                    } else {
                                        chatMessage3.optionalText3 = jSONObject3.getString("name");
                                    }
                                    chatMessage3.optionalText4 = jSONObject3.getString("href");
                                    chatMessage3.mediaType = 8;
                                    chatMessage2 = chatMessage3;
                                } catch (JSONException e2) {
                                    // A malformed link object still supplies whatever fields were
                                    // set before the failure.
                                    e2.printStackTrace();
                                    chatMessage2 = chatMessage3;
                                }
                            } else {
                                chatMessage2 = parseText;
                            }
                            chatMessage.setMediaThumbUri(chatMessage2.mediaThumbUri, false);
                            chatMessage.optionalText1 = chatMessage2.optionalText1;
                            chatMessage.optionalText2 = chatMessage2.optionalText2;
                            chatMessage.optionalText3 = chatMessage2.optionalText3;
                            chatMessage.optionalText4 = chatMessage2.optionalText4;
                            chatMessage.setText(chatMessage2.text, false);
                            break;
                        case 4:
                            chatMessage.mediaType = 3;
                            if (jSONObject.has("duration")) {
                                chatMessage.mediaDuration = jSONObject.getInt("duration");
                            }
                            if (jSONObject.has("size")) {
                                chatMessage.mediaSize = jSONObject.getInt("size");
                            }
                            // cdn_full_url wins only when it starts with http; otherwise
                            // file_full_url, if present, fills both mediaUri and mediaOnlineUrl.
                            if (jSONObject.has("cdn_full_url") && jSONObject.getString("cdn_full_url").startsWith("http")) {
                                chatMessage.setMediaUri(jSONObject.getString("cdn_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("cdn_full_url"), false);
                            } else if (jSONObject.has("file_full_url")) {
                                chatMessage.setMediaUri(jSONObject.getString("file_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("file_full_url"), false);
                            }
                            if (jSONObject.has("file_thumb")) {
                                chatMessage.setMediaThumbUri(jSONObject.getString("file_thumb"), false);
                                break;
                            }
                            break;
                        case 3:
                            chatMessage.mediaType = 1;
                            if (jSONObject.has("file_thumb")) {
                                chatMessage.setMediaThumbUri(jSONObject.getString("file_thumb"), false);
                            }
                            if (jSONObject.has("cdn_full_url") && jSONObject.getString("cdn_full_url").startsWith("http")) {
                                chatMessage.setMediaUri(jSONObject.getString("cdn_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("cdn_full_url"), false);
                            } else if (jSONObject.has("file_full_url")) {
                                chatMessage.setMediaUri(jSONObject.getString("file_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("file_full_url"), false);
                            }
                            // An image whose media_subtype is sticker, in any letter case, becomes
                            // type 13.
                            if (jSONObject.has("media_subtype") && jSONObject.optString("media_subtype", "").equalsIgnoreCase("sticker")) {
                                chatMessage.mediaType = 13;
                            }
                            break;
                        case 2:
                            chatMessage.mediaType = 2;
                            if (jSONObject.has("duration")) {
                                chatMessage.mediaDuration = jSONObject.getInt("duration");
                            }
                            if (jSONObject.has("size")) {
                                chatMessage.mediaSize = jSONObject.getInt("size");
                            }
                            if (jSONObject.has("cdn_full_url") && jSONObject.getString("cdn_full_url").startsWith("http")) {
                                chatMessage.setMediaUri(jSONObject.getString("cdn_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("cdn_full_url"), false);
                            } else if (jSONObject.has("file_full_url")) {
                                chatMessage.setMediaUri(jSONObject.getString("file_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("file_full_url"), false);
                                if (jSONObject.has("recordered")) {
                                    chatMessage.mediaRecorded = true;
                                    break;
                                }
                            }
                            break;
                        case 5:
                            // The nick goes to mediaThumbUri and the display name to mediaUri, the
                            // same layout parseText gives a contact= body.
                            chatMessage.mediaType = 6;
                            if (jSONObject.has("contact")) {
                                JSONObject jSONObject4 = jSONObject.getJSONObject("contact");
                                if (jSONObject4.has("nick")) {
                                    chatMessage.setMediaThumbUri(jSONObject4.getString("nick"), false);
                                }
                                if (jSONObject4.has("name")) {
                                    chatMessage.setMediaUri(jSONObject4.getString("name"), false);
                                    break;
                                }
                            }
                            break;
                        case 6:
                            chatMessage.mediaType = 5;
                            if (jSONObject.has("size")) {
                                chatMessage.mediaSize = jSONObject.getInt("size");
                            }
                            if (jSONObject.has("cdn_full_url") && jSONObject.getString("cdn_full_url").startsWith("http")) {
                                chatMessage.setMediaUri(jSONObject.getString("cdn_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("cdn_full_url"), false);
                            } else if (jSONObject.has("file_full_url")) {
                                chatMessage.setMediaUri(jSONObject.getString("file_full_url"), false);
                                chatMessage.setMediaOnlineUrl(jSONObject.getString("file_full_url"), false);
                            }
                            // Without a name key, the file name is the last path segment of
                            // mediaUri.
                            if (jSONObject.has("name")) {
                                chatMessage.setText(jSONObject.getString("name"), false);
                                break;
                            } else {
                                chatMessage.setText(Uri.parse(chatMessage.mediaUri).getLastPathSegment(), false);
                                break;
                            }
                        case 7:
                            // Only the type is set here; any coordinates stay in the text read
                            // earlier.
                            chatMessage.mediaType = 4;
                            break;
                    }
                }
                return chatMessage;
            }
            return null;
        }
        return null;
    }

    /**
     * Decodes the util message's text with parseText and copies the media and optional fields onto
     * it. The media type goes through mediaTypeValue, and attachmentReady comes from an attachment
     * built without context or view. A zero timestamp is replaced with the controller's uptime,
     * and any other value is kept.
     */
    public static void fillMessageData(tv.ip.my.util.ChatMessage messageData) {
        ChatMessage parsed = parseText(messageData.text);
        messageData.mediaType = com.google.gson.stream.IntEnumHelpers.mediaTypeValue(parsed.mediaType);
        messageData.mediaUri = parsed.mediaUri;
        messageData.mediaThumbUri = parsed.mediaThumbUri;
        messageData.mediaDuration = parsed.mediaDuration;
        messageData.mediaRecorded = parsed.mediaRecorded;
        messageData.attachmentReady = parsed.isAttachmentReady();
        if (messageData.timestamp == 0) {
            messageData.timestamp = ChatController.instance.getUptime();
        }
        messageData.optionalText1 = parsed.optionalText1;
        messageData.optionalText2 = parsed.optionalText2;
        messageData.optionalText3 = parsed.optionalText3;
        messageData.optionalText4 = parsed.optionalText4;
        messageData.optionalText5 = parsed.optionalText5;
        messageData.fileId = parsed.fileId;
        messageData.mediaOnlineUrl = parsed.mediaOnlineUrl;
        messageData.fromWebChat = parsed.fromWebChat;
        messageData.webPushSeq = parsed.webPushSeq;
        messageData.webCode = parsed.webCode;

        int parsedType = parsed.mediaType;
        // The text is replaced only for proposals, documents and links, where parseText derives a
        // display text. Example: a proposal= body leaves the proposal's name as text, while an
        // image= body returns here with its prefixed text unchanged.
        if (parsedType == 7) {
            messageData.proposalHref = parsed.proposalHref;
            messageData.proposalPrice = parsed.proposalPrice;
            messageData.mediaThumbUri = parsed.mediaThumbUri;
        } else if (parsedType != 5 && parsedType != 8) {
            return;
        }
        messageData.text = parsed.text;
    }

    /**
     * Serialises the message for the web chat. ts is timestamp divided by 1000 with integer
     * division (12345 gives 12). The sequence is shifted by the chat id offset and sent as a
     * string (5 with offset 1000 gives "1005"). text and data both come from the attachment
     * summary, and data drops every occurrence of link=. name is the sender's stored user name, or
     * the sender when none is stored. Any JSONException, including one from getText, is printed
     * and the partly filled object is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("target", this.target);

            json.put("group", this.isGroup);
            json.put("source", this.sender);
            json.put("ts", this.timestamp / 1000);
            json.put("sequence", String.valueOf(this.sequence + ChatController.instance.getChatIdOffset()));
            json.put("direction", this.direction);
            json.put("status", this.status);
            json.put("type", NotificationParams.convertMediaTypeToWebChatType(this.mediaType).getInt());
            json.put("mode", 0);
            json.put("text", getText());
            json.put("file_url", this.mediaOnlineUrl);
            String userName = ChatDatabase.instance.getUserName(this.sender);

            json.put("name", userName == null ? this.sender : userName);
            json.put("id", this.sourceId);

            json.put("data", getText().replace("link=", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isIncoming() {
        return this.direction == 1;
    }

    /**
     * Maps the media type to an attachment item for the chat views. Types above the length of
     * IntEnum.values(15) get kind 10 directly; the rest go through mediaTypeValue and ordinal,
     * each ordinal choosing a ChatAttachmentItem kind. Ordinal 2 gets an AudioAttachmentItem, 9
     * and 12 share kind 2, 10 and 11 share kind 5, and unlisted ordinals fall back to kind 10.
     * Context and view may be null, as isAttachmentReady and getText pass them.
     */
    public ChatItem createAttachment(Context context, ChatView chatView) {
        if (this.mediaType > androidx.compose.ui.node.IntEnum.values(15).length) {
            return new ChatAttachmentItem(context, chatView, this, 10);
        }
        switch (androidx.compose.ui.node.IntEnum.ordinal(com.google.gson.stream.IntEnumHelpers.mediaTypeValue(this.mediaType))) {
            case 1:
                return new ChatAttachmentItem(context, chatView, this, 4);
            case 2:
                AudioAttachmentItem audioAttachmentItem = new AudioAttachmentItem(context, chatView, this);
                audioAttachmentItem.context2 = context;
                // The player settings come from the view only when one is given; the helper
                // callers pass null, so their audio item gets none.
                if (chatView != null) {
                    audioAttachmentItem.audioPlayer = chatView.getSettings();
                }
                return audioAttachmentItem;
            case 3:
                return new ChatAttachmentItem(context, chatView, this, 11);
            case 4:
                return new ChatAttachmentItem(context, chatView, this, 7);
            case 5:
                return new ChatAttachmentItem(context, chatView, this, 3);
            case 6:
                return new ChatAttachmentItem(context, chatView, this, 0);
            case 7:
                return new ChatAttachmentItem(context, chatView, this, 8);
            case 8:
                return new ChatAttachmentItem(context, chatView, this, 6);
            case 9:
            case 12:
                return new ChatAttachmentItem(context, chatView, this, 2);
            default:
                return new ChatAttachmentItem(context, chatView, this, 10);
            case 10:
            case 11:
                return new ChatAttachmentItem(context, chatView, this, 5);
            case 13:
                return new ChatAttachmentItem(context, chatView, this, 9);
            case 14:
                return new ChatAttachmentItem(context, chatView, this, 1);
        }
    }

    /**
     * Builds a throwaway attachment without context or view only to ask whether it has a bubble.
     */
    public boolean isAttachmentReady() {
        return createAttachment(null, null).hasBubble();
    }

    /**
     * Hashes the same five fields that equals compares, with int arithmetic that wraps on
     * overflow. Example: sequence 0 hashes the string "0" to 48, so seqHash is (48 + 527) * 31 =
     * 17825.
     */
    @Override
    public int hashCode() {
        int seqHash = (String.valueOf(this.sequence).hashCode() + 527) * 31;
        int timeHash = (String.valueOf(this.timestamp).hashCode() + seqHash) * 31;
        int textHash = HashCodes.combine(this.text, timeHash, 31);
        int senderHash = HashCodes.combine(this.sender, textHash, 31);
        return this.target.hashCode() + senderHash;
    }

    /**
     * Saves the message and keeps the value saveMessage returns as sequence. The database-writing
     * setters match their row by this value, so it must run before any of them is given true.
     */
    public void assignSequence() {
        this.sequence = ChatDatabase.instance.saveMessage(this);
    }

    /**
     * With updateDatabase, the new id is also stored for the row keyed by the current sequence.
     */
    public void setFileId(String fileId2, boolean updateDatabase) {
        this.fileId = fileId2;
        if (updateDatabase) {
            ChatDatabase.instance.setMessageFileId(this.sequence, fileId2);
        }
    }

    /**
     * Sets the field and, when asked, updates media_online_url in the my_private_message row whose
     * seq matches. The update holds the ChatDatabase monitor, so it cannot interleave with other
     * writers that synchronise on that object.
     */
    public void setMediaOnlineUrl(String fileMedia, boolean updateDatabase) {
        this.mediaOnlineUrl = fileMedia;
        if (updateDatabase) {
            SQLiteOpenHelper chatDatabase = ChatDatabase.instance;
            long j = this.sequence;
            synchronized (chatDatabase) {
                SQLiteDatabase writableDatabase = chatDatabase.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("media_online_url", fileMedia);
                writableDatabase.update("my_private_message", contentValues, "seq =?", new String[]{String.valueOf(j)});
            }
        }
    }

    /**
     * Same pattern for media_thumb_uri; z chooses whether the row is updated as well as the field.
     */
    public void setMediaThumbUri(String str, boolean z) {
        this.mediaThumbUri = str;
        if (z) {
            SQLiteOpenHelper chatDatabase = ChatDatabase.instance;
            long j = this.sequence;
            synchronized (chatDatabase) {
                SQLiteDatabase writableDatabase = chatDatabase.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("media_thumb_uri", str);
                writableDatabase.update("my_private_message", contentValues, "seq =?", new String[]{String.valueOf(j)});
            }
        }
    }


    /**
     * The database write also sets media_downloaded, so fromCursor reads a row updated this way as
     * downloaded. With false, only the field changes and mediaDownloaded is left as it was.
     */
    public void setMediaUri(String mediaUri2, boolean updateDatabase) {
        this.mediaUri = mediaUri2;
        if (updateDatabase) {
            SQLiteOpenHelper chatDatabase = ChatDatabase.instance;
            long j = this.sequence;
            synchronized (chatDatabase) {
                SQLiteDatabase writableDatabase = chatDatabase.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("media_uri", mediaUri2);
                contentValues.put("media_downloaded", Boolean.TRUE);
                writableDatabase.update("my_private_message", contentValues, "seq =?", new String[]{String.valueOf(j)});
            }
        }
    }

    /**
     * z chooses whether the text is also stored for the row keyed by sequence.
     */
    public void setText(String str, boolean z) {
        this.text = str;
        if (z) {
            ChatDatabase.instance.setMessageText(this.sequence, str);
        }
    }

    /**
     * Example with timestamp 100000 and j 110000: with an explicit target, 100000 < 90000 is
     * false, so the message is not expired; without one, 100000 < 105000 is true, so it is.
     */
    public boolean isExpired(long j) {
        return this.hasExplicitTarget ? this.timestamp < j - 20000 : this.timestamp < j - 5000;
    }

    /**
     * Returns the summary of the attachment for this type, not the raw text field; toJson sends it
     * as both text and data.
     */
    public String getText() throws JSONException {
        return createAttachment(null, null).getSummary();
    }

    /**
     * Converts to the util message type. Direction and status are mapped by searching
     * IntEnum.values(3) and values(6) for the element whose ordinal equals the stored int, falling
     * back to 1 when none matches; a direction of 7, for example, matches nothing and becomes 1.
     * The notification type is always chat.
     */
    public tv.ip.my.util.ChatMessage toMessageData() {
        tv.ip.my.util.ChatMessage messageData = new tv.ip.my.util.ChatMessage();
        int i = this.direction;
        int c = 1;
        int[] d = androidx.compose.ui.node.IntEnum.values(3);
        int length = d.length;
        int i2 = 0;
        while (true) {
            if (i2 < length) {
                int i3 = d[i2];
                if (i == androidx.compose.ui.node.IntEnum.ordinal(i3)) {
                    c = i3;
                    break;
                }
                i2++;
            } else {
                break;
            }
        }
        messageData.direction = c;
        messageData.text = this.text;
        messageData.sender = this.sender;
        messageData.target = this.target;
        messageData.sourceId = this.sourceId;
        messageData.notificationType = NotificationType.NOTIFICATION_CHAT;
        int i4 = this.status;
        int c2 = 1;
        int[] d2 = androidx.compose.ui.node.IntEnum.values(6);
        int length2 = d2.length;
        int i5 = 0;
        while (true) {
            if (i5 < length2) {
                int i6 = d2[i5];
                if (i4 == androidx.compose.ui.node.IntEnum.ordinal(i6)) {
                    c2 = i6;
                    break;
                }
                i5++;
            } else {
                break;
            }
        }
        messageData.status = c2;
        messageData.sequence = this.sequence;
        messageData.isGroup = this.isGroup;
        messageData.mediaType = com.google.gson.stream.IntEnumHelpers.mediaTypeValue(this.mediaType);
        messageData.mediaThumbUri = this.mediaThumbUri;
        messageData.mediaUri = this.mediaUri;
        messageData.mediaRecorded = this.mediaRecorded;
        messageData.mediaSize = this.mediaSize;
        messageData.proposalHref = this.proposalHref;
        messageData.proposalPrice = this.proposalPrice;
        messageData.timestamp = this.timestamp;
        messageData.optionalText1 = this.optionalText1;
        messageData.optionalText2 = this.optionalText2;
        messageData.optionalText3 = this.optionalText3;
        messageData.optionalText4 = this.optionalText4;
        messageData.optionalText5 = this.optionalText5;
        messageData.marked = this.marked;
        messageData.notice = this.notice;
        messageData.mediaDownloaded = this.mediaDownloaded;
        messageData.fileId = this.fileId;
        messageData.mediaOnlineUrl = this.mediaOnlineUrl;
        messageData.fromWebChat = this.fromWebChat;
        messageData.webCode = this.webCode;
        messageData.webPushSeq = this.webPushSeq;
        messageData.localSequence = this.localSequence;

        return messageData;
    }

    /**
     * Builds a message from the util type. The target starts as the sender and becomes
     * explicitTarget when one is given, which also sets hasExplicitTarget and with it the 20000
     * expiry window. A util direction of 2 makes the sender the user's own nick. Status, media
     * type and direction are stored as ordinals, proposal fields are kept only for type 7, and
     * every setter gets false, so nothing is written to the database.
     */
    public ChatMessage(tv.ip.my.util.ChatMessage messageData) {
        this.sequence = messageData.sequence;
        this.target = messageData.sender;
        this.sender = messageData.sender;
        if (messageData.direction == 2) {
            this.sender = ChatController.instance.getOwnNick();
        }
        this.status = androidx.compose.ui.node.IntEnum.ordinal(messageData.status);
        this.sourceId = messageData.sourceId;
        setText(messageData.text, false);
        this.mediaType = androidx.compose.ui.node.IntEnum.ordinal(messageData.mediaType);
        setMediaUri(messageData.mediaUri, false);
        setMediaThumbUri(messageData.mediaThumbUri, false);
        this.mediaDuration = messageData.mediaDuration;
        this.mediaRecorded = messageData.mediaRecorded;
        this.mediaSize = messageData.mediaSize;
        if (this.mediaType == 7) {
            this.proposalHref = messageData.proposalHref;
            this.proposalPrice = messageData.proposalPrice;
        }
        this.isGroup = messageData.isGroup;
        if (messageData.explicitTarget != null) {
            this.target = messageData.explicitTarget;
            this.hasExplicitTarget = true;
        }
        this.direction = androidx.compose.ui.node.IntEnum.ordinal(messageData.direction);
        this.timestamp = messageData.timestamp;
        this.optionalText1 = messageData.optionalText1;
        this.optionalText2 = messageData.optionalText2;
        this.optionalText3 = messageData.optionalText3;
        this.optionalText4 = messageData.optionalText4;
        this.optionalText5 = messageData.optionalText5;
        this.notice = messageData.notice;
        this.mediaDownloaded = messageData.mediaDownloaded;
        this.marked = messageData.marked;
        setFileId(messageData.fileId, false);
        setMediaOnlineUrl(messageData.mediaOnlineUrl, false);
        this.fromWebChat = messageData.fromWebChat;
        this.webCode = messageData.webCode;
        this.webPushSeq = messageData.webPushSeq;
        this.localSequence = messageData.localSequence;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChatMessage)) {
            return false;
        }
        ChatMessage chatMessage = (ChatMessage) obj;
        // Two messages are equal only when text (none, for a media message), sender, target, sequence and timestamp all match.
        // sourceId, status and media fields are ignored.
        return java.util.Objects.equals(chatMessage.text, text) && chatMessage.sender.equals(sender) && chatMessage.target.equals(target) && chatMessage.sequence == sequence && chatMessage.timestamp == timestamp;
    }

    // ----- the legacy generation's view of a message -----

    /** Type of a stored notice about messages received while offline; no media type uses it. */
    public static final int TYPE_OFFLINE_MSG = 100;
    /** Room left after a message's text for the time drawn over the bubble's end. */
    public static final String END_SPACING_STRING = "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0";
    /** Extra room for the status icons of a message of mine or a notice. */
    public static final String END_SPACING_STRING_EXTRA = "\u00A0\u00A0\u00A0\u00A0";

    /**
     * copyFields carries channelMessage and mimeType but none of the header, fromGetMessages,
     * progress or player state fields.
     */
    public boolean channelMessage;
    public boolean hasHeader;
    public String headerText;
    public long tsHeader;
    public String mimeType;
    public boolean fromGetMessages;
    public int progress;
    public int state;

    /** Builds a message of the legacy screens: one of mine, sending, stamped now. */
    public static class Builder {
        /**
         * Every build returns this same instance, so setters called after build still change the
         * returned message.
         */
        private final ChatMessage message = new ChatMessage();

        /**
         * Without an AppController the time comes from the system clock and the sender is left
         * null.
         */
        public Builder() {
            message.direction = NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal();
            message.status = NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal();
            AppController controller = AppController.getInstance();
            message.timestamp = controller != null ? controller.getCurrentTimeMillis() : System.currentTimeMillis();
            message.sender = controller != null ? controller.getNick() : null;
        }

        /**
         * setMessage and setText write the same field, so the later call wins. Builder setters
         * assign fields directly and never write to the database.
         */
        public Builder setMessage(String text) { message.text = text; return this; }
        public Builder setText(String text) { message.text = text; return this; }
        public Builder setSender(String sender) { message.sender = sender; return this; }
        public Builder setTargetUser(String target) { message.target = target; return this; }
        public Builder setChannelMessage(boolean channelMessage) { message.channelMessage = channelMessage; return this; }
        public Builder setGroupMessage(boolean group) { message.isGroup = group; return this; }
        public Builder setType(int type) { message.mediaType = type; return this; }
        public Builder setStatus(int status) { message.status = status; return this; }
        public Builder setDirection(int direction) { message.direction = direction; return this; }
        public Builder setTimestamp(long timestamp) { message.timestamp = timestamp; return this; }
        public Builder setMediaUri(String uri) { message.mediaUri = uri; return this; }
        public Builder setMediaThumbUri(String uri) { message.mediaThumbUri = uri; return this; }
        public Builder setMediaOnlineUrl(String url) { message.mediaOnlineUrl = url; return this; }
        public Builder setMediaDuration(int duration) { message.mediaDuration = duration; return this; }
        public Builder setMediaSize(int size) { message.mediaSize = size; return this; }
        public Builder setMimeType(String mimeType) { message.mimeType = mimeType; return this; }
        public Builder setRecorded(boolean recorded) { message.mediaRecorded = recorded; return this; }
        public Builder setWasDownloaded(boolean downloaded) { message.mediaDownloaded = downloaded; return this; }
        public Builder setOptionalText1(String text) { message.optionalText1 = text; return this; }
        public Builder setOptionalText2(String text) { message.optionalText2 = text; return this; }
        public Builder setOptionalText3(String text) { message.optionalText3 = text; return this; }
        public Builder setOptionalText4(String text) { message.optionalText4 = text; return this; }
        public Builder setProposalHref(String href) { message.proposalHref = href; return this; }
        public Builder setProposalPrice(String price) { message.proposalPrice = price; return this; }

        public ChatMessage build() {
            return message;
        }
    }

    /**
     * The message a chat notification carries: a copy of the message it was made from, or the one
     * its JSON body describes; seq, target and the web chat flags come from the notification.
     */
    public ChatMessage(NotificationParams params) {
        // data may be a ChatMessage, a JSONObject or something else; anything else, or a failed
        // parse, leaves source null.
        Object data = params.getData();
        ChatMessage source = null;
        if (data instanceof ChatMessage) {
            source = (ChatMessage) data;
        } else if (data instanceof JSONObject) {
            try {
                // fromJson returns null for a message from the user's own nick, one already stored
                // or one without a sequence. For one-to-one messages it also marks the sender as
                // chatting in the database.
                source = fromJson((JSONObject) data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (source != null) {
            // hasExplicitTarget, marked, localSequence and the header, progress and state fields
            // are not carried over.
            copyFields(source, this);
        }
        // For params made by toNotificationParams, seq and target are the source message's own, so
        // the result ends up with the same values it copied.
        this.sequence = params.getSeq();
        if (params.getTarget() != null) {
            this.target = params.getTarget();
        }
        // Only without a source message does the media type come from the notification. notice and
        // fromWebChat are OR-ed, so either side can set them but neither can clear them.
        if (source == null) {
            this.mediaType = params.getMediaType().ordinal();
        }
        this.notice = this.notice || params.isNotice();
        this.fromWebChat = this.fromWebChat || params.isFromWebChat();
    }

    /**
     * A plain field-by-field copy between two instances, so string fields end up as shared
     * references.
     */
    private static void copyFields(ChatMessage from, ChatMessage to) {
        to.sequence = from.sequence;
        to.sourceId = from.sourceId;
        to.sender = from.sender;
        to.target = from.target;
        to.text = from.text;
        to.status = from.status;
        to.direction = from.direction;
        to.isGroup = from.isGroup;
        to.channelMessage = from.channelMessage;
        to.notice = from.notice;
        to.timestamp = from.timestamp;
        to.mediaType = from.mediaType;
        to.mediaUri = from.mediaUri;
        to.mediaThumbUri = from.mediaThumbUri;
        to.mediaOnlineUrl = from.mediaOnlineUrl;
        to.mediaDuration = from.mediaDuration;
        to.mediaSize = from.mediaSize;
        to.mediaRecorded = from.mediaRecorded;
        to.mediaDownloaded = from.mediaDownloaded;
        to.mimeType = from.mimeType;
        to.fileId = from.fileId;
        to.proposalHref = from.proposalHref;
        to.proposalPrice = from.proposalPrice;
        to.optionalText1 = from.optionalText1;
        to.optionalText2 = from.optionalText2;
        to.optionalText3 = from.optionalText3;
        to.optionalText4 = from.optionalText4;
        to.optionalText5 = from.optionalText5;
        to.fromWebChat = from.fromWebChat;
        to.webCode = from.webCode;
        to.webPushSeq = from.webPushSeq;
    }

    /** A chat notification that carries this message. */
    public NotificationParams toNotificationParams() {
        // The message itself becomes the data, so the NotificationParams constructor copies its
        // fields straight back instead of reparsing JSON.
        NotificationParams params = new NotificationParams();
        params.setType(NotificationType.NOTIFICATION_CHAT);
        params.setSeq(this.sequence);
        params.setTarget(this.target);
        params.setMediaType(NotificationParams.NotificationMediaType.fromInt(this.mediaType));
        params.setNotice(this.notice);
        params.setFromWebChat(this.fromWebChat);
        params.setData(this);
        return params;
    }

    /**
     * The attachment that shows this message on the legacy chat screens, by its media type; text,
     * links and types without an attachment of their own show as text.
     */
    public IChatAttachment getAttachment(Context context, IChatFragment fragment) {
        switch (NotificationParams.NotificationMediaType.fromInt(this.mediaType)) {
            case NOTIFICATION_MEDIA_TYPE_IMAGE:
                return new ImageChatAttachment(context, fragment, this);
            case NOTIFICATION_MEDIA_TYPE_AUDIO:
                return new AudioChatAttachment(context, fragment, this);
            case NOTIFICATION_MEDIA_TYPE_VIDEO:
                return new VideoChatAttachment(context, fragment, this);
            case NOTIFICATION_MEDIA_TYPE_FILE:
                return new DocumentChatAttachment(context, fragment, this);
            case NOTIFICATION_MEDIA_TYPE_CONTACT:
                return new ContactChatAttachment(context, fragment, this);
            case NOTIFICATION_MEDIA_TYPE_PROPOSAL:
                return new ProposalChatAttachment(context, fragment, this);
            case NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL:
            case NOTIFICATION_MEDIA_TYPE_MESSAGE_GAME:
                return new ControlMessagesChatAttachment(context, fragment, this);
            default:
                return new TextChatAttachment(context, fragment, this);
        }
    }

    /**
     * Each call builds a new attachment, so nothing in it is kept between getView and onClick.
     */
    public View getView(Context context, IChatFragment fragment, int position, View convertView, ViewGroup parent) {
        return getAttachment(context, fragment).getView(position, convertView, parent);
    }

    public void onClick(Context context, IChatFragment fragment, View view) {
        getAttachment(context, fragment).onClick(view);
    }

    /**
     * Asked of an attachment built without context or fragment, as toIrmMessage also does.
     */
    public boolean isUploadRequired() {
        return getAttachment(null, null).isUploadRequired();
    }

    /** The text sent on the IRM chat for this message, as its attachment writes it. */
    public String toIrmMessage() throws JSONException {
        return getAttachment(null, null).getIrmMessage();
    }

    /** Media is downloaded automatically when the settings allow it for this message. */
    public boolean isDownloadAllowed() {
        // Returns false when there is no AppController instance; otherwise the app settings decide
        // for this message.
        AppController controller = AppController.getInstance();
        return controller != null && controller.getAppSettings().canDownloadAttachment(controller.getContext(), this);
    }

    /**
     * Image, audio, video, file and sticker count as multimedia; every other type, contacts and
     * proposals included, returns false.
     */
    public boolean isMultimedia() {
        switch (NotificationParams.NotificationMediaType.fromInt(this.mediaType)) {
            case NOTIFICATION_MEDIA_TYPE_IMAGE:
            case NOTIFICATION_MEDIA_TYPE_AUDIO:
            case NOTIFICATION_MEDIA_TYPE_VIDEO:
            case NOTIFICATION_MEDIA_TYPE_FILE:
            case NOTIFICATION_MEDIA_TYPE_STICKER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Accessors over the same fields. The one-argument media and file id setters delegate with
     * false, and setMessage(String) assigns text directly, so none of them touches the database;
     * only setMessage(text, true) does.
     */
    public long getSeq() { return this.sequence; }
    public void setSeq(long seq) { this.sequence = seq; }
    public long getSourceId() { return this.sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }
    public String getSender() { return this.sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getTargetUser() { return this.target; }
    public void setTargetUser(String target) { this.target = target; }
    public String getMessage() { return this.text; }
    public void setMessage(String text) { this.text = text; }
    public void setMessage(String text, boolean updateDatabase) { setText(text, updateDatabase); }
    public int getType() { return this.mediaType; }
    public void setType(int type) { this.mediaType = type; }
    public int getStatus() { return this.status; }
    public void setStatus(int status) { this.status = status; }
    public int getDirection() { return this.direction; }
    public void setDirection(int direction) { this.direction = direction; }
    /**
     * Compares direction with the SENT ordinal, the value the Builder stores.
     */
    public boolean isMyMessage() { return this.direction == NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal(); }
    public boolean isChannelMessage() { return this.channelMessage; }
    public void setChannelMessage(boolean channelMessage) { this.channelMessage = channelMessage; }
    public boolean isGroupMessage() { return this.isGroup; }
    public void setGroupMessage(boolean group) { this.isGroup = group; }
    public boolean isNotice() { return this.notice; }
    public String getMediaUri() { return this.mediaUri; }
    public void setMediaUri(String uri) { setMediaUri(uri, false); }
    public String getMediaThumbUri() { return this.mediaThumbUri; }
    public void setMediaThumbUri(String uri) { setMediaThumbUri(uri, false); }
    public String getMediaOnlineUrl() { return this.mediaOnlineUrl; }
    public void setMediaOnlineUrl(String url) { setMediaOnlineUrl(url, false); }
    public int getMediaDuration() { return this.mediaDuration; }
    public void setMediaDuration(int duration) { this.mediaDuration = duration; }
    public int getMediaSize() { return this.mediaSize; }
    public void setMediaSize(int size) { this.mediaSize = size; }
    public String getFileId() { return this.fileId; }

    public void setFileId(String fileId) { setFileId(fileId, false); }

    public void setWebCode(String webCode) { this.webCode = webCode; }

    public void setWebPushSeq(long webPushSeq) { this.webPushSeq = webPushSeq; }
    public String getMimeType() { return this.mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getOptionalText1() { return this.optionalText1; }
    public void setOptionalText1(String text) { this.optionalText1 = text; }
    public String getOptionalText2() { return this.optionalText2; }
    public void setOptionalText2(String text) { this.optionalText2 = text; }
    public String getOptionalText3() { return this.optionalText3; }
    public void setOptionalText3(String text) { this.optionalText3 = text; }
    public String getOptionalText4() { return this.optionalText4; }
    public void setOptionalText4(String text) { this.optionalText4 = text; }
    public String getOptionalText5() { return this.optionalText5; }
    public String getProposalHref() { return this.proposalHref; }
    public String getProposalPrice() { return this.proposalPrice; }
    public boolean isRecorded() { return this.mediaRecorded; }
    public void setRecorded(boolean recorded) { this.mediaRecorded = recorded; }
    public boolean wasDownloaded() { return this.mediaDownloaded; }
    public void setWasDownloaded(boolean downloaded) { this.mediaDownloaded = downloaded; }
    public long getTimestamp() { return this.timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public boolean isFromWebChat() { return this.fromWebChat; }
    public void setFromWebChat(boolean fromWebChat) { this.fromWebChat = fromWebChat; }
    public boolean isFromGetMessages() { return this.fromGetMessages; }
    public boolean hasHeader() { return this.hasHeader; }
    public void setHasHeader(boolean hasHeader) { this.hasHeader = hasHeader; }
    public String getHeaderText() { return this.headerText; }
    public void setHeaderText(String headerText) { this.headerText = headerText; }
    public long getTsHeader() { return this.tsHeader; }
    public void setTsHeader(long tsHeader) { this.tsHeader = tsHeader; }
    public int getProgress() { return this.progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getMediaPlayerState() { return this.state; }
    public void setMediaPlayerState(int state) { this.state = state; }

    /** The timestamp moved by the difference between the server clock and this device's. */
    public long getTimestampWithOffset() {
        AppController controller = AppController.getInstance();
        // Example: timestamp 1000, controller time 5000 and system time 4000 give 1000 + (5000 -
        // 4000) = 2000; without a controller the raw timestamp is returned.
        return controller == null ? this.timestamp : this.timestamp + (controller.getCurrentTimeMillis() - System.currentTimeMillis());
    }
}
