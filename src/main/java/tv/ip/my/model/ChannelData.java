/*
 * Holds the mode state of one channel: the operator and voice nick lists, the owner, and a set of
 * on/off flags, some with a numeric or string value. Callers pass a one-letter mode code and an
 * optional parameter to addMode or removeMode, which dispatch to the matching setters; a letter
 * with no case changes nothing. The constructor calls clear, so both lists exist before any other
 * method runs. Notification, tribune, event and user-count values have no letter and are set only
 * through their public setters. dump and getModesLog render the current state as text for
 * debugging.
 */
package tv.ip.my.model;

import android.util.Log;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import tv.ip.my.controller.AppSettings;

public class ChannelData {
    /**
     * Nicks holding operator mode, kept free of duplicates by addOperator; clear empties this list
     * object rather than replacing it.
     */
    private List<String> opUsers;
    private List<String> voiceUsers;
    private String owner;
    private boolean moderatedEnabled;
    private boolean audioOnlyEnabled;
    private boolean autoVoiceEnabled;
    private boolean keyEnabled;
    private String keyValue;
    private boolean mobileEnabled;
    private boolean secretEnabled;
    private boolean adsEnabled;
    /**
     * Parsed from the ADS parameter by setAdsEnabled; it keeps its last value when ads mode is
     * removed, because removal passes a null timer.
     */
    private int adsTimer;
    private String adsTimerName;
    private boolean persistentEnabled;
    private boolean textOnlyEnabled;
    private boolean selfVoiceEnabled;
    private int selfVoiceValue;
    private boolean voiceRxEnabled;
    private boolean notificationEnabled;
    /**
     * Reset to -1 by clear, unlike the other numeric values, which reset to 0.
     */
    private int notificationPeriod;
    private boolean showUserList;
    private boolean chatHistoryEnabled;
    private boolean tribuneEnabled;
    private int tribuneDuration;
    public final static String BANMASK = "!*@*";
    private boolean multiVoiceEnabled;
    private boolean voiceLimitEnabled;
    private int voiceLimitValue;
    private boolean mediaVoiceRxEnabled;
    private boolean eventEnabled;
    private long eventTimestamp;
    private int userCount;

    /**
     * Mode letters compared by the switches in addMode and removeMode; the match is
     * case-sensitive, so "m" sets moderated while "M" sets mobile.
     */
    public final static String SECRET = "s";
    public final static String PRIVATE = "p";
    public final static String ADS = "C";
    public final static String NOPRIVMSGS = "n";
    public final static String MOBILE = "M";
    public final static String MODERATED = "m";
    public final static String KEY = "k";
    public final static String CHANOP = "o";
    public final static String VOICE = "v";
    public final static String OWNER = "w";
    public final static String BAN = "b";
    public final static String AUDIOONLY = "z";
    public final static String AUTOVOICE = "A";
    public final static String PERSISTENT = "P";
    public final static String TEXTONLY = "T";
    public final static String SELFVOICE = "f";
    public final static String VOICERX = "q";
    public final static String SHOWUSERLIST = "U";
    public final static String CHATHISTORY = "G";
    public final static String MULTIVOICE = "V";
    public final static String VOICELIMIT = "u";
    public final static String MEDIAVOICERX = "H";

    /**
     * Both lists are still null here, so clear allocates them.
     */
    public ChannelData() {
        clear();
    }

    /**
     * Reuses the existing list objects by clearing them; lists already returned by getOpUsers or
     * getVoiceUsers are separate copies and keep their contents.
     */
    public void clear() {
        if (opUsers == null) {
            opUsers = new ArrayList<>();
        } else {
            opUsers.clear();
        }

        if (voiceUsers == null) {
            voiceUsers = new ArrayList<>();
        } else {
            voiceUsers.clear();
        }

        owner = null;
        mobileEnabled = false;
        moderatedEnabled = false;
        audioOnlyEnabled = false;
        autoVoiceEnabled = false;
        secretEnabled = false;
        keyEnabled = false;
        keyValue = null;
        adsTimer = 0;
        adsEnabled = false;
        adsTimerName = null;
        persistentEnabled = false;
        notificationEnabled = false;
        notificationPeriod = -1;
        textOnlyEnabled = false;
        selfVoiceEnabled = false;
        selfVoiceValue = 0;
        voiceRxEnabled = false;
        showUserList = false;
        chatHistoryEnabled = false;
        tribuneEnabled = false;
        tribuneDuration = 0;
        multiVoiceEnabled = false;
        voiceLimitEnabled = false;
        voiceLimitValue = 0;
        eventEnabled = false;
        eventTimestamp = 0;
        userCount = 0;
        mediaVoiceRxEnabled = false;
    }

