/*
 * Runs a MediaCodec video decode loop on its own thread. Each pass copies a queued bucket into a
 * codec input buffer and releases decoded output straight to the surface. Other code sets the
 * public fields and flags, and nothing is decoded until decoding is true and both codec and
 * surface are set. Size changes and the end of the thread are posted through handler. Any
 * exception turns off the matching external AVC or HEVC decoder setting in the controller.
 */
package tv.ip.my.util;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.VideoBucket;

/* Video decoder thread */
public final class DecoderThread extends Thread
{
	/* Decoding classes */
	public android.media.MediaCodec codec;
	public java.util.concurrent.ArrayBlockingQueue inputQueue;
	public CodecListener listener;
	public boolean ready;
	public boolean configured;
	
	/* Decoding variables */
	public String mimeType;
	public android.view.Surface surface;
	public volatile boolean running;
	public volatile boolean decoding;
	public android.os.Handler handler;

	@Override

	public void run()
	{
		try
		{
			while(running)
			{ 
				if(decoding && codec != null && surface != null)
				{
					if(!inputQueue.isEmpty())
					{
						// Input is fetched only when the queue has data; the timeout is in
						// microseconds, so each wait is bounded at 10 ms.
						int inputBufferIndex = codec.dequeueInputBuffer(10000L);
						if(inputBufferIndex >= 0)
						{
							ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
							if(inputBuffer != null)
							{
								// The cast needs the queue to hold VideoBucket items; any other
								// type throws and ends the loop through the catch block.
								MediaBucket b = (VideoBucket) inputQueue.poll();
							
								if(b != null)
								{
									inputBuffer.put(b.getBuffer());
									codec.queueInputBuffer(inputBufferIndex, 0, b.getSize(), b.getTimestamp(), 0);
								}
							}
						}
					}
					android.media.MediaCodec.BufferInfo bufferInfo =  new android.media.MediaCodec.BufferInfo();
					// Output is drained on every pass, even when no input was queued, so frames
					// already inside the codec keep rendering.
					int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
					if(outputBufferIndex >= 0)
					{
						boolean doRender = true;
						codec.releaseOutputBuffer(outputBufferIndex, doRender);
					}
					else if(outputBufferIndex == android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
					{
						// A format change carries the decoded frame size, which SizeUpdateTask
						// applies on the handler's thread.
						android.media.MediaFormat newFormat = codec.getOutputFormat();
						int width = newFormat.getInteger(android.media.MediaFormat.KEY_WIDTH);
						int height = newFormat.getInteger(android.media.MediaFormat.KEY_HEIGHT);
						if(listener != null)
							handler.post(new SizeUpdateTask(this, width, height));
					}
				}
				else
				{
					try
					{
						// Sleeps while idle or not yet configured, so the loop does not spin.
						Thread.sleep(10L);
					}
					catch(InterruptedException e) {}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(mimeType.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC))
			{
				// Index 1 is used here for AVC and index 2 for HEVC, so the failing decoder type
				// is switched off.
				ChatController.instance.settings.setDecoderEnabled(1, false);
				ChatController.instance.setExternalDecoderH264(false);
			}
			else if(mimeType.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC))
			{
				ChatController.instance.settings.setDecoderEnabled(2, false);
				ChatController.instance.setExternalDecoderH265(false);
			}
			
			// The finally block still runs after this return.
			return;
		}
		finally
		{
			if(codec != null)
			{
				// stop is tried only while decoding is still set; release always follows.
				if(decoding)
				{
					try { codec.stop(); } catch(Exception e) { e.printStackTrace(); }
				}
				codec.release();
				codec = null;
			}
			
			decoding = false;
			inputQueue.clear();
			
			// The end of the thread is posted as an ActionRunnable carrying this thread, and only
			// when a listener is set.
			if(listener != null)
				handler.post(new ActionRunnable(21, this));
		}
	}
}
