/*
 * Holds one video frame on top of MediaBucket's buffer handling. It adds geometry (width, height,
 * strides, uvOffset), a numeric pixel format, a codec Type, rotation, and screen-sharing and
 * keyframe flags. Each init overload passes the buffer to MediaBucket.init and then fills a
 * different subset of these fields. free clears the geometry, and createCopy builds a copy with
 * copyMemory true before copying the remaining fields across.
 */
package tv.ip.myheart;

public class VideoBucket extends MediaBucket
{
	/**
	 * These are the format values tested by isBGRA and isYUV420P. A format of 0, as left by free,
	 * matches neither.
	 */
	public static final int PixelFormat_BGRA = 1;
	public static final int PixelFormat_YUV420P = 2;
	/**
	 * Independent of format, so a bucket can carry a codec Type while format stays 0.
	 */
	public enum Type
	{
		UNKNOWN,
		RGBA,
		BGRA,
		H264,
		VP9,
		H265
	}

	public Type type;
	public int rotation;
	public boolean screensharing;
	public int width;

	public void setType(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public boolean isScreensharing() {
		return screensharing;
	}

	public void setScreensharing(boolean screensharing) {
		this.screensharing = screensharing;
	}

	public int height;
	public int format;
	public int strideY;
	public int strideU;
	public int uvOffset;
	public int flags;
	public boolean keyframe;
		
	/**
	 * Resets only geometry and format. Flags, keyframe, rotation, type and screensharing keep
	 * their values, so a reused bucket must set them again.
	 */
	@Override
	public void free()
	{
		super.free();
		
		this.width = 0;
		this.height = 0;
		this.format = 0;
		this.strideY = 0;
		this.strideU = 0;
		this.uvOffset = 0;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getFormat() {
		return format;
	}
	
	public int getStrideY() {
		return strideY;
	}
	
	public int getStrideU() {
		return strideU;
	}
	
	public int getStrideV() {
		return 0;
	}
	
	public int getUvOffset() {
		return uvOffset;
	}
	
	public boolean isBGRA() {
		return this.format == PixelFormat_BGRA;
	}
	
	public boolean isYUV420P() {
		return this.format == PixelFormat_YUV420P;
	}
	
	public int getFlags() {
		return this.flags;
	}
	
	public boolean isKeyframe() {
		return this.keyframe;
	}

	/**
	 * Passes timestamp and id as 0 and no memory copy, and leaves format unchanged.
	 */
	public void init(byte[] buffer, int bufferLength, int strideY, int strideU, int uvOffset, int width, int height) {
		super.init(buffer, bufferLength, 0, 0, false);

		this.width = width;
		this.height = height;
		this.strideY = strideY;
		this.strideU = strideU;
		this.uvOffset = uvOffset;
	}
	
	/**
	 * The only overload that sets format and forwards a real timestamp and id; createCopy relies
	 * on it.
	 */
	public void init(byte[] buffer, int bufferLength, int width, int height, int format, long timestamp, long id, boolean copyMemory) {
		super.init(buffer, bufferLength, timestamp, id, copyMemory);

		this.width = width;
		this.height = height;
		this.format = format;		
	}
	
	public void init(byte[] buffer, int bufferLength, int width, int height, boolean copyMemory) {
		super.init(buffer, bufferLength, 0, 0, copyMemory);

		this.width = width;
		this.height = height;
	}
	
	/**
	 * Sets only flags. Width, height and format keep their previous values.
	 */
	public void init(byte[] egl, int size, int flags, long id) {
		super.init(egl, size, 0, id, false);
		
		this.flags = flags;
	}
	
	public void setFormat(int format) {
		this.format = format;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setKeyframe(boolean flag) {
		this.keyframe = flag;
	}
	
	/**
	 * No init overload takes strides, flags or the other frame fields, so they are copied one by
	 * one after it. A field added to the class needs its own line here as well.
	 */
	public VideoBucket createCopy() {
		VideoBucket copy = new VideoBucket();
			
		copy.init(this.buffer, this.size, this.width, this.height, this.format, this.timestamp, this.mediaId, true);
		copy.strideY = this.strideY;
		copy.strideU = this.strideU;
		copy.uvOffset = this.uvOffset;
		copy.flags = this.flags;
		copy.keyframe = this.keyframe;
		copy.rotation = this.rotation;
		copy.screensharing = this.screensharing;
		copy.type = this.type;
		
		return copy;			
	}	
}