    /**
     * Applies one mode letter being set, e.g. addMode("k", "pw") sets keyEnabled to true and
     * keyValue to "pw". ch must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public void addMode(String ch, String parameter) {
        switch (ch) {
            case CHANOP:
                addOperator(parameter);
                break;

            case VOICE:
                addVoiceUser(parameter);
                break;

            case OWNER:
                setOwner(parameter);
                break;

            case SECRET:
                setSecretEnabled(true);
                break;

            // The parameter is stored as given, so a null parameter leaves the key enabled with a
            // null value.
            case KEY:
                setKeyEnabled(true);
                setKeyValue(parameter);
                break;

            case MODERATED:
                setModeratedEnabled(true);
                break;

            case NOPRIVMSGS:
                break;

            // The parameter may carry a name and a timer; setAdsEnabled parses it.
            case ADS:
                setAdsEnabled(true, parameter);
                break;

            case MOBILE:
                setMobileEnabled(true);
                break;

            case AUDIOONLY:
                setAudioOnlyEnabled(true);
                break;

            case AUTOVOICE:
                setAutoVoiceEnabled(true);
                break;

            case PERSISTENT:
                setPersistentEnabled(true);
                break;

            case TEXTONLY:
                setTextOnlyEnabled(true);
                break;

            // The flag is set before the value is parsed, so an unparsable parameter leaves self
            // voice enabled with a value of 0.
            case SELFVOICE:
                setSelfVoiceEnabled(true);
                setSelfVoiceValue(parameter);
                break;

            case VOICERX:
                setVoiceRxEnabled(true);
                break;

            case SHOWUSERLIST:
                setShowUserList(true);
                break;

            case CHATHISTORY:
                setChatHistoryEnabled(true);
                break;

            case MULTIVOICE:
                setMultiVoiceEnabled(true);
                break;

            // Same order as SELFVOICE: the limit is enabled even when its value fails to parse and
            // becomes 0.
            case VOICELIMIT:
                setVoiceLimitEnabled(true);
                setVoiceLimitValue(parameter);
                break;

            case MEDIAVOICERX:
                setMediaVoiceRxEnabled(true);
                break;
        }
    }

    /**
     * Applies one mode letter being unset. The parameter is read only for CHANOP and VOICE; OWNER
     * clears the owner whatever nick is passed.
     */
    public void removeMode(String ch, String parameter) {
        switch (ch) {
            case CHANOP:
                removeOperator(parameter);
                break;

            case VOICE:
                removeVoiceUser(parameter);
                break;

            case OWNER:
                setOwner(null);
                break;

            case SECRET:
                setSecretEnabled(false);
                break;

            case KEY:
                setKeyEnabled(false);
                setKeyValue(null);
                break;

            case MODERATED:
                setModeratedEnabled(false);
                break;

            case NOPRIVMSGS:
                break;

            // Only the flag changes; setAdsEnabled ignores a null timer, so adsTimer and
            // adsTimerName keep their previous values.
            case ADS:
                setAdsEnabled(false, null);
                break;

            case MOBILE:
                setMobileEnabled(false);
                break;

            case AUDIOONLY:
                setAudioOnlyEnabled(false);
                break;

            case AUTOVOICE:
                setAutoVoiceEnabled(false);
                break;

            case PERSISTENT:
                setPersistentEnabled(false);
                break;

            case TEXTONLY:
                setTextOnlyEnabled(false);
                break;

            // Passing "0" rather than null matters: setSelfVoiceValue ignores null, which would
            // leave the old value in place.
            case SELFVOICE:
                setSelfVoiceEnabled(false);
                setSelfVoiceValue("0");
                break;

            case VOICERX:
                setVoiceRxEnabled(false);
                break;

            case SHOWUSERLIST:
                setShowUserList(false);
                break;

            case CHATHISTORY:
                setChatHistoryEnabled(false);
                break;

            case MULTIVOICE:
                setMultiVoiceEnabled(false);
                break;

            case VOICELIMIT:
                setVoiceLimitEnabled(false);
                // "0" is parsed to 0, resetting the limit; a null here would be ignored by the
                // setter.
                setVoiceLimitValue("0");
                break;

            case MEDIAVOICERX:
                setMediaVoiceRxEnabled(false);
                break;
        }
    }

