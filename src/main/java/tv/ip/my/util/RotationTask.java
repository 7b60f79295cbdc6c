/*
 * Worker loop that takes camera frames from a VideoEncoderThread's pendingFrames queue. It
 * reorders or rotates their YUV bytes according to the pipeline's rotation and keyframe fields,
 * restamps them relative to startTimeUs, and hands them to encoderInput. It polls every 10 ms
 * while pipeline.running is true.
 */
package tv.ip.my.util;

import tv.ip.my.chat.fragments.VideoCameraFragment;
import tv.ip.myheart.VideoBucket;

public final class RotationTask implements Runnable
{
	public final VideoEncoderThread pipeline;
	public RotationTask(VideoEncoderThread injectingPipeline)
	{
		this.pipeline = injectingPipeline;
	}
	
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		try
		{
			while(pipeline.running)
			{
				if(!pipeline.pendingFrames.isEmpty())
				{
					VideoBucket bucket = (VideoBucket) pipeline.pendingFrames.poll();
					
					if(bucket != null)
					{
						byte[] data = null;
						/* format 17 frames: copy luma, swap the interleaved chroma bytes */
						if(bucket.getFormat() == 17)
						{
							int width = bucket.getWidth();
							int height = bucket.getHeight();
							// Example: 640x480 gives frameSize 307200 and uvSize 153600, so data
							// holds 460800 bytes.
							int frameSize = width * height;
							int uvSize = (frameSize/2);
							data =  new byte[frameSize + uvSize];
							byte[] source = bucket.getBuffer();
							if(source != null)
							{
								int i = frameSize;
								System.arraycopy(source, 0, data, 0, i);
								// The loop runs to source.length, so source must fit in data and
								// have an even count of bytes past the luma plane, or the indexing
								// throws.
								for(; i < source.length; i += 2)
								{
									data[i] = source[i + 1];
									data[i + 1] = source[i];
								}
							}
						}
						else
							data = bucket.getBuffer();
						
						// Rotation is read once per frame. For 90 and 270, height and width are
						// passed swapped and keyframe picks the helper; any other value leaves
						// data unrotated.
						int rotation = pipeline.rotation;
						if(rotation == 90)
							data = (pipeline.keyframe) ? VideoCameraFragment.convertToPlanarYuv(data, bucket.getHeight(), bucket.getWidth()) : VideoCameraFragment.rotateYuv270(data, bucket.getHeight(), bucket.getWidth());
						else if(rotation == 180)
							data = VideoCameraFragment.rotateNv21(data, bucket.getWidth(), bucket.getHeight());
						else if(rotation == 270)
							data = (pipeline.keyframe) ? VideoCameraFragment.rotateYuv270(data, bucket.getHeight(), bucket.getWidth()) : VideoCameraFragment.convertToPlanarYuv(data, bucket.getHeight(), bucket.getWidth());
						
						bucket.setBuffer(data);
						bucket.setSize(data.length);
						// Timestamp becomes microseconds since start; e.g. nanoTime 5,000,000,000
						// with startTimeUs 4,000,000 gives 1,000,000.
						bucket.setTimestamp((System.nanoTime() / 1000L) - pipeline.startTimeUs);
						// A full encoderInput drops the frame, because add would throw.
						if(pipeline.encoderInput.remainingCapacity() > 0)
							pipeline.encoderInput.add(bucket);
					}
				}
				try
				{
					Thread.sleep(10);
				}
				catch(InterruptedException e){}
			}
			
		}
		finally
		{
			// Leftover frames are discarded when the loop ends, even on an exception.
			pipeline.pendingFrames.clear();
		}
	}
}
