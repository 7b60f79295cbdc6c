package tv.ip.my.activities;

/**
 * Commands of a channel screen's settings menu (the streamer's options), as the settings fragment
 * sends them to its host activity. The method names were guessed and do not all tell the button
 * (ChatSettingsClickListener kind) each one serves: HostActivity says which one it is.
 */
public interface IMyActivityController {
    void requestTribune();

    void openChannelSettings();

    void openOperatorsList();

    void openBannedUsers();

    void exitStreamerArea();

    void openVoiceUsers();

    void openChannelKey();

    void openChannelPhoto();

    void openBitrateSettings();

    void sendStreamerMessage();

    void setStatisticsVisible(boolean visible);

    void endTransmission(boolean ask);

    void openPlaylist();

    void openNotificationSettings();

    void shareChannel();

    void closeChannelOptions(boolean animated);
}
