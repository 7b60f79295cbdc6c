/*
 * Runs on the handler thread to store a decoder's new frame size as both the current and pending
 * player size, then resizes the video and view. owner.listener must be a VideoTextureView.
 */
package tv.ip.my.util;

import tv.ip.my.myheart.VideoTextureView;

public final class SizeUpdateTask implements Runnable
{
	public final DecoderThread owner;
	public final int width;
	public final int height;
	
	public SizeUpdateTask(DecoderThread owner, int width, int height)
	{
		this.owner = owner;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void run()
	{
		VideoTextureView v = (VideoTextureView) owner.listener;
		v.playerWidth = v.pendingWidth = width;
		v.playerHeight = v.pendingHeight = height;
		v.setVideoSize(width, height);
		v.updateViewSize(v.viewWidth, v.viewHeight);
	}
}
