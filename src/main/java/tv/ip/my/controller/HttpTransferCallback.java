/*
 * Receives OkHttp call results and routes them by kind. OkHttp calls back off the main thread, so
 * branches that reach the UI post a runnable to the main looper. target is a ChatController for
 * kinds 1 and 2 and a ConnectionProgress otherwise. payload carries the chat message being
 * downloaded or the string being previewed.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class HttpTransferCallback implements okhttp3.Callback
{
	/**
	 * 1 saves a chat media download and 2 builds a link preview. Any other value, including 4 from
	 * the no-argument constructor, handles tagged upload responses.
	 */
	public final int kind;

	public Object target;
	public Object payload;

	public HttpTransferCallback()
	{
		this.kind = 4;
	}

	public HttpTransferCallback(Object obj, int k, Object extra)
	{
		this.kind = k;
		this.target = obj;
		this.payload = extra;
	}

	@Override
	public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException
	{
		int code = response.code();
		okhttp3.ResponseBody body = response.body();
		switch (this.kind)
		{
			case 1 :
				// Only a 200 is saved; any other status just closes the response and posts
				// nothing.
				if (code == 200)
				{
					ChatMessage message = (ChatMessage)this.payload;
					okhttp3.Headers headers = response.headers();
					String id = headers.get("x-amz-meta-id");
					message.remoteFileId = id;
					ChatController cc = ((ChatController)this.target);
					String filePath = cc.buildFilePath(new tv.ip.my.model.ChatMessage(message), headers.get("Content-Type"));
					File file = new File(filePath);
					try
					{
						okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(file));
						try
						{
							sink.writeAll(body.source());
							sink.flush();
						}
						finally
						{
							sink.close();
						}
					}
					finally
					{
						// Body and response close even if the write throws, and the message is
						// updated only after a successful write.
						body.close();
						response.close();
					}
					message = (ChatMessage)this.payload;
					message.complete = true;
					message.previousPath = message.localPath;
					message.localPath = filePath;
					message.size = (int)file.length();
					if (message.status == 6)
					{
						message.fileName = file.getName();
					}
					String url = message.url;
					// Only messages without a url are marked downloaded.
					if (url == null || url.isEmpty() == true)
					{
						ChatDatabase.instance.setMediaDownloaded(message.sequence, file.length(),  file.getPath());
					}
					message = (ChatMessage)this.payload;
					if(message.remoteFileId != null)
					{
						ChatDatabase.instance.setMessageFileId(message.sequence, message.remoteFileId);
					}
					new Handler(((ChatController)this.target).application.getMainLooper()).post(new TaskRunnable(8, this));
				}
				else
				{
					response.close();
				}
				break;
			case 2 :
				Handler handler;
				Runnable runnable;
				// Error statuses post ListenerNotifyTask with 1; onFailure posts it with 0.
				if(code < 200 || code >= 400)
				{
					response.close();
					handler = new Handler(((ChatController)this.target).application.getMainLooper());
					runnable = new ListenerNotifyTask(this, 1);
				}
				else if(((String)this.payload).equalsIgnoreCase(((ChatController)this.target).currentChannel) != true)
				{
					// A payload that no longer matches currentChannel, ignoring case, is dropped
					// without notice.
					response.close();
					return;
				}
				else
				{
					String title = null;
					String content = null;
					String image = null;
					try
					{
						String text = body.string();
						org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(text);
						title = document.title();
						org.jsoup.select.Elements elements = document.select("meta[property=og:description]");
						if (elements.size() > 0)
						{
							content = elements.attr("content");
						}
						else
						{
							elements = document.select("meta[name=description]");
							if(elements.size() > 0)
							{
								content = elements.attr("content");
							}
						}
						elements = document.select("meta[property=og:image]");
						if (elements.size() > 0)
						{
							String base = null;
							image = elements.attr("content");
							try
							{
								URLConnection x = new URL(image).openConnection();
								x.connect();
								long contentLength = x.getContentLength();
								if (x instanceof java.net.HttpURLConnection)
								{
									((java.net.HttpURLConnection)x).disconnect();
								}
								// An og:image reported above 500000 bytes becomes null, as does
								// one whose probe throws. A length of -1 (unknown) keeps it.
								if (contentLength > 500000)
								{
									image = base;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								image = null;
							}
						}
					}
					catch (Exception xcp)
					{
						xcp.printStackTrace();
					}
					int nTitle = title == null ? 0 : title.length();
					int footer = content == null ? 0 : content.length();
					final int maxNChars = 80;
					if(title != null && title.isEmpty() != true)
					{
						title = title.substring(0, Math.min(title.length(), maxNChars));
					}
					else
					{
						title = null;
					}
					if (content != null)
					{
						content = content.substring(0, Math.min(content.length(), maxNChars));
					}
					// Cut text is trimmed back to its last space and given an ellipsis. A
					// 100-character title becomes 80 characters, then ends at its last space, say
					// index 74, plus …. Text of 80 characters or fewer stays whole.
					if (title != null && title.length() < nTitle)
					{
						int tIndex = title.lastIndexOf(' ');
						if (tIndex > 0)
						{
							title = title.substring(0, tIndex).concat("\u2026").trim();
						}
					}
					if (content != null && content.length() < footer)
					{
						int nIndex = content.lastIndexOf(' ');
						if (nIndex > 0)
						{
							content = content.substring(0, nIndex).concat("\u2026").trim();
						}
					}
					String host = (String)this.payload;
					try
					{
						// The preview is labeled with the payload's host; if parsing throws, the
						// raw payload is used.
						host = Uri.parse((String)this.payload).getHost();
					}
					catch (Exception ignored)
					{
					}
					handler = new Handler(((ChatController)this.target).application.getMainLooper());
					runnable = new ParamNotifyTask(this, host, title, content, image);
				}
				handler.post(runnable);
				break;
			default :
				String responseBody = "{}";
				try
				{
					responseBody = body.string();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				// Only requests tagged NOTIFICATION_UPLOAD_FILE are handled; the body falls back
				// to "{}".
				Object obj = call.request().tag(Object.class);
				if(obj == NotificationType.NOTIFICATION_UPLOAD_FILE)
				{
					Handler handler2 = new Handler(((Context)((ConnectionProgress)this.target).state).getMainLooper());
					handler2.post(new androidx.core.provider.ResultRunnable(11, this, response, responseBody));
					// The wake lock in manager is released once activeCount, decremented under
					// target's lock, reaches zero or below.
					synchronized (this.target)
					{
						if(--((ConnectionProgress)this.target).activeCount <= 0 && ((PowerManager.WakeLock)((ConnectionProgress)this.target).manager).isHeld() == true)
						{
							((PowerManager.WakeLock)((ConnectionProgress)this.target).manager).release();
						}
					}
				}
				break;
		}
		return;
	}
	
	@Override
	public final void onFailure(okhttp3.Call call, IOException e)
	{
		switch (this.kind)
		{
			case 1 :
				break;
			case 2 :
				Handler handler = new Handler(((ChatController)this.target).application.getMainLooper());
				Runnable runnable = new ListenerNotifyTask(this, 0);
				handler.post(runnable);
				break;
			default :
				// A failed request of any other kind decrements activeCount whatever its tag.
				synchronized (this.target)
				{
					if(--((ConnectionProgress)this.target).activeCount <= 0 && ((PowerManager.WakeLock)((ConnectionProgress)this.target).manager).isHeld() == true)
					{
						((PowerManager.WakeLock)((ConnectionProgress)this.target).manager).release();
					}
				}
				break;
		}
	}
}
