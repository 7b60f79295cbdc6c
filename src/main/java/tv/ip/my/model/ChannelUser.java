/*
 * Holds one member of a channel as shown in a user list: nickname and profile name, avatar id,
 * media and volume state, app-sharing state, private-message counters and list-header data.
 * needUpdateProfile is the only method with logic. It tells callers whether the profile name or
 * avatar id still has to be fetched, and it skips IRM users.
 */
package tv.ip.my.model;

public class ChannelUser {
    /**
     * Only the nickname is set at construction; every other field starts at its Java default until
     * a setter runs.
     */
    private String nickname;
	private String name;
    private int mediaId;
    private int volume;
    /**
     * Stored apart from volume; neither volume setter changes the other field.
     */
    private int lastVolume;
    private boolean irmUser;
    private boolean appSharingEnabled;
    private int appSharingId;
    private boolean txEnabled;
	private boolean mediaVoice;
	private boolean mediaVoiceRequest;
	private boolean active;
	
    private boolean hasPrivateMessage;
    /**
     * Starts at 0 and is independent of hasPrivateMessage; setting one does not change the other.
     */
    private int unreadPrivateMessageCount;
    
    private String avatarId;

    private boolean hasHeader;
    /**
     * Starts as an empty string rather than null, so the title can be read before it is set.
     */
    private String headerTitle = "";
    private long timestamp;
    
    public ChannelUser(String newNickname) {
        this.nickname = newNickname;
    }

    public boolean isMediaVoice() {
		return mediaVoice;
	}

	public void setMediaVoice(boolean mediaVoice) {
		this.mediaVoice = mediaVoice;
	}

	public boolean isMediaVoiceRequest() {
		return mediaVoiceRequest;
	}

	public void setMediaVoiceRequest(boolean mediaVoiceRequest) {
		this.mediaVoiceRequest = mediaVoiceRequest;
	}
	
	public String getNickname() {
        return nickname;
    }
	
	public void setNickname(String new_nick) {
        nickname = new_nick;
    }
	
    public String getName() {
        return name;
    }

    public void setName(String new_name) {
        name = new_name;
    }

	public boolean isTxEnabled() {
		return txEnabled;
	}

	public void setTxEnabled(boolean txEnabled) {
		this.txEnabled = txEnabled;
	}
	
	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int id) {
		this.mediaId = id;
	}

	public int getAppSharingId() {
		return appSharingId;
	}
	public void setAppSharingId(int id) {
		this.appSharingId = id;
	}

	public boolean isAppSharringEnabled() {
		return appSharingEnabled;
	}

	public void setAppSharringEnabled(boolean appSharingEnabled) {
		this.appSharingEnabled = appSharingEnabled;
	}

	public boolean hasPrivateMessage() {
		return hasPrivateMessage;
	}


	public void setHasPrivateMessage(boolean hasPrivateMessage) {
		this.hasPrivateMessage = hasPrivateMessage;
	}

	public int unreadPrivateMessageCount() {
		return unreadPrivateMessageCount;
	}


	public void setUnreadPrivateMessageCount(int unreadPrivateMessageCount) {
		this.unreadPrivateMessageCount = unreadPrivateMessageCount;
	}


	public String getAvatarId() {
		return avatarId;
	}


	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public boolean isIrmUser() {
		return irmUser;
	}

	public void setIrmUser(boolean irmUser) {
		this.irmUser = irmUser;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
	
	public int getLastVolume() {
		return lastVolume;
	}

	public void setLastVolume(int lastVolume) {
		this.lastVolume = lastVolume;
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}
	
	/** When the user was last seen in a list (ms); media requests expire from it. */
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setActive(boolean active){
		this.active = active;
	}
	public boolean isActive(){
		return active;
	}
	
	/**
	 * IRM users never need an update. Any other user needs one until both name and avatarId are
	 * non-null and non-empty, so a user with a name but a null avatarId still returns true.
	 */
	public boolean needUpdateProfile(){
		if(isIrmUser()){
			return false;
		}
		if(name != null && !name.isEmpty() && avatarId != null && !avatarId.isEmpty()){
			return false;
		}
		return true;
	}
}
