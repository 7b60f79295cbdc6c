/*
 * Wraps a native media engine behind Java methods and can run its lifecycle on one dedicated
 * Android handler thread. When threaded is true, initialize, start, startOffline, stop, terminate
 * and notifyNetworkChanged each put a Message on that thread's queue, with a Type ordinal in what.
 * MyHeartHandler decodes the message and calls the matching native method, so those native calls
 * run one at a time in the order they were posted. When threaded is false, the same methods call
 * native code directly on the caller's thread. destroy ends the thread, and every other native
 * method is always called directly by the caller.
 */
package tv.ip.myheart.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import tv.ip.myheart.MyHeartEngine;

public class MyEngine {
	/**
	 * Holds the result of nativeInitialize. It is volatile because in threaded mode it is written
	 * on the handler thread and read by getId on other threads. It stays -1 until the initialize
	 * message has been handled, so reading it right after construction in threaded mode can still
	 * give -1.
	 */
	public volatile long engineId = -1;
	/**
	 * Fixed at construction; decides for every lifecycle method whether the call is queued on the
	 * thread or made in place.
	 */
	public final boolean threaded;
	/**
	 * Thread, looper and handler exist only in threaded mode. destroy sets all three to null, and
	 * the lifecycle methods test handler for null to tell whether the thread can still be used.
	 */
	public HandlerThread handlerThread;
	public Looper looper;
	public MyHeartHandler handler;

	/**
	 * Carries the sixteen start arguments as one object, because a Message has a single obj slot;
	 * start fills it and handleMessage unpacks the fields in the same order.
	 */
	public class ConnectionParams {
		public String serverHost;
		public int serverPort;
		public String userId;
		public String userPassword;
		public String channelName;
		public String displayName;
		public String authToken;
		public int mediaMode;
		public int codecType;
		public int streamProfile;
		public boolean audioEnabled;
		public boolean videoEnabled;
		public String extraParams;
		public boolean useTls;
		public boolean useProxy;
		public String proxyHost;
	}

	/**
	 * Senders store ordinal() in Message.what and the handler maps it back, so both sides depend
	 * on this constant order, with none at ordinal 0.
	 */
	public enum Type {
		none,
		initialize,
		start,
		startOffline,
		stop,
		terminate,
		notifyNetworkChanged;


		/**
		 * Searches values() linearly, comparing ordinals. Any value outside 0 to 6, such as 9 or
		 * -1, matches nothing and returns none, which handleMessage treats as a no-op.
		 */
		public static Type fromInt(int value) {
			for (Type t : Type.values()) {
				if (value == t.ordinal()) {
					return t;
				}
			}
			return none;
		}
	}

