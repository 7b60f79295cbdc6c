/*
 * Holds one channel entry for channel lists: its name, topic, user count, rank, section and
 * artwork, plus event and activity data. The constructor works out the owning user from a name
 * suffix read from app settings. The avatar and featured-image setters build URLs from the channel
 * name. They then queue a database task that compares the stored image id, clears the channel's
 * cached images when the id changed, and records the new id. hasNews combines the unread flag, the
 * stored last-seen timestamp and a six-hour window, and compareTo puts own channels before all
 * others.
 */
package tv.ip.my.model;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;

public class ChannelDescription implements Comparable<ChannelDescription>{
	/**
	 * Section codes stored in mSection; compareTo only tells CHANNEL_SECTION_OWN apart from the
	 * rest.
	 */
	public static final int CHANNEL_SECTION_RECENT = 0;
	public static final int CHANNEL_SECTION_FEATURED = 1;
	public static final int CHANNEL_SECTION_FAVORITE = 2;
	public static final int CHANNEL_SECTION_OWN = 3;
	public static final int CHANNEL_SECTION_OTHERS = 4;

	private String mName;
	private String mTopic;
	private int mTotalUsers;
	private int mRank;
	private int mSection;
	private boolean mPwdProtected;
	private String mCategory;
	private String mAvatar;
	private String mFeaturedImage="";
	private String mUser;
	private boolean mHasHeader;

	/**
	 * Last activity time in milliseconds, compared in hasNews against the stored channel timestamp
	 * or the current clock.
	 */
	private long activeAt;
	
	/**
	 * Both URLs stay empty until setAvatar or setFeaturedImage runs, and they are built from
	 * mName, not from the image id.
	 */
	private String mAvatarUrl = "";
	private String mFeaturedImageUrl = "";

	private int followers;
	private long eventAlarmTs;
	private String eventTitle;
	private String eventDescription;
	private boolean unread;
	
    public ChannelDescription() {
    }

    /**
     * AppController settings must be available here, because the user channel suffix is read
     * during construction.
     */
    public ChannelDescription(String name, String topic, int totalUsers, int section, int rank, String category)
    {
    		mUser = null;
            mName = name;
            mTopic = topic;
            mTotalUsers = totalUsers;
            mSection = section;
            mRank = rank;
            mCategory = category;
            
        	String user_channel_suffix = AppController.getInstance().getAppSettings().getUserChannelSuffix();
            // A name ending in the suffix marks a user channel: with a 3-character suffix, an
            // 8-character name keeps its first 5 characters as mUser; any other name leaves mUser
            // null.
            if(name.endsWith(user_channel_suffix)){
            	mUser = name.substring(0, name.length() - user_channel_suffix.length());
            }
    }
    
    public String getName(){return mName;}
    public String getTopic(){return mTopic;}
	public int getTotalUsers() {return mTotalUsers;}
	public boolean isPwdProtected(){return mPwdProtected;}
	public int getSection() {return mSection;}
	public void setSection(int s){
		mSection = s;
	}
	public String getUser(){return mUser;}
	public boolean hasHeader(){return mHasHeader;}
	public void setHasHeader(boolean hasHeader){
		mHasHeader = hasHeader;
	}
	
	public String getAvatar(){return mAvatar;}
	public void setAvatar(String a){
		mAvatar = a;
		// The URL is rebuilt from mName, so the name must be set before this call; a later setName
		// does not refresh it.
		mAvatarUrl = AppController.getInstance().getAppSettings().getChannelAvatarFullUri(mName);
		// The lookup and write run on the database executor, and the task reads mName and mAvatar
		// when it runs rather than when it is queued.
		AppController.getInstance().getDatabaseExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String old_id = MyDatabaseHelper.getInstance().getChannelAvatarId(mName);
				// The ids are compared ignoring case: if no id is stored, or the stored id
				// differs, the channel's cached images are cleared so the new avatar is fetched
				// instead of a stale copy.
				if(old_id == null || !old_id.equalsIgnoreCase(mAvatar)){
					AppController.invalidateChannelImagesCache(mName);
				}
				MyDatabaseHelper.getInstance().setChannelAvatarId(mName, mAvatar);
			}
		});
	}
	public String getAvatarUrl(){
		return mAvatarUrl;
	}
	
	public int getRank(){return mRank;}
	public void setRank(int rank){ mRank = rank;}
	public String getCategory(){return mCategory;}

	public void setFeaturedImage(String img){
		mFeaturedImage = img;
		// Same flow as setAvatar, but checked against the stored featured-image id; either kind of
		// change clears the same per-channel image cache.
		mFeaturedImageUrl = AppController.getInstance().getAppSettings().getFeaturedChannelUri(mName);
		AppController.getInstance().getDatabaseExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String old_id = MyDatabaseHelper.getInstance().getChannelFeaturedId(mName);
				if(old_id == null || !old_id.equalsIgnoreCase(mFeaturedImage)){
					AppController.invalidateChannelImagesCache(mName);
				}
				MyDatabaseHelper.getInstance().setChannelFeaturedId(mName, mFeaturedImage);
			}
		});
	}
	public String getFeaturedImage(){return mFeaturedImage;}
	public String getFeaturedImageUrl(){return mFeaturedImageUrl;}
	
	/**
	 * An unread flag returns true at once. Otherwise activity counts as news if it is newer than
	 * the stored timestamp, or, with none stored, newer than six hours ago.
	 */
	public boolean hasNews(){
		if(unread){
			return true;
		}
		Long ts = MyDatabaseHelper.getInstance().getChannelTs(mName);
		if(ts != null){
			return activeAt > ts;
		}else{
			// Example: now 30,000,000 ms minus 21,600,000 ms gives 8,400,000, so activeAt
			// 9,000,000 counts as news and 8,000,000 does not.
			return activeAt > AppController.getInstance().getCurrentTimeMillis() - TimeUnit.HOURS.toMillis(6);
		}
	}

	public long getActiveAt() {
		return activeAt;
	}
	public void setActiveAt(long ts) {
		activeAt = ts;
	}
	
	/**
	 * Returns the first entry whose name matches ignoring case, or null when none does; the list
	 * and every name in it must be non-null.
	 */
	static public ChannelDescription findChannel(List<ChannelDescription> list, String channel){
        for (ChannelDescription c : list) {
            if(c.getName().equalsIgnoreCase(channel)){
            	return c;
            }
        }
        return null;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
	
	public boolean isUnread() {
		return unread;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getFollowers() {
		return followers;
	}

	public long getEventAlarmTs() {
		return eventAlarmTs;
	}

	public void setEventAlarmTs(long eventAlarmTs) {
		this.eventAlarmTs = eventAlarmTs;
	}

	public void setName(String _Name) {
		this.mName = _Name;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	
	@Override
	public int compareTo(ChannelDescription another) {
		// Own channels sort first and any two non-own channels compare equal, so a stable sort
		// keeps their existing order. Example: OWN against FEATURED gives -1, and FEATURED against
		// RECENT gives 0.
		if(this.mSection == CHANNEL_SECTION_OWN){
			return another.mSection == CHANNEL_SECTION_OWN ? 0 : -1;
		}else{
			if(another.mSection == CHANNEL_SECTION_OWN){
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		 // Equality depends only on rank, so channels with different names but the same rank count
		 // as equal in list lookups such as indexOf or remove.
		 return o != null && o instanceof ChannelDescription && this.mRank == ((ChannelDescription)o).getRank();
	}
 
}
