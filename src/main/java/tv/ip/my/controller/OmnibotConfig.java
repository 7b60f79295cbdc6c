package tv.ip.my.controller;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;
import tv.ip.box.R;
import tv.ip.my.model.Contact;
import tv.ip.my.model.SpeakerInfo;

/**
 * Configuration for the Omnibot ("Djinni") assistant session.
 */
public final class OmnibotConfig {

    /**
     * resolveLanguage compares the device language tag exactly against these codes. For example,
     * "en-GB" matches none and falls back to "pt-BR".
     */
    public static final List LANGUAGES = java.util.Arrays.asList(new DjinniLanguage[]{
            new DjinniLanguage("pt-BR", R.string.portuguese_br),
            new DjinniLanguage("pt-PT", R.string.portuguese_pt),
            new DjinniLanguage("en-US", R.string.english),
            new DjinniLanguage("es-ES", R.string.spanish),
            new DjinniLanguage("fr-FR", R.string.french),
            new DjinniLanguage("it-IT", R.string.italian),
            new DjinniLanguage("de-DE", R.string.german)});

    public String language;
    public String botName;
    /**
     * Incremented before each setup request, so the first request id is "1".
     */
    public int requestCounter;

    /** Client nick for the omnibot session, cut to at most 30 characters. */
    public static String buildClientNick() {
        String raw = ChatController.instance.username;
        String full = "djinni-".concat(raw == null ? "" : raw);
        // "djinni-" takes 7 characters, so at most 23 characters of the username survive. A null
        // username gives "djinni-".
        if (full.length() > 30) {
            full = full.substring(0, 30);
        }
        return full;
    }

    /** Speaker nick from the omnibot channel data. */
    public static String getChannelNick() {
        // The "omnibot" channel value is parsed again on every call.
        String xmode = ChatController.instance.channelData.getValue("omnibot");
        return new SpeakerInfo(xmode).speaker;
    }

    public static String getChannelTopic() {
        String xmode = ChatController.instance.channelData.getValue("omnibot");
        SpeakerInfo info = new SpeakerInfo(xmode);
        if (!StringsKt.isBlank(info.server)) {
            return info.server;
        }
        return "";
    }

    /**
     * Display name to show for the speaker.
     * Priority:
     *   1. Speaker name from the omnibot channel data
     *   2. The account name when the speaker is the own nick
     *   3. channelMediaUsers display name for the speaker nick
     *   4. The speaker nick itself
     */
    public static String resolveDisplayName() {
        String xmode = ChatController.instance.channelData.getValue("omnibot");
        SpeakerInfo info = new SpeakerInfo(xmode);
        if (!StringsKt.isBlank(info.speakerName)) {
            return info.speakerName;
        }

        String nick = getNickOrDefault();
        // Objects.equals lets a null nick compare without throwing.
        if (Objects.equals(nick, ChatController.instance.getNick())) {
            return ChatController.instance.getAccountName();
        }

        List users = ChatController.instance.channelMediaUsers;
        Contact found = null;
        for (Object item : users) {
            if (Objects.equals(((Contact) item).id, nick)) {
                found = (Contact) item;
                break;
            }
        }
        String displayName = null;
        if (found != null) {
            displayName = found.displayName;
        }
        // A matching user whose display name is null still falls back to the nick.
        return displayName != null ? displayName : nick;
    }

    /** Speaker nick, falling back to the own nick when blank. */
    public static String getNickOrDefault() {
        String nick = getChannelNick();
        if (!StringsKt.isBlank(nick)) {
            return nick;
        }
        return ChatController.instance.getNick();
    }

    public final String resolveLanguage() {
        String xmode = ChatController.instance.channelData.getValue("omnibot");
        SpeakerInfo info = new SpeakerInfo(xmode);
        if (!StringsKt.isBlank(info.language)) {
            return info.language;
        }

        // "auto" or a blank setting defers to the device locale.
        if (!Objects.equals(language, "auto") && !StringsKt.isBlank(language)) {
            return language;
        }

        DjinniLanguage match = null;
        for (Object item : LANGUAGES) {
            if (Objects.equals(((DjinniLanguage) item).code, Locale.getDefault().toLanguageTag())) {
                match = (DjinniLanguage) item;
                break;
            }
        }
        if (match != null) {
            String code = match.code;
            if (code != null) {
                return code;
            }
        }
        return "pt-BR";
    }

    /**
     * Sends the omnibot setup request.
     *
     * @param server  the server passed to the setup request
     * @return the result of the request, or false when no username is set
     */
    public final boolean requestSetup(String server) {
        ChatController controller = ChatController.instance;
        String username = controller.username;
        // A null username returns before the counter is incremented, so no request id is used up.
        // An empty username still goes ahead.
        if (username == null) {
            return false;
        }

        // The server is trimmed, and a blank botName is sent as an empty string.
        return controller.serviceHub.client
                .getComunicator()
                .requestOmnibotSetup(
                        String.valueOf(++requestCounter),
                        "default",
                        StringsKt.trim((CharSequence) server).toString(),
                        resolveLanguage(),
                        username,
                        getNickOrDefault(),
                        resolveDisplayName(),
                        buildClientNick(),
                        "Djinni",
                        !StringsKt.isBlank(botName) ? botName : "");
    }
}