    /**
     * Returns true only when the nick was newly added; a duplicate is skipped, so the list behaves
     * like a set that keeps insertion order. addMode ignores the result.
     */
    private boolean addOperator(String nick) {
        if (!opUsers.contains(nick)) {
            opUsers.add(nick);
            return true;
        } else return false;
    }

    private boolean removeOperator(String nick) {
        if (opUsers.contains(nick)) {
            // List.remove(Object) drops the first entry equal to nick; addOperator guarantees
            // there is at most one.
            opUsers.remove(nick);
            return true;
        } else return false;
    }

    public boolean isOperator(String nick) {
        return opUsers.contains(nick);
    }

    /**
     * Returns a new ArrayList, so callers can change it without touching this object's list.
     */
    public List<String> getOpUsers() {
        return new ArrayList<>(opUsers);
    }

    /**
     * Returns a copy, like getOpUsers.
     */
    public List<String> getVoiceUsers() {
        return new ArrayList<>(voiceUsers);
    }

    /**
     * Same duplicate rule as addOperator, applied to the voice list.
     */
    private boolean addVoiceUser(String nick) {
        if (!voiceUsers.contains(nick)) {
            voiceUsers.add(nick);
            return true;
        } else return false;
    }

    private boolean removeVoiceUser(String nick) {
        if (voiceUsers.contains(nick)) {
            voiceUsers.remove(nick);
            return true;
        } else return false;
    }

    public boolean isVoiceUser(String nick) {
        return voiceUsers.contains(nick);
    }