	/**
	 * Bound to the looper given at construction, so every handled message runs serially on the
	 * engine thread.
	 */
	public class MyHeartHandler extends Handler {
		public MyHeartHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Decoding through fromInt sends an unknown what to the none/default branch instead of
			// throwing.
			Type id = Type.fromInt(message.what);
			switch (id) {
				case start:
					// The cast holds because, within this class, only start posts this code,
					// always with a ConnectionParams in obj.
					ConnectionParams params = (ConnectionParams) message.obj;
					startEngine(MyEngine.this, params.serverHost, params.serverPort, params.userId,
							params.userPassword, params.channelName, params.displayName,
							params.authToken, params.mediaMode, params.codecType, params.streamProfile,
							params.audioEnabled, params.videoEnabled, params.extraParams, params.useTls,
							params.useProxy, params.proxyHost);
					break;
				case stop:
					nativeStop();
					break;
				case terminate:
					nativeTerminate();
					// On this thread, destroy() posts no further terminate, so nativeTerminate
					// runs once and then the thread stops. After this, every
					// threaded lifecycle call returns without doing anything.
					destroy();
					break;
				case initialize:
					// The MyHeartEngine arrives in obj from initialize; storing the result here is
					// what makes getId stop returning -1.
					engineId = nativeInitialize((MyHeartEngine) message.obj);
					break;
				case notifyNetworkChanged:
					nativeNotifyNetworkChanged();
					break;
				case startOffline:
					startOfflineEngine(MyEngine.this);
					break;
				case none:
				default:
					break;
			}
		}
	}

	// Entry points used by the handler thread to reach the private native start methods.
	public static void startOfflineEngine(MyEngine engine) {
		engine.nativeStartOffline();
	}

	public static void startEngine(MyEngine engine, String serverHost, int serverPort, String userId,
		String userPassword, String channelName, String displayName, String authToken, int mediaMode,
		int codecType, int streamProfile, boolean audioEnabled, boolean videoEnabled, String extraParams,
		boolean useTls, boolean useProxy, String proxyHost) {
		engine.nativeStart(serverHost, serverPort, userId, userPassword, channelName, displayName, authToken,
			mediaMode, codecType, streamProfile, audioEnabled, videoEnabled, extraParams, useTls, useProxy, proxyHost);
	}

	/**
	 * Creates the engine.
	 * @param engine The MyHeartEngine passed to the native initialization.
	 * @param threaded Whether engine calls are run on a dedicated handler thread.
	 */
	public MyEngine(MyHeartEngine engine, boolean threaded) {
		// threaded is set first because initialize, called last, branches on it.
		this.threaded = threaded;
		if (threaded) {
			// The thread must be started before getLooper, which waits until the new thread has
			// prepared its looper; the handler bound to that looper receives all threaded calls.
			handlerThread = new HandlerThread("MyHeartEngine thread");
			handlerThread.start();

			looper = handlerThread.getLooper();
			handler = new MyHeartHandler(looper);
		}
		// In threaded mode this only queues the initialize message, so the constructor can return
		// before nativeInitialize has run.
		initialize(engine);
	}

	/**
	 * In threaded mode, posts a terminate message (unless called on the handler thread) and shuts
	 * down the handler thread.
	 */
	public synchronized void destroy() {
		// In non-threaded mode nothing happens here; native teardown in that mode comes only from
		// terminate.
		if (threaded) {
			if (handler != null) {
				// Pending start, stop and other messages are dropped first, so the terminate
				// posted next is the only work left on the queue.
				handler.removeCallbacksAndMessages(null);
				// When destroy is called from handleMessage, the thread is already handling
				// terminate, so no second one is posted.
				if (Looper.myLooper() != looper) {
					Message message = handler.obtainMessage();
					message.what = Type.terminate.ordinal();
					handler.sendMessage(message);
				}
			}
			if (looper != null) {
				// quitSafely still delivers messages that are already due, so the terminate just
				// posted runs nativeTerminate before the loop exits.
				looper.quitSafely();
			}
			if (handlerThread != null) {
				handlerThread.quitSafely();
				handlerThread.interrupt();
			}
			// With these references cleared, a second destroy passes every null check and does
			// nothing.
			handler = null;
			looper = null;
			handlerThread = null;
		}
	}

	/**
	 * @return The id returned by the native initialization, or -1 before it ran.
	 */
	public long getId() {
		return engineId;
	}

	/**
	 * Public, and callable again after construction. Each call in threaded mode queues another
	 * nativeInitialize, and whichever runs last sets engineId.
	 */
	public synchronized void initialize(MyHeartEngine engine) {
		if (threaded) {
			if (handler == null) {
				return;
			}
			Message message = handler.obtainMessage();
			message.what = Type.initialize.ordinal();
			message.obj = engine;
			handler.sendMessage(message);
		} else {
			engineId = nativeInitialize(engine);
		}
	}

	public native long nativeInitialize(MyHeartEngine engine);

	private native boolean nativeStart(String serverHost, int serverPort, String userId, String userPassword,
		String channelName, String displayName, String authToken, int mediaMode, int codecType, int streamProfile,
		boolean audioEnabled, boolean videoEnabled, String extraParams, boolean useTls, boolean useProxy, String proxyHost);

	/**
	 * Both branches pass the same sixteen arguments in the same order. The threaded branch returns
	 * as soon as the message is queued, and neither mode hands back the boolean from nativeStart.
	 */
	public synchronized void start(String serverHost, int serverPort, String userId, String userPassword,
		String channelName, String displayName, String authToken, int mediaMode, int codecType, int streamProfile,
		boolean audioEnabled, boolean videoEnabled, String extraParams, boolean useTls, boolean useProxy, String proxyHost) {
		if (threaded) {
			if (handler == null) {
				return;
			}
			ConnectionParams params = new ConnectionParams();
			params.serverHost = serverHost;
			params.serverPort = serverPort;
			params.userId = userId;
			params.userPassword = userPassword;
			params.channelName = channelName;
			params.displayName = displayName;
			params.authToken = authToken;
			params.mediaMode = mediaMode;
			params.codecType = codecType;
			params.streamProfile = streamProfile;
			params.audioEnabled = audioEnabled;
			params.videoEnabled = videoEnabled;
			params.extraParams = extraParams;
			params.useTls = useTls;
			params.useProxy = useProxy;
			params.proxyHost = proxyHost;
			Message message = handler.obtainMessage();
			message.what = Type.start.ordinal();
			message.obj = params;
			handler.sendMessage(message);
		} else {
			nativeStart(serverHost, serverPort, userId, userPassword, channelName, displayName, authToken,
				mediaMode, codecType, streamProfile, audioEnabled, videoEnabled, extraParams, useTls, useProxy, proxyHost);
		}
	}

	/**
	 * Queued like the other lifecycle calls, so an earlier start or stop still waiting on the
	 * thread runs before it.
	 */
	public synchronized void startOffline() {
		if (threaded) {
			if (handler == null) {
				return;
			}
			Message message = handler.obtainMessage();
			message.what = Type.startOffline.ordinal();
			handler.sendMessage(message);
		} else {
			nativeStartOffline();
		}
	}

	private native boolean nativeStartOffline();

	/**
	 * Unlike destroy, this leaves the thread and handler in place, so later lifecycle calls are
	 * still queued.
	 */
	public synchronized void stop() {
		if (threaded) {
			if (handler == null) {
				return;
			}
			Message message = handler.obtainMessage();
			message.what = Type.stop.ordinal();
			handler.sendMessage(message);
		} else {
			nativeStop();
		}
	}

	public native int nativeStop();

	/**
	 * Queues nativeTerminate but, unlike destroy, keeps the handler thread alive and leaves
	 * messages queued ahead of it in place.
	 */
	public synchronized void terminate() {
		if (threaded) {
			if (handler == null) {
				return;
			}
			Message message = handler.obtainMessage();
			message.what = Type.terminate.ordinal();
			handler.sendMessage(message);
		} else {
			nativeTerminate();
		}
	}

	public native void nativeTerminate();

	/**
	 * Carries no data; the handler thread calls nativeNotifyNetworkChanged when it reaches the
	 * message.
	 */
	public synchronized void notifyNetworkChanged() {
		if (threaded) {
			if (handler == null) {
				return;
			}
			Message message = handler.obtainMessage();
			message.what = Type.notifyNetworkChanged.ordinal();
			handler.sendMessage(message);
		} else {
			nativeNotifyNetworkChanged();
		}
	}

	public native void nativeNotifyNetworkChanged();

	/**
	 * From here on, every method is a native call made straight on the caller's thread in either
	 * mode. These calls are therefore not ordered against messages still waiting on the handler
	 * thread.
	 */
	public native void setPacketMcast(byte[] data, int dataLen, boolean withPingAck);

	public native void onAudioCaptured(byte[] data, int numSamples, int numChannels, int bytesPerLocalAudioSample, int samplesPerSec);

	public native void onVideoTxCaptured(byte[] data, int dataLength, int width, int height, int frontCamera, int format, int rotation);

	public native byte[] rotateVideo(byte[] yuvData, int width, int height, int format, int quadrantAngle);

	public native void onVideoTxCapturedH264(byte[] data, int frameLen, boolean isIFrame, boolean discardPrevFrames);

	public native void onVideoTxCapturedH265(byte[] data, int frameLen, boolean isIFrame);

	public native void notifyClosedCaptionCtcp(String message);

	public native int setVideoDisplay(Object surface);

	public native void setJitterAuto();

	public native void stopTx();

	public native void startTx();

	public native boolean isRunningTx();

	public native boolean stopAudioEngine();

	public native boolean pauseAudioEngine();

	public native boolean resumeAudioEngine();

	public native boolean startAudioEngine(int samplesPerSec, int sampleSize, int bufferSec, int filterBufSec,
		int bufferBlockMs, boolean acousticEchoCancellation);

	public native boolean isAudioEngineInitialized();

	public native boolean setAudioEnginePlaybackVolume(float volume);

	public native boolean unmuteAudioEngine();

	public native boolean muteAudioEngine();

	public native boolean sendPublicMessage(byte[] message, boolean isRealtimeMsg);

	public native boolean sendPrivateMessage(byte[] message, String strRole, boolean isRealtimeMsg);

	public native boolean requestRxQuality(int rxQuality);

	public native void setBluetoothModeOn(boolean enable);

	public native void setAudioFormat(int sampleRate, int chNum);

	public native void setMaskVoicePreset(int preset);

	public native void setRealtimeMode(boolean device);

	public native void setRealtimeModeAuto();

	public native boolean requestSetAudioRx(boolean rxA);

	public native boolean requestSetVideoRx(boolean rxV);

	public native boolean requestSelectMediaIdRx(int mediaId);

	public native boolean requestSelectMediaIdRxAll();

	public native boolean requestSelectMediaIdRxSet(int[] mediaIdsL, boolean audio, boolean video);

	public native boolean requestCloudstream(String cloudstreamName, String userName, String password, String outputFileName, String localUrlServer, String extraParams);

	/**
	 * Takes the engine id as an argument instead of reading engineId, so the caller supplies it,
	 * for example from getId.
	 */
	public native boolean setVolume(double volumeFactor, long engineId);

	public native void setMicGain(double micGain);

	public native boolean requestUserList(String channelName);

	public native boolean requestChannelList(String channelName);

	public native boolean requestChannelModes();

	public native boolean requestUserModes(String userId);

	public native boolean requestCheckOnlineUsers(String[] arrayOfUserIds);

	public native boolean requestSetUserMode(String userId);

	public native boolean requestSetChannelMode(String userId, String context, String modes);

	public native boolean requestSetChannelTopic(String channelName, String topicName);

	public native boolean requestKick(String channelName, String userId);

	public native boolean requestTransmissionWithTarget(String targetUser, boolean audio, boolean video);

	public native boolean requestMediaState();

	public native boolean requestChannelBanList(String channelName);

	public native boolean requestChannelGetChatMuteUsers(String channelName);

	public native boolean requestChannelSetChatMuteUsers(String channelName, String targetUserId, boolean unblind);

	public native boolean requestChannelInfo(String channelName);

	public native boolean requestMediaMute(int mediaId, boolean mute);

	public native boolean requestEnterChannel(String channelName, String strPassword, String displayName, boolean audio, boolean video);

	public native boolean requestLeaveChannel();

	public native boolean requestCloseChannel(String channelName, String strPassword);

	public native boolean requestAddImUser(String userId);

	public native boolean requestDelImUser(String userId);

	public native boolean requestFileTransferPkts(int fileId, int numPkt, int filterRoles);

	public native boolean requestFileTransferRcv(boolean enable);

	public native boolean requestOmnibotSetup(String strChannel, String strUser, String strBotTxt, String strProvider, String strSubProvider, String strModel, String strAdvancedOptions, String strInkJsonConfigure, String strPrompt, String strExtra);

	public native boolean requestOmnibotSay(String strChannel, String strUser, String strBotName, String strInk);

	public native boolean requestOmnibotSwitchSpeaker(String strChannel, String strUser, String strSetup, String strSwitchConfigure, String strPrompt);

	public native boolean requestOmnibotClearChatContext(String strChannel, String strUser, String strBotName);

	public native boolean requestOmnibotSwitchLanguage(String strChannel, String strUser, String strLang, String strBotName);

	public native boolean requestOmnibotVoiceOutputInterrupt(String strChannel, String strUser, String strBotName);

	public native boolean requestOmnibotVoiceInputPause(String strChannel, String strUser, String strBotName);

	public native boolean requestOmnibotVoiceInputResume(String strChannel, String strUser, String strBotName);

	public native boolean requestOmnibotQuestion(String strChannel, String strUser, String strBotName, String strQuestion);

	public native boolean requestOmnibotShutdown(String strChannel, String strUser, String strBotName);

	public native boolean profileExist(int profile);

	public native boolean selectProfile(int profile);

	public native int selectedProfile();

	public native int currentProfile();

	public native void configVideoProfile(int maxProfile, int profile, int minProfile, int multiProfile);

	public native void setAutoProfileReduction(boolean enabled, double percentReduction);

	public native int profileVideoWidth(int profile);

	public native int profileVideoHeight(int profile);

	public native int profileVideoFps(int profile);

	public native int profileBitrate(int profile);

	public native void configAudioTx(int txAudioBps);

	public native void configVideoTx(int txVideoWidth, int txVideoHeight, int txVideoMax, int txVideoBps);

	public native void setExternalDecoderH264(boolean isExternalDevice);

	public native void setExternalDecoderH265(boolean isExternalDevice);

	public native void setExternalDecoderVP9(boolean isExternalDevice);

	public native int getMaxPktSize();

	public native void setMaxPktSize(int max);

	public native void setVideoCodecVP8(boolean threadSafe);

	public native void setVideoCodecH264(boolean threadSafe);

	public native void setVideoCodecVP9(boolean threadSafe);

	public native int setLogLevel(int logLevel);

	public native String stats();
}
