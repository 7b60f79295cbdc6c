/*
 * Tracks one recorded or uploaded media item as it moves through its states. It holds ids, title,
 * channel, type, status, duration, ordering key, selection and upload progress, plus a TextView
 * for progress text. Status and type can be set from stored int codes, which map by enum position,
 * and getMimeType derives the content type from the type.
 */
package tv.ip.my.model;

import android.widget.TextView;

public class ClsMedia {
	
	private String id;
	private String title;
	private String awsid;
	private MediaType type;
	private Status status;
	private long timestamp;
	private int duration;
	private boolean selected;
	private int progress;
	/**
	 * An Android view reference kept on the model; no method in this class writes to it.
	 */
	private TextView progressTxt;
	private String channel;
	private long order;

	public enum Status {
		UNKNOWN,
		FILE_COPIED,
		TRANSCODING,
		TRANSCODE_COMPLETE,
		UPLOADING,
		UPLOAD_COMPLETED,
		UPLOAD_FAILED,
		CLS_SAVED;
		
	    /**
	     * Maps by declaration position, so reordering the constants changes what stored codes
	     * mean: 4 gives UPLOADING, and out-of-range values such as 8 or -1 give UNKNOWN.
	     */
	    public static Status fromInt(int value) {
	        for(Status m : Status.values()) {
	            if(value == m.ordinal())
	                return m;
	        }
	        return UNKNOWN;
	    }

	}
	
	public enum MediaType {
		UNKNOW,
		RECORDERED_AUDIO,
		RECORDERED_VIDEO,
		UPLOADED_AUDIO,
		UPLOADED_VIDEO;
		
	    /**
	     * Same positional mapping: 2 gives RECORDERED_VIDEO, while 5 or any negative value falls
	     * back to UNKNOW.
	     */
	    public static MediaType fromInt(int value) {
	        for(MediaType m : MediaType.values()) {
	            if(value == m.ordinal())
	                return m;
	        }
	        return UNKNOW;
	    }

	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public MediaType getType() {
		return type;
	}
	public void setType(MediaType type) {
		this.type = type;
	}
	public void setType(int type) {
		this.type = MediaType.fromInt(type);
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Status getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = Status.fromInt(status);
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public String getAwsid() {
		return awsid;
	}
	public void setAwsid(String awsid) {
		this.awsid = awsid;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public TextView getProgressTxt() {
		return progressTxt;
	}
	public void setProgressTxt(TextView progressTxt) {
		this.progressTxt = progressTxt;
	}
	
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public long getOrder() {
		return order;
	}
	public void setOrder(long order) {
		this.order = order;
	}
	/**
	 * Both audio types give audio/mp3, and every other type, UNKNOW included, gives video/mp4.
	 * type must be set first, because switching on a null enum throws NullPointerException.
	 */
	public String getMimeType() {
        switch(type){
		case UPLOADED_AUDIO:
		case RECORDERED_AUDIO:
			return "audio/mp3";
        default:
        	return "video/mp4";
		}
	}
	
}