    /**
     * Source-only annotation that lets Android lint check that a String parameter or field marked
     * with it holds one of these mode constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({MULTIVOICE, VOICE, TEXTONLY, PRIVATE, PERSISTENT, ADS, AUTOVOICE, MOBILE, NOPRIVMSGS, SECRET, MODERATED, AUDIOONLY, KEY, BAN, VOICELIMIT, OWNER, VOICERX, CHANOP, SHOWUSERLIST, CHATHISTORY, SELFVOICE, MEDIAVOICERX})
    public @interface ChMode {
    }

    public boolean isAudioOnlyEnabled() {
        return audioOnlyEnabled;
    }

    private void setAudioOnlyEnabled(boolean enabled) {
        audioOnlyEnabled = enabled;
    }

    public boolean isAutoVoiceEnabled() {
        return autoVoiceEnabled;
    }

    private void setAutoVoiceEnabled(boolean enabled) {
        autoVoiceEnabled = enabled;
    }

    public boolean isKeyEnabled() {
        return keyEnabled;
    }

    private void setKeyEnabled(boolean enabled) {
        keyEnabled = enabled;
    }

    public String getKeyValue() {
        return keyValue;
    }

    private void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public boolean isMobileEnabled() {
        // True when the M mode is set, or when AppSettings.IsMobileModeEnabled() returns false;
        // with that setting off, every channel reports mobile enabled, and only with it on does
        // the M mode decide.
        return mobileEnabled || !AppSettings.IsMobileModeEnabled();
    }

    private void setMobileEnabled(boolean enabled) {
        mobileEnabled = enabled;
    }

    public boolean isSecretEnabled() {
        return secretEnabled;
    }

    private void setSecretEnabled(boolean enabled) {
        secretEnabled = enabled;
    }

    public String getOwner() {
        return owner;
    }

    private void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * With a dash the parameter splits into name and timer: "promo-30" gives name "promo" and
     * timer 30, while a plain "45" sets timer 45 and leaves the name unchanged. Null or empty
     * input changes neither value.
     */
    private void setAdsEnabled(boolean enabled, String timer) {
        adsEnabled = enabled;
        if (timer != null && !timer.isEmpty()) {
            if (timer.contains("-")) {
                // String.split drops trailing empty strings, so "promo-" yields one element and
                // split[1] throws, which is caught and leaves the timer unchanged; "-30" yields an
                // empty name and timer 30.
                String[] split = timer.split("-");
                try {
                    adsTimerName = split[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    adsTimer = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A non-numeric value such as "abc" throws NumberFormatException, which is printed
                // and leaves the previous timer in place.
                try {
                    adsTimer = Integer.parseInt(timer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isModeratedEnabled() {
        return moderatedEnabled;
    }

    /**
     * Public, unlike most mode setters, so the moderated flag can also be changed without going
     * through addMode or removeMode.
     */
    public void setModeratedEnabled(boolean enabled) {
        moderatedEnabled = enabled;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public int getAdsTimer() {
        return adsTimer;
    }

    public String getAdsTimerName() {
        return adsTimerName;
    }

    public boolean isPersistentEnabled() {
        return persistentEnabled;
    }

    public void setPersistentEnabled(boolean persistentEnabled) {
        this.persistentEnabled = persistentEnabled;
    }

    public boolean isVoiceRxEnabled() {
        return voiceRxEnabled;
    }

    private void setVoiceRxEnabled(boolean enabled) {
        voiceRxEnabled = enabled;
    }

    public boolean isTextOnlyEnabled() {
        return textOnlyEnabled;
    }

    private void setTextOnlyEnabled(boolean enabled) {
        textOnlyEnabled = enabled;
    }

    public boolean isSelfVoiceEnabled() {
        return selfVoiceEnabled;
    }

    private void setSelfVoiceEnabled(boolean enabled) {
        selfVoiceEnabled = enabled;
    }

    public int getSelfVoiceValue() {
        return selfVoiceValue;
    }

    /**
     * Null or empty input leaves the value unchanged, "12" sets 12, and an unparsable string sets
     * 0.
     */
    private void setSelfVoiceValue(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                selfVoiceValue = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
                selfVoiceValue = 0;
            }
        }
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public int getNotificationPeriod() {
        return notificationPeriod;
    }

    /**
     * Has no mode letter; clear resets it to -1.
     */
    public void setNotificationPeriod(int notificationPeriod) {
        this.notificationPeriod = notificationPeriod;
    }

    public boolean isShowUserList() {
        return showUserList;
    }

    public void setShowUserList(boolean showUserList) {
        this.showUserList = showUserList;
    }

    public boolean isChatHistoryEnabled() {
        return chatHistoryEnabled;
    }

    public void setChatHistoryEnabled(boolean chatHistoryEnabled) {
        this.chatHistoryEnabled = chatHistoryEnabled;
    }

    public boolean isTribuneEnabled() {
        return tribuneEnabled;
    }

    public void setTribuneEnabled(boolean tribuneEnabled) {
        this.tribuneEnabled = tribuneEnabled;
    }

    public int getTribuneDuration() {
        return tribuneDuration;
    }

    /**
     * Has no mode letter, and clear resets it to 0.
     */
    public void setTribuneDuration(int tribuneDuration) {
        this.tribuneDuration = tribuneDuration;
    }

    public boolean isEventEnabled() {
        return eventEnabled;
    }

    public void setEventEnabled(boolean eventEnabled) {
        this.eventEnabled = eventEnabled;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    /**
     * Stored as a long, unlike the other numeric values, and reset to 0 by clear.
     */
    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public boolean isMultiVoiceEnabled() {
        return multiVoiceEnabled;
    }

    public void setMultiVoiceEnabled(boolean multiVoiceEnabled) {
        this.multiVoiceEnabled = multiVoiceEnabled;
    }

    public boolean isVoiceLimitEnabled() {
        return voiceLimitEnabled;
    }

    public void setVoiceLimitEnabled(boolean voiceLimitEnabled) {
        this.voiceLimitEnabled = voiceLimitEnabled;
    }

    public int getVoiceLimitValue() {
        return voiceLimitValue;
    }

    /**
     * Same rules as setSelfVoiceValue: null or empty input is ignored, and a parse failure sets
     * the limit to 0.
     */
    public void setVoiceLimitValue(String voiceLimitValue) {
        if (voiceLimitValue != null && !voiceLimitValue.isEmpty()) {
            try {
                this.voiceLimitValue = Integer.parseInt(voiceLimitValue);
            } catch (Exception e) {
                e.printStackTrace();
                this.voiceLimitValue = 0;
            }
        }
    }

    public void setMediaVoiceRxEnabled(boolean enabled) {
        mediaVoiceRxEnabled = enabled;
    }

    public boolean isMediaVoiceRxEnabled() {
        return mediaVoiceRxEnabled;
    }

    public int getUserCount() {
        return userCount;
    }

    /**
     * Stored as given; it is not derived from the sizes of the operator or voice lists.
     */
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Writes one debug log line per field under the given tag, using the raw mobileEnabled flag
     * rather than the result of isMobileEnabled.
     */
    public void dump(String tag) {
        Log.d(tag, "opUsers: " + opUsers.toString());
        Log.d(tag, "voiceUsers: " + voiceUsers.toString());
        Log.d(tag, "owner: " + owner);
        Log.d(tag, "mobileEnabled: " + mobileEnabled);
        Log.d(tag, "keyEnabled: " + keyEnabled);
        Log.d(tag, "keyValue: " + keyValue);
        Log.d(tag, "secretEnabled: " + secretEnabled);
        Log.d(tag, "audioOnlyEnabled: " + audioOnlyEnabled);
        Log.d(tag, "autoVoiceEnabled: " + autoVoiceEnabled);
        Log.d(tag, "persistentEnabled: " + persistentEnabled);
        Log.d(tag, "moderatedEnabled: " + moderatedEnabled);
        Log.d(tag, "notificationEnabled: " + notificationEnabled);
        Log.d(tag, "notificationPeriod: " + notificationPeriod);
        Log.d(tag, "textOnlyEnabled: " + textOnlyEnabled);
        Log.d(tag, "selfVoiceEnabled: " + selfVoiceEnabled);
        Log.d(tag, "selfVoiceValue: " + selfVoiceValue);
        Log.d(tag, "voiceRxEnabled: " + voiceRxEnabled);
        Log.d(tag, "showUserList: " + showUserList);
        Log.d(tag, "chatHistoryEnabled: " + chatHistoryEnabled);
        Log.d(tag, "multiVoiceEnabled: " + multiVoiceEnabled);
        Log.d(tag, "voiceLimitEnabled: " + voiceLimitEnabled);
        Log.d(tag, "voiceLimitValue: " + voiceLimitValue);
        Log.d(tag, "mediaVoiceRxEnabled: " + mediaVoiceRxEnabled);
    }

    /**
     * Builds the text by string concatenation. Each line is prefixed with its mode letter in
     * brackets, a blank line separates modes, and a second value of the same mode follows on the
     * next line; values with no letter come last.
     */
    public String getModesLog() {
        String s = "";
        s += "\n\n[o] opUsers: " + opUsers.toString();
        s += "\n\n[v] voiceUsers: " + voiceUsers.toString();
        s += "\n\n[w] owner: " + owner;
        s += "\n\n[M] mobileEnabled: " + mobileEnabled;
        s += "\n\n[k] keyEnabled: " + keyEnabled;
        s += "\n[k] keyValue: " + keyValue;
        s += "\n\n[s] secretEnabled: " + secretEnabled;
        s += "\n\n[z] audioOnlyEnabled: " + audioOnlyEnabled;
        s += "\n\n[A] autoVoiceEnabled: " + autoVoiceEnabled;
        s += "\n\n[P] persistentEnabled: " + persistentEnabled;
        s += "\n\n[m] moderatedEnabled: " + moderatedEnabled;
        s += "\n\n[T] textOnlyEnabled: " + textOnlyEnabled;
        s += "\n\n[f] selfVoiceEnabled: " + selfVoiceEnabled;
        s += "\n[f] selfVoiceValue: " + selfVoiceValue;
        s += "\n\n[q] voiceRxEnabled: " + voiceRxEnabled;
        s += "\n\n[U] showUserList: " + showUserList;
        s += "\n\n[G] chatHistoryEnabled: " + chatHistoryEnabled;
        s += "\n\n[V] multiVoiceEnabled: " + multiVoiceEnabled;
        s += "\n\n[u] voiceLimitEnabled: " + voiceLimitEnabled;
        s += "\n[u] voiceLimitValue: " + voiceLimitValue;
        s += "\n\n[H] mediaVoiceRxEnabled: " + mediaVoiceRxEnabled;
        s += "\n\nnotificationEnabled: " + notificationEnabled;
        s += "\nnotificationPeriod: " + notificationPeriod;
        s += "\n\ntribuneEnabled: " + tribuneEnabled;
        s += "\ntribuneDuration: " + tribuneDuration;
        return s;
    }
}
