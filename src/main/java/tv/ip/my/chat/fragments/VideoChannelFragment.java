/*
 * Shows a channel's video streams in one frame container: the participants' streams, a local
 * camera stream and a player stream. showUsers turns the contact list into three views per media
 * id: a background, a VideoTextureView and a name label. These are kept in synchronized TreeMaps
 * keyed by that id. registerStream records which view each id draws into, and showVideo then draws
 * raw BGRA frames or queues encoded ones for decoding. Layout runs through scheduleLayoutUpdate,
 * and layoutPip and movePip place and snap a focused picture-in-picture stream. Camera and player
 * fragment transactions need a resumed fragment, so pending flags defer them until onResume.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.MyMainView;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.OmnibotConfig;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.model.Contact;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.DecoderThread;
import tv.ip.my.util.OverlayLayout;
import tv.ip.my.util.ParticipantView;
import tv.ip.my.ytPlayer.JsCommand;
import tv.ip.my.ytPlayer.PlayerHost;
import tv.ip.my.ytPlayer.YtPlayerFragment;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * The fragment adds itself to BaseActivity.actionList in onAttach, and the activity reaches it
 * through the MyMainView callbacks. attachYoutubePlayer stores it as the player fragment's
 * hostListener, which is how PlayerHost calls come back in.
 */
public class VideoChannelFragment extends androidx.fragment.app.Fragment implements MyMainView, Refreshable, View.OnClickListener, PlayerHost {
    public static final int DEFAULT_STATE = 0;
    public DisplayMetrics displayMetrics;
    public Contact cameraUser;
    public Contact youtubeUser;
    /**
     * Posted on threadHandler with a controlsTimeoutMs delay from showVideo. Every frame first
     * removes it, so it runs only once a full 7000 ms passes with no frames.
     */
    public GridLayoutRunnable controlUpdateTask;
    /**
     * Bound to the looper of the thread that runs onCreate. mainHandler is always bound to the
     * main looper.
     */
    public Handler threadHandler;
    /**
     * The single layout pass. scheduleLayoutUpdate removes and reposts it on mainHandler, so
     * layout always runs on the UI thread, whichever thread asked for it.
     */
    public GridLayoutRunnable layoutTask;
    public Handler mainHandler;
    public ChatController controller;
    public FrameLayout videoContainer;
    public RelativeLayout avatarContainer;
    public AppImageView avatarView;
    /**
     * Added to the container's ViewTreeObserver in onCreateView and removed again in
     * onDestroyView, while that observer is still alive.
     */
    public GlobalLayoutListener layoutListener;
    /**
     * screenWidth and screenHeight are read by layoutPip, movePip, animatePipShift and
     * resizeAvatar for all pip and avatar geometry.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * The camera and player stream views are built once in onCreate and reused. showUsers only
     * detaches them when their id leaves the grid, and onDestroyView is where they get destroyed.
     */
    public VideoTextureView cameraStream = null;
    public VideoTextureView youtubeStream = null;
    /**
     * Fixed negative keys keep the local camera (-1) and the player (-2) apart from the media ids
     * of remote streams. In a TreeMap walk the order is -2, then -1, then the ids of the remote
     * streams.
     */
    public final Long cameraId = -1L;
    public final Long youtubeId = -2L;
    public MediaFragment cameraFragment = null;
    public YtPlayerFragment ytPlayerFragment = null;
    /**
     * While set, onStreamTap and toggleHideOthers ignore taps.
     */
    public boolean busy = false;
    public boolean ytPlayerDisabled = false;
    /**
     * The TreeMap sits behind Collections.synchronizedMap. Loops over it always copy the key set
     * into a new TreeSet first, so entries can be removed during the walk without breaking the
     * iterator.
     */
    public final Map streamViews = Collections.synchronizedMap(new TreeMap<Long, View>());
    public final Map nameLabels = Collections.synchronizedMap(new TreeMap<Long, View>());
    public final Map backgroundViews = Collections.synchronizedMap(new TreeMap<Long, View>());
    /**
     * The render targets that registerStream fills and showVideo reads. Buckets whose id has no
     * entry here are dropped, and clearing the map in onDestroyView stops all drawing.
     */
    public final Map pendingBuckets = Collections.synchronizedMap(new TreeMap<Long, FragmentMarker>());
    /**
     * Holds the last speaking flag for ids whose view was missing when setSpeaking ran.
     * registerStream reads it back for that id, and a successful apply removes the entry.
     */
    public final Map speakingStates = Collections.synchronizedMap(new TreeMap<Long, Boolean>());
    public boolean pipEnabled = false;
    public boolean othersHidden = false;
    /**
     * pinnedId is set only by setOthersHidden, and only to an id that is in streamViews at that
     * moment.
     */
    public Long pinnedId = null;
    /**
     * focusedId is set by layoutPip. It names the stream that the pip animations, movePip and
     * updateStreamStates treat as the floating one.
     */
    public Long focusedId = null;
    /**
     * These four values are layoutPip's cached pip result. They are reused when the focused id has
     * no view, and they serve as the anchor that animatePipToCorner and animatePipShift return to.
     */
    public int pipTopMargin = 0;
    public int pipLeftMargin = 0;
    public int pipWidth = 0;
    public int pipHeight = 0;
    /**
     * movePip writes 1 to 4 here. layoutPip reads it through IntEnum.ordinal to choose its margin
     * case.
     */
    public int pipCorner = 4;
    /**
     * A snapshot of the users list from the last showUsers run, taken before that list is cleared.
     */
    public final ArrayList currentUsers = new ArrayList();
    /**
     * pendingCameraAttach is set together with pendingCameraRemoval by removeCameraFragment when
     * the fragment is not resumed. onResume then removes the stored fragment and clears both.
     */
    public boolean pendingCameraAttach = false;
    private MediaFragment pendingCameraRemoval = null;
    public boolean pendingCameraAdd = false;
    public boolean pendingYoutubeAdd = false;
    public boolean pendingYoutubeRemove = false;
    /**
     * Set to true by showControls. showVideo checks it on each frame to decide whether to run the
     * variant-3 GridLayoutRunnable on the UI thread.
     */
    public boolean controlsVisible = false;
    public final int controlsTimeoutMs;
    public boolean isWideScreen;
    public boolean skipSpeakerTap;
    /**
     * showUsers posts this task on hideHandler after 1500 ms, or at once when the player exists.
     * showControls cancels it.
     */
    public final ActionRunnable hideControlsTask;
    /**
     * Uses the looper of the thread that constructs the fragment, so construction needs a thread
     * that has a Looper.
     */
    public final Handler hideHandler;

    public VideoChannelFragment() {
        controlsTimeoutMs = 7000;
        isWideScreen = false;
        skipSpeakerTap = false;
        hideControlsTask = new ActionRunnable(3, this);
        hideHandler = new Handler(Looper.myLooper());
    }

    /**
     * The view gets a fresh FrameLayout.LayoutParams with the given size, margins and gravity. A
     * null view is ignored, and any exception from setLayoutParams is printed and swallowed.
     * layoutPip uses it to keep the background exactly under the pip stream.
     */
    public static void applyBackgroundLayout(OverlayLayout overlayLayout, int width, int height, int left, int top, int gravity) {
        if (overlayLayout == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = gravity;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        try {
            overlayLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same placement as applyBackgroundLayout, applied to the name label, so the label covers
     * the same rectangle as its stream.
     */
    public static void applyOverlayLayout(ParticipantView participantView, int width, int height, int left, int top, int gravity) {
        if (participantView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = gravity;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        try {
            participantView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the change to the UI thread as VisibilityRunnable mode 0. hideSpeakingIndicator uses
     * mode 1. requireActivity throws IllegalStateException once the fragment is detached.
     */
    @Override
    public final void showSpeakingIndicator(Long id) {
        requireActivity().runOnUiThread(new VisibilityRunnable(this, id, 0));
    }

    /**
     * The layout listener is unregistered first. Then every stream is torn down and the maps are
     * cleared, so buckets that arrive later find no target in showVideo.
     */
    @Override
    public final void onDestroyView() {
        ViewTreeObserver observer = videoContainer.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        // A snapshot of the keys. The maps are only cleared after the walk ends.
        Iterator it = new TreeSet(streamViews.keySet()).iterator();
        while (true) {
            boolean zHasNext = it.hasNext();
            Map map = backgroundViews;
            Map map2 = nameLabels;
            if (!zHasNext) {
                // removeAllViews also drops any child that none of the maps track.
                videoContainer.removeAllViews();
                pendingBuckets.clear();
                streamViews.clear();
                map2.clear();
                map.clear();
                super.onDestroyView();
                return;
            }
            Long l = (Long) it.next();
            VideoTextureView videoTextureView = (VideoTextureView) streamViews.get(l);
            if (videoTextureView != null) {
                // Unlike showUsers, this destroys the camera and player stream views too, since
                // the view hierarchy is going away.
                videoTextureView.destroy();
                videoContainer.removeView(videoTextureView);
            }
            ParticipantView participantView = (ParticipantView) map2.get(l);
            if (participantView != null) {
                videoContainer.removeView(participantView);
            }
            OverlayLayout overlayLayout = (OverlayLayout) map.get(l);
            if (overlayLayout != null) {
                videoContainer.removeView(overlayLayout);
            }
        }
    }

    @Override
    public final void stopCameraCall() {
        // The call is stopped first. Then, if a camera fragment still exists and is sharing, the
        // camera stream is told that the room is hidden.
        MediaFragment mediaFragment = cameraFragment;
        if (mediaFragment != null) {
            mediaFragment.stopCall();
            MediaFragment mediaFragment2 = cameraFragment;
            if (mediaFragment2 == null || !mediaFragment2.isSharing()) {
                return;
            }
            cameraStream.notifyRoomHidden();
        }
    }

    /**
     * Returns false when the player is disabled or the transaction throws. createYoutubePlayer
     * then sets pendingYoutubeAdd, and onResume retries. FragmentTransaction.commit is
     * asynchronous, so the context and host are set on the fragment object itself before
     * loadPlayerHtml runs.
     */
    public final boolean attachYoutubePlayer() {
        if (ytPlayerDisabled) {
            return false;
        }
        try {
            androidx.fragment.app.FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
            // Dereferencing the manager makes a null manager throw inside the try, which turns it
            // into a false return.
            supportFragmentManager.getClass();
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.yt_content_frame, ytPlayerFragment);
            transaction.commit();
            Context context = getContext();
            ytPlayerFragment.contextRef = new WeakReference<>(context);
            ytPlayerFragment.hostListener = this;
            ytPlayerFragment.loadPlayerHtml();
            scheduleLayoutUpdate();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void relayoutIfFocused(Long id) {
        if (pipEnabled) {
            Long focused = focusedId;
            if (focused == null || !focused.equals(id)) {
                return;
            }
            scheduleLayoutUpdate();
        }
    }

    @Override
    public final void startCameraCall() {
        MediaFragment mediaFragment = cameraFragment;
        if (mediaFragment != null) {
            mediaFragment.startCall();
            cameraStream.notifyRoomShown();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof BaseActivity) {
            ArrayList<MyMainView> arrayList = ((BaseActivity) getActivity()).actionList;
            if (arrayList.contains(this)) {
                return;
            }
            arrayList.add(this);
        }
    }

    @Override
    public final void onClick(View view) {
        if (getActivity() instanceof MyActivityController) {
            ((MyActivityController) getActivity()).reloadContent();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.controller = ChatController.instance;
        // Makes this fragment the player controller's host view.
        this.controller.ytPlayer.hostView = this;
        this.layoutListener = new GlobalLayoutListener(this);
        this.cameraUser = new Contact("#camera#");
        this.cameraUser.isSelected = true;
        // intValue of -1L is -1. showUsers reads createdAt back as a Long, so the camera contact's
        // key equals cameraId exactly.
        this.cameraUser.createdAt = this.cameraId.intValue();
        ChatController controller = this.controller;
        // The camera stream carries the account name as its label. The player stream below is
        // built with a null label.
        this.cameraStream = new VideoTextureView(this, getActivity(), this.cameraId, controller.getOwnNick(), this.controller.getAccountName(), false, false);
        this.youtubeUser = new Contact("#youtube#");
        this.youtubeUser.isSelected = true;
        this.youtubeUser.createdAt = this.youtubeId.intValue();
        this.youtubeStream = new VideoTextureView(this, getActivity(), this.youtubeId, this.controller.getOwnNick(), null, false, false);
        this.threadHandler = new Handler(Looper.myLooper());
        this.controlUpdateTask = new GridLayoutRunnable(this, 0);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.layoutTask = new GridLayoutRunnable(this, 1);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (getActivity() instanceof BaseActivity) {
            ArrayList<MyMainView> arrayList = ((BaseActivity) getActivity()).actionList;
            if (arrayList.contains(this)) {
                arrayList.remove(this);
            }
        }
    }

    @Override
    public final void addCameraFragment() {
        // The camera implementation follows camera2Enabled. When isResumed() is false, the add is
        // deferred through pendingCameraAdd.
        this.cameraFragment = this.controller.settings.camera2Enabled ? new Camera2VideoFragment() : new VideoCameraFragment();
        // Links the new camera fragment back to this fragment.
        this.cameraFragment.controller = this;
        this.cameraFragment.addParticipant(this.cameraStream);
        try {
            if (isResumed()) {
                androidx.fragment.app.FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                supportFragmentManager.getClass();
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.cameraview, this.cameraFragment);
                transaction.commit();
            } else {
                pendingCameraAdd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates video_background_view into a new OverlayLayout, which serves as the root.
     */
    public final OverlayLayout createBackgroundView() {
        OverlayLayout overlayLayout = new OverlayLayout(getContext());
        View.inflate(overlayLayout.getContext(), R.layout.video_background_view, overlayLayout);
        return overlayLayout;
    }

    /**
     * For the "#camera#" pseudo contact, the nick becomes the own nick and the label becomes the
     * account name. When the account name is empty or equals the own nick, the label falls back to
     * the own nick after stripThirdPartSuffix. The avatar then takes one of three paths: a fixed
     * drawable for the buildClientNick nick, initials drawn at size 240 in read-only mode, or
     * otherwise a thumbnail URL built from the lowercased nick after stripBSuffix.
     */
    public final ParticipantView createOverlayView(String str, String str2) {
        if (str.equalsIgnoreCase("#camera#")) {
            ChatController chatController = this.controller;
            str2 = chatController.getAccountName();
            if (str2.isEmpty() || str2.equalsIgnoreCase(chatController.getOwnNick())) {
                str2 = SettingsStore.stripThirdPartSuffix(chatController.application, chatController.getOwnNick());
            }
            str = this.controller.getOwnNick();
        }
        ParticipantView participantView = new ParticipantView(getContext());
        participantView.nick = null;
        View.inflate(participantView.getContext(), R.layout.video_overlay_view, participantView);
        // The label's child views are looked up after the inflate, since they exist only once
        // video_overlay_view has been inflated into it.
        participantView.label = (TextView) participantView.findViewById(R.id.txt_label);
        participantView.avatarView = (AppImageView) participantView.findViewById(R.id.avatar);
        participantView.speakingIndicator = participantView.findViewById(R.id.avatar_view);
        participantView.iconView = (AppCompatImageView) participantView.findViewById(R.id.djinni_speaker);
        participantView.background = participantView.findViewById(R.id.border);
        participantView.nick = str;
        participantView.setLabel(str2);
        participantView.nick = str;
        ChatController.instance.omnibotConfig.getClass();
        if (OmnibotConfig.buildClientNick().equalsIgnoreCase(str)) {
            AppImageView appImageView = participantView.avatarView;
            Resources resources = participantView.getResources();
            Object threadLocal = androidx.core.content.res.ResourcesCompat.class;
            appImageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.img_avatar_djinni, null));
        } else if (ChatController.instance.settings.isReadOnly()) {
            participantView.avatarView.drawInitials(str, 240, str2);
        } else {
            participantView.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(ChatController.stripBSuffix(str).toLowerCase())));
        }
        this.controller.omnibotConfig.getClass();
        // Only the channel nick shows the speaker icon.
        if (OmnibotConfig.getChannelNick().equalsIgnoreCase(str)) {
            participantView.iconView.setVisibility(View.VISIBLE);
        } else {
            participantView.iconView.setVisibility(View.GONE);
        }
        return participantView;
    }

    /**
     * A fresh YtPlayerFragment replaces any previous one before the attach is tried.
     */
    public final void createYoutubePlayer() {
        this.ytPlayerFragment = new YtPlayerFragment();
        if (isResumed()) {
            if (attachYoutubePlayer()) {
                return;
            }
        }
        // Without isResumed(), or if attaching fails, the new player is attached later from the pending
        // flag.
        this.pendingYoutubeAdd = true;
    }

    /**
     * Clears the field even when no fragment was set, so showUsers stops adding the player
     * contact. If the transaction throws, the field is left as it was and false is returned, which
     * lets tryRemoveYoutube defer the removal.
     */
    public final boolean removeYoutubePlayer() {
        try {
            if (ytPlayerFragment != null) {
                androidx.fragment.app.FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                supportFragmentManager.getClass();
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(ytPlayerFragment);
                transaction.commit();
            }
            ytPlayerFragment = null;
            scheduleLayoutUpdate();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void hideSpeakingIndicator(Long id) {
        requireActivity().runOnUiThread(new VisibilityRunnable(this, id, 1));
    }

    @Override
    public final void refresh() {
        ChatController chatController = controller;
        if (chatController.channelModes.checked && chatController.findActiveChannel() != null) {
            scheduleLayoutUpdate();
        }
    }

    /** The host became active again: the streams are laid out anew, as refresh() does. */
    @Override
    public final void onActive() {
        refresh();
    }

    /** One stream reported a new video size: the grid is laid out again. */
    @Override
    public final void onVideoSizeChanged(Long id) {
        scheduleLayoutUpdate();
    }

    @Override
    public final void switchCamera() {
        MediaFragment mediaFragment = cameraFragment;
        if (mediaFragment != null) {
            mediaFragment.refreshView();
        }
    }

    @Override
    public final void toggleHideOthers(Long id) {
        try {
            if (!streamViews.containsKey(id)) {
                return;
            }
            if (!controller.isSpecialUser() && !busy && ((List) controller.emojiCompat.c).isEmpty() && !controller.ytPlayer.hasPlayableItem()) {
                // The toggle applies only to a regular user who is not busy, has no pinned nicks
                // and no active player. Tapping while others are shown hides them and pins id.
                boolean wasHidden = othersHidden;
                othersHidden = !wasHidden;
                setOthersHidden(id, wasHidden);
                if (getActivity() instanceof BaseVideoActivity) {
                    BaseVideoActivity baseVideoActivity = (BaseVideoActivity) getActivity();
                    Long pinned;
                    long jLongValue;
                    if (othersHidden && (pinned = pinnedId) != null) {
                        jLongValue = pinned;
                    } else {
                        jLongValue = 0L;
                    }
                    // The pinned id is cast down to int before it is passed on.
                    baseVideoActivity.setCurrentTime((int) jLongValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStreamTap(Long id) {
        try {
            MyActivityController myActivityController;
            if (controller.isSpecialUser()) {
                if (skipSpeakerTap) {
                    return;
                }
                if (id.equals(focusedId) && streamViews.size() == 2) {
                    setOthersHidden(id, othersHidden);
                    return;
                }
                if (!(getActivity() instanceof MyActivityController)) {
                    return;
                }
                myActivityController = (MyActivityController) getActivity();
            } else {
                if (busy || !(getActivity() instanceof MyActivityController) || ((MyActivityController) getActivity()).isReady()) {
                    return;
                }
                myActivityController = (MyActivityController) getActivity();
            }
            myActivityController.reloadContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pendingCameraAdd) {
            try {
                androidx.fragment.app.FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                supportFragmentManager.getClass();
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.cameraview, cameraFragment);
                transaction.commit();
                pendingCameraAdd = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pendingCameraAttach) {
            try {
                MediaFragment mediaFragment = pendingCameraRemoval;
                if (mediaFragment != null) {
                    androidx.fragment.app.FragmentManager supportFragmentManager2 = requireActivity().getSupportFragmentManager();
                    supportFragmentManager2.getClass();
                    androidx.fragment.app.FragmentTransaction transaction2 = supportFragmentManager2.beginTransaction();
                    transaction2.remove(mediaFragment);
                    transaction2.commit();
                }
                pendingCameraRemoval = null;
                pendingCameraAttach = false;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (pendingYoutubeAdd && attachYoutubePlayer()) {
            pendingYoutubeAdd = false;
        }
        if (pendingYoutubeRemove && removeYoutubePlayer()) {
            pendingYoutubeRemove = false;
        }
    }

    /**
     * Removing before posting merges many requests into one layout run. For example,
     * registerStream and onVideoSizeChanged in the same main-loop turn lead to a single
     * layoutTask.
     */
    public final void scheduleLayoutUpdate() {
        mainHandler.removeCallbacks(layoutTask);
        mainHandler.post(layoutTask);
    }

    @Override
    public final void setSpeaking(Long mediaId, boolean speaking) {
        Object clientContact;
        this.controller.omnibotConfig.getClass();
        List channelMediaUsers = ChatController.instance.mediaUsers;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(channelMediaUsers, "getInstance().channelMediaUsers");
        // toList iterates over a copy of the shared mediaUsers list, not the list itself.
        Iterator it = ((Iterable) kotlin.collections.CollectionsKt.toList((Iterable) channelMediaUsers)).iterator();
        while (true) {
            clientContact = null;
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (kotlin.jvm.internal.Intrinsics.areEqual(((Contact) next).id, OmnibotConfig.buildClientNick())) {
                clientContact = next;
                break;
            }
        }
        Contact contact = (Contact) clientContact;
        long clientStreamId = contact != null ? contact.createdAt : 0L;
        if (clientStreamId != 0 && clientStreamId == mediaId.longValue()) {
            try {
                VideoTextureView videoTextureView = (VideoTextureView) streamViews.get(mediaId);
                // A missing view makes requireNonNull throw. The catch below treats that as "not
                // created yet".
                Objects.requireNonNull(videoTextureView);
                videoTextureView.playAsset(speaking ? "djinni_speaking.mp4" : "djinni_idle.mp4");
                this.speakingStates.remove(mediaId);
            } catch (Exception unused) {
                // If the view does not exist yet, the state is kept in speakingStates and replayed
                // by registerStream.
                this.speakingStates.put(mediaId, Boolean.valueOf(speaking));
            }
        }
        Contact contactFindChannel = this.controller.findChannel(this.controller.getOwnNick());
        if (contactFindChannel != null && contactFindChannel.createdAt == mediaId.longValue()) {
            mediaId = this.cameraId;
        }
        try {
            ParticipantView participantView = (ParticipantView) nameLabels.get(mediaId);
            Objects.requireNonNull(participantView);
            participantView.setSpeaking(speaking);
            this.speakingStates.remove(mediaId);
        } catch (Exception unused2) {
            this.speakingStates.put(mediaId, Boolean.valueOf(speaking));
        }
    }

    @Override
    public final void animatePipShift(int durationMs) {
        if (this.pipEnabled) {
            Long focused = this.focusedId;
            if (focused == null) {
                return;
            }
            View view = (View) this.streamViews.get(focused);
            if (view == null) {
                return;
            }
            View view2 = (View) this.nameLabels.get(this.focusedId);
            int topMargin = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
            MarginAnimation marginAnimation = new MarginAnimation(topMargin, (int) ((topMargin < this.screenHeight / 2 ? 56 : -72) * this.displayMetrics.density + this.pipTopMargin), view, view2, 0);
            marginAnimation.setDuration(durationMs);
            view.startAnimation(marginAnimation);
        }
    }

    @Override
    public final void animatePipToCorner() {
        if (this.pipEnabled) {
            Long l = this.focusedId;
            if (l != null) {
                View view = (View) this.streamViews.get(l);
                if (view == null) {
                    return;
                }
                View view2 = (View) this.nameLabels.get(this.focusedId);
                int topMargin = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
                int i = this.pipTopMargin;
                MarginAnimation marginAnimation = new MarginAnimation(topMargin, i, view, view2, 1);
                marginAnimation.setDuration(250L);
                marginAnimation.setAnimationListener(new androidx.swiperefreshlayout.widget.MarginAnimationListener(2, this));
                view.startAnimation(marginAnimation);
            }
        }
    }

    /**
     * Example: streams -1, 3 and 9, with pinId 3 and wasHidden false. All three views go GONE,
     * then stream 3 with its label and background is made VISIBLE again. After that, layout,
     * updateStreamStates and the variant-2 UI runnable follow. Hiding with a single stream returns
     * before anything changes.
     */
    public final void setOthersHidden(Long pinId, boolean wasHidden) {
        // wasHidden is the hidden state before the toggle, so othersHidden ends up as its negation.
        // Callers pass the old value.
        othersHidden = !wasHidden;
        pinnedId = null;
        Map map = streamViews;
        // pinnedId is set only when pinId names a known stream. Otherwise it stays null.
        if (pinId != null && map.containsKey(pinId)) {
            pinnedId = pinId;
        }
        if (othersHidden && map.size() == 1) {
            return;
        }
        Iterator it = new TreeSet(map.keySet()).iterator();
        while (true) {
            boolean zHasNext = it.hasNext();
            Map map2 = backgroundViews;
            Map map3 = nameLabels;
            if (!zHasNext) {
                break;
            }
            Long streamId = (Long) it.next();
            VideoTextureView videoTextureView = (VideoTextureView) map.get(streamId);
            // This requireNonNull sits outside a try. A null entry aborts the whole method, and
            // the caller's catch handles it.
            Objects.requireNonNull(videoTextureView);
            // Every stream, label and background follows othersHidden
            // first, and only then is the pinned one forced back to visible.
            videoTextureView.setVisibility(othersHidden ? View.GONE : View.VISIBLE);
            // The player's web view sits outside the stream maps, so it is switched together with
            // the -2 stream.
            if (ytPlayerFragment != null && streamId.equals(youtubeId)) {
                YtPlayerFragment ytPlayerFragment = this.ytPlayerFragment;
                int i = othersHidden ? View.GONE : View.VISIBLE;
                View view = ytPlayerFragment.rootView;
                if (view != null) {
                    view.setVisibility(i);
                }
            }
            try {
                ParticipantView participantView = (ParticipantView) map3.get(streamId);
                Objects.requireNonNull(participantView);
                participantView.setVisibility(othersHidden ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                OverlayLayout overlayLayout = (OverlayLayout) map2.get(streamId);
                Objects.requireNonNull(overlayLayout);
                overlayLayout.setVisibility(othersHidden ? View.GONE : View.VISIBLE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (pinId != null && map.containsKey(pinId)) {
            VideoTextureView videoTextureView2 = (VideoTextureView) map.get(pinId);
            Objects.requireNonNull(videoTextureView2);
            videoTextureView2.setVisibility(View.VISIBLE);
            if (ytPlayerFragment != null && pinId.equals(youtubeId)) {
                View view2 = this.ytPlayerFragment.rootView;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                }
            }
            try {
                ParticipantView participantView2 = (ParticipantView) nameLabels.get(pinId);
                Objects.requireNonNull(participantView2);
                participantView2.setVisibility(View.VISIBLE);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            try {
                OverlayLayout overlayLayout2 = (OverlayLayout) backgroundViews.get(pinId);
                Objects.requireNonNull(overlayLayout2);
                overlayLayout2.setVisibility(View.VISIBLE);
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        scheduleLayoutUpdate();
        updateStreamStates();
        try {
            requireActivity().runOnUiThread(new GridLayoutRunnable(this, 2));
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    @Override
    public final void removeCameraFragment() {
        try {
            if (isResumed()) {
                if (cameraFragment != null) {
                    androidx.fragment.app.FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                    supportFragmentManager.getClass();
                    androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.remove(cameraFragment);
                    transaction.commit();
                }
            } else {
                pendingCameraRemoval = cameraFragment;
                pendingCameraAttach = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraFragment = null;
    }

    @Override
    public final void updateSpeakerIcons() {
        this.controller.omnibotConfig.getClass();
        String channelNick = OmnibotConfig.getChannelNick();
        for (ParticipantView participantView : (Collection<ParticipantView>) nameLabels.values()) {
            if (channelNick.equalsIgnoreCase(participantView.getNick())) {
                participantView.iconView.setVisibility(View.VISIBLE);
            } else {
                participantView.iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void setCameraProfile(MyHeartTransmissor.Profile profile) {
        MediaFragment mediaFragment = cameraFragment;
        if (mediaFragment != null) {
            mediaFragment.showProfile(profile);
        }
    }

    @Override
    public final void registerStream(FragmentMarker fragmentMarker, Long mediaId) {
        if (mediaId.longValue() != 0) {
            pendingBuckets.put(mediaId, fragmentMarker);
        }
        if (mediaId.equals(cameraId)) {
            MediaFragment mediaFragment = cameraFragment;
            if (mediaFragment != null) {
                mediaFragment.updateControls();
            }
        }
        scheduleLayoutUpdate();
        boolean speaking = false;
        try {
            Boolean state = (Boolean) speakingStates.get(mediaId);
            Objects.requireNonNull(state);
            speaking = state.booleanValue();
        } catch (Exception e) {
            // no speaking state is pending for this stream
        }
        setSpeaking(mediaId, speaking);
    }

    @Override
    public final void showVideo(VideoBucket bucket) {
        Long l = bucket.getMediaId();
        // Buckets are delivered only to targets registered in registerStream. Buckets for any
        // other media id are ignored.
        FragmentMarker fragmentMarker = (FragmentMarker) pendingBuckets.get(l);
        if (fragmentMarker != null) {
            VideoTextureView videoTextureView = (VideoTextureView) fragmentMarker;
            // frameType is latched from the first bucket. A later bucket of another type does not
            // draw. It clears surfaceReady and decoderRunning and hands the stream's details back
            // to its listener so the stream can be rebuilt.
            if (videoTextureView.invertType != VideoBucket.Type.UNKNOWN && bucket.getType() != videoTextureView.invertType) {
                // the stream switched its format, so it gets set up again
                videoTextureView.surfaceReady = false;
                videoTextureView.decoderRunning = false;
                MyMainView listener = videoTextureView.listener;
                if (listener != null) {
                    listener.rebuildStream(videoTextureView.roomKey, videoTextureView.tag, videoTextureView.label, videoTextureView.muted, videoTextureView.lowLatency);
                }
            } else {
                videoTextureView.invertType = bucket.getType();
                if (bucket.getType() == VideoBucket.Type.BGRA) {
                    String nick = videoTextureView.tag;
                    Long mediaId = videoTextureView.roomKey;
                    try {
                        try {
                            // The bitmap is rebuilt when it is missing, when size, width or height
                            // change, or when the view's roomKey differs from the bucket's id. For
                            // example, a 640x360 bucket arriving after 1280x720 frames gets a new
                            // 640x360 ARGB_8888 bitmap, and the view sizes are updated.
                            if (videoTextureView.bitmap == null || videoTextureView.zoomIndex != bucket.getSize() || videoTextureView.playerWidth != bucket.getWidth()
                                    || videoTextureView.playerHeight != bucket.getHeight() || mediaId.longValue() != bucket.getMediaId()) {
                                videoTextureView.bitmap = null;
                                videoTextureView.zoomIndex = bucket.getSize();
                                videoTextureView.playerWidth = bucket.getWidth();
                                videoTextureView.playerHeight = bucket.getHeight();
                                videoTextureView.setVideoSize(videoTextureView.playerWidth, videoTextureView.playerHeight);
                                videoTextureView.updateViewSize(videoTextureView.viewWidth, videoTextureView.viewHeight);
                                videoTextureView.bitmap = Bitmap.createBitmap(videoTextureView.playerWidth, videoTextureView.playerHeight, Bitmap.Config.ARGB_8888);
                            }
                            try {
                                SurfaceTexture surfaceTexture = videoTextureView.surfaceTexture;
                                if (surfaceTexture == null) {
                                    throw new Exception("ST null on entry");
                                }
                                // The texture buffer is sized to the bitmap, so drawing at 0,0
                                // fills it one to one.
                                surfaceTexture.setDefaultBufferSize(videoTextureView.playerWidth, videoTextureView.playerHeight);
                                Surface surface = new Surface(surfaceTexture);
                                Canvas canvas;
                                try {
                                    // lockCanvas(null) locks the whole surface. A failure becomes
                                    // a null canvas, which releases the surface and throws, so the
                                    // frame is dropped by the catch below.
                                    canvas = surface.lockCanvas(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    canvas = null;
                                }
                                if (canvas == null) {
                                    surface.release();
                                    throw new Exception("canvas == null");
                                }
                                // raw frames are drawn straight onto the texture's surface
                                try {
                                    // copyPixelsFromBuffer needs at least width×height×4 bytes. A
                                    // 640x360 frame needs 921,600 bytes, and a shorter buffer
                                    // throws, which skips the draw.
                                    videoTextureView.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bucket.getBuffer()));
                                    canvas.drawBitmap(videoTextureView.bitmap, 0.0f, 0.0f, null);
                                } finally {
                                    // The finally block posts and releases the surface even when
                                    // copying or drawing throws, so the canvas is never left
                                    // locked.
                                    surface.unlockCanvasAndPost(canvas);
                                    surface.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // stats are reported at most once a second
                        long currentTimeMillis = System.currentTimeMillis();
                        // Example: frames at 0, 400 and 1000 ms after lastFpsTime. The third one
                        // reports stats, resets frameCount to 0 and moves lastFpsTime. The
                        // increment after it makes the count 1 again.
                        if (currentTimeMillis >= videoTextureView.lastFpsTime + 1000L) {
                            ChatController.instance.streamInfo.update(mediaId, "", nick);
                            videoTextureView.frameCount = 0;
                            videoTextureView.lastFpsTime = currentTimeMillis;
                        }
                        videoTextureView.frameCount++;
                    }
                } else if (bucket.getType() == VideoBucket.Type.VP9 || bucket.getType() == VideoBucket.Type.H264
                        || bucket.getType() == VideoBucket.Type.H265) {
                    try {
                        // Encoded frames go to the view's decoder queue. If queuing throws, the
                        // decoder thread's running flag and decoderRunning are cleared.
                        videoTextureView.queueFrame(bucket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DecoderThread decoder = videoTextureView.decoderThread;
                        if (decoder != null && decoder.running) {
                            decoder.running = false;
                        }
                        videoTextureView.decoderRunning = false;
                    }
                }
                // notifyRoomHidden is called on every frame for as long as showRoom is still set.
                if (videoTextureView.showRoom) {
                    videoTextureView.notifyRoomHidden();
                }
                // The timeout is re-armed on every frame. redrawTask (the avatar) therefore fires only after
                // timeoutMs with no frames, and never for screen shares.
                videoTextureView.handler.removeCallbacks(videoTextureView.redrawTask);
                if (!videoTextureView.muted) {
                    videoTextureView.handler.postDelayed(videoTextureView.redrawTask, videoTextureView.timeoutMs);
                }
                bucket.free();
            }
            // Reached for every registered bucket, including one that triggered a rebuild.
            threadHandler.removeCallbacks(controlUpdateTask);
            threadHandler.postDelayed(controlUpdateTask, controlsTimeoutMs);
            if (controlsVisible && getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new GridLayoutRunnable(this, 3));
            }
        }
    }

    public final void showControls() {
        // The pending hide is cancelled before the controls are shown, so a hide that is already
        // queued cannot undo this call.
        hideHandler.removeCallbacks(hideControlsTask);
        avatarContainer.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    /**
     * Wide screens get a banner as wide as the screen. Example: width 1080 gives height
     * 1080/3.2143 ≈ 335.999, which is cast to 335. Other screens get a square half the shorter
     * side, so 1080x1920 gives 540x540.
     */
    public final void resizeAvatar() {
        float height;
        float width;
        if (this.isWideScreen) {
            width = this.screenWidth;
            height = width / 3.2143f;
        } else {
            height = (this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth) / 2.0f;
            width = height;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.avatarView.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        this.avatarView.requestLayout();
    }

    /**
     * Example: screen 1080x1920, video 1280x720. pipSide is 540 and the ratio is about 1.778, so
     * the pip is 540x303, the margin is 27 and bottomMargin is 81. Case 3 gives top 1920-303-81 =
     * 1536 and left 1080-540-27 = 513. A portrait 720x1280 video gives 303x540.
     */
    public final void layoutPip(Long streamId) {
        Map map = nameLabels;
        Map map2 = backgroundViews;
        this.focusedId = streamId;
        Map map3 = streamViews;
        VideoTextureView videoTextureView = (VideoTextureView) map3.get(streamId);
        if (videoTextureView != null) {
            // If both video dimensions are unknown (zero or less), a 150x150 square is assumed. If
            // there is no view for streamId, the previous pip size and margins are reused.
            int videoWidth = videoTextureView.getVideoWidth();
            int videoHeight = videoTextureView.getVideoHeight();
            // Only the case where both sizes are unknown is replaced. A zero width with a positive
            // height gives a ratio of 0 and a pip width of 0.
            if (videoWidth <= 0 && videoHeight <= 0) {
                videoWidth = 150;
                videoHeight = 150;
            }
            int pipSide = this.screenWidth >= this.screenHeight ? this.screenHeight / 2 : this.screenWidth / 2;
            float aspectRatio = (float) videoWidth / videoHeight;
            if (videoWidth >= videoHeight) {
                this.pipWidth = pipSide;
                this.pipHeight = (int) (pipSide / aspectRatio);
            } else {
                this.pipHeight = pipSide;
                this.pipWidth = (int) (pipSide * aspectRatio);
            }
            int margin = Math.max(this.pipHeight, this.pipWidth) / 20;
            int bottomMargin = margin * 3;
            switch (androidx.compose.ui.node.IntEnum.ordinal(this.pipCorner)) {
                case 0:
                    this.pipTopMargin = margin;
                    this.pipLeftMargin = margin;
                    break;
                case 1:
                    this.pipTopMargin = margin;
                    this.pipLeftMargin = (this.screenWidth - this.pipWidth) - margin;
                    break;
                case 2:
                    this.pipTopMargin = (this.screenHeight - this.pipHeight) - bottomMargin;
                    this.pipLeftMargin = margin;
                    break;
                case 3:
                    this.pipTopMargin = (this.screenHeight - this.pipHeight) - bottomMargin;
                    this.pipLeftMargin = (this.screenWidth - this.pipWidth) - margin;
                    break;
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.pipWidth, this.pipHeight);
        // Both margins are measured from the top-left corner of the container.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = this.pipTopMargin;
        // This uses the same 56 dp down / 72 dp up shift as animatePipShift, and applies only to a
        // special user whose host is ready.
        if (getActivity() != null && ((MyActivityController) getActivity()).isReady() && this.controller.isSpecialUser()) {
            layoutParams.topMargin = (int) ((this.pipTopMargin < this.screenHeight / 2 ? 56 : -72) * this.displayMetrics.density + this.pipTopMargin);
        }
        layoutParams.leftMargin = this.pipLeftMargin;
        try {
            VideoTextureView videoTextureView3 = (VideoTextureView) map3.get(this.focusedId);
            Objects.requireNonNull(videoTextureView3);
            videoTextureView3.setLayoutParams(layoutParams);
            if (this.controller.emojiCompat.a) {
                VideoTextureView videoTextureView4 = (VideoTextureView) map3.get(this.focusedId);
                Objects.requireNonNull(videoTextureView4);
                videoTextureView4.setVisibility(View.VISIBLE);
            } else {
                VideoTextureView videoTextureView5 = (VideoTextureView) map3.get(this.focusedId);
                Objects.requireNonNull(videoTextureView5);
                videoTextureView5.setVisibility(View.GONE);
            }
            OverlayLayout overlayLayout = (OverlayLayout) map2.get(this.focusedId);
            Objects.requireNonNull(overlayLayout);
            overlayLayout.bringToFront();
            VideoTextureView videoTextureView6 = (VideoTextureView) map3.get(this.focusedId);
            Objects.requireNonNull(videoTextureView6);
            videoTextureView6.bringToFront();
            VideoTextureView videoTextureView7 = (VideoTextureView) map3.get(this.focusedId);
            Objects.requireNonNull(videoTextureView7);
            // Marks the focused stream as being in pip mode. layoutPipStream clears this mode
            // again for a stream it places.
            videoTextureView7.setInPipMode(true);
            ParticipantView participantView = (ParticipantView) map.get(this.focusedId);
            Objects.requireNonNull(participantView);
            participantView.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParticipantView participantView2 = (ParticipantView) map.get(this.focusedId);
        int width = layoutParams.width;
        int height = layoutParams.height;
        int leftMargin = layoutParams.leftMargin;
        int topMargin = layoutParams.topMargin;
        int gravity = layoutParams.gravity;
        // The label and background get the same size, margins and gravity as the stream, so they
        // frame the pip exactly.
        applyOverlayLayout(participantView2, width, height, leftMargin, topMargin, gravity);
        applyBackgroundLayout((OverlayLayout) map2.get(this.focusedId), width, height, leftMargin, topMargin, gravity);
    }

    /**
     * Places a single stream at an explicit rectangle, measured from the container's top-left
     * corner, and takes it out of pip mode. For the player id, the web view receives this same
     * LayoutParams object, so it sits exactly over the -2 stream.
     */
    public final void layoutPipStream(Long streamId, VideoTextureView videoTextureView, int width, int height, int left, int top) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        try {
            videoTextureView.setInPipMode(false);
            videoTextureView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ytPlayerFragment != null && streamId.equals(youtubeId)) {
            View view = ytPlayerFragment.rootView;
            if (view != null) {
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public final void showUsers(List list) {
        list.size();
        ChatController chatController = this.controller;
        if (chatController.audioCall) {
            return;
        }
        List pinnedNicks = (List) chatController.emojiCompat.c;
        List users;
        // With pinned nicks, the contacts are kept in pinned order, matched without regard to
        // case, first match per nick. For example, pinned [bob] with list [alice, Bob] gives
        // [Bob]. If no nick matches, the full list is used.
        if (!pinnedNicks.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (String nick : (List<String>) pinnedNicks) {
                for (Contact contact : (List<Contact>) list) {
                    if (contact.id.equalsIgnoreCase(nick)) {
                        arrayList.add(contact);
                        break;
                    }
                }
            }
            if (!arrayList.isEmpty()) {
                users = new ArrayList(arrayList);
            } else {
                users = list;
            }
        } else {
            users = list;
        }
        // With users present, the controls hide after 1500 ms. With none, they are shown. An
        // existing player makes them hide at once.
        if (users.size() > 0) {
            hideHandler.postDelayed(hideControlsTask, 1500L);
        } else {
            showControls();
        }
        if (ytPlayerFragment != null) {
            hideHandler.removeCallbacks(hideControlsTask);
            hideHandler.post(hideControlsTask);
        }
        if (cameraFragment != null) {
            users.add(cameraUser);
        }
        if (ytPlayerFragment != null) {
            users.add(youtubeUser);
        }
        // The ids that should have views: createdAt for selected contacts and updatedAt for new
        // ones. One contact can therefore own two streams.
        TreeSet treeSet = new TreeSet();
        Iterator it3 = users.iterator();
        while (it3.hasNext()) {
            Contact contact2 = (Contact) it3.next();
            if (contact2.isSelected) {
                treeSet.add(Long.valueOf(contact2.createdAt));
            }
            if (contact2.isNew) {
                treeSet.add(Long.valueOf(contact2.updatedAt));
            }
        }
        Map map = streamViews;
        Iterator it = new TreeSet(map.keySet()).iterator();
        while (it.hasNext()) {
            Long l = (Long) it.next();
            if (!treeSet.contains(l)) {
                VideoTextureView videoTextureView = (VideoTextureView) map.get(l);
                if (videoTextureView != null) {
                    // The camera and player views are only detached here, so later calls can add
                    // them again.
                    if (!videoTextureView.equals(cameraStream) && !videoTextureView.equals(youtubeStream)) {
                        videoTextureView.destroy();
                    }
                    videoContainer.removeView(videoTextureView);
                }
                ParticipantView participantView = (ParticipantView) nameLabels.get(l);
                if (participantView != null) {
                    videoContainer.removeView(participantView);
                }
                OverlayLayout overlayLayout = (OverlayLayout) backgroundViews.get(l);
                if (overlayLayout != null) {
                    videoContainer.removeView(overlayLayout);
                }
                // The target and all three views are dropped together, so showVideo stops drawing
                // into the removed view.
                pendingBuckets.remove(l);
                map.remove(l);
                nameLabels.remove(l);
                backgroundViews.remove(l);
            }
        }
        if (users.size() > 0) {
            Iterator it4 = users.iterator();
            while (it4.hasNext()) {
                Contact contact3 = (Contact) it4.next();
                // Contacts whose id equals the own nick, without regard to case, get no view. The
                // local picture comes from the "#camera#" pseudo contact.
                if (contact3.id.equalsIgnoreCase(this.controller.getOwnNick())) {
                    continue;
                }
                long j = contact3.createdAt;
                Long l2 = contact3.isSelected ? Long.valueOf(j) : null;
                Long l3 = contact3.isNew ? Long.valueOf(contact3.updatedAt) : null;
                String id = contact3.id;
                MyActivityController myActivityController;
                long seekPosition;
                // The camera and player branches reuse the shared views and are skipped when the
                // key already exists. Children are added as background, then stream, then label,
                // so the label stacks on top.
                if (l2 != null && l2.equals(this.cameraId) && !map.containsKey(l2)) {
                    try {
                        OverlayLayout overlayLayoutCreateBackgroundView4 = createBackgroundView();
                        videoContainer.addView(overlayLayoutCreateBackgroundView4);
                        backgroundViews.put(l2, overlayLayoutCreateBackgroundView4);
                        this.cameraStream.initGestures();
                        videoContainer.addView(this.cameraStream, new ViewGroup.LayoutParams(-1, -1));
                        map.put(l2, this.cameraStream);
                        if (this.controller.isPaused) {
                            this.cameraStream.notifyRoomShown();
                        }
                        ParticipantView participantViewCreateOverlayView = createOverlayView(id, contact3.getDisplayName(getContext()));
                        videoContainer.addView(participantViewCreateOverlayView);
                        nameLabels.put(l2, participantViewCreateOverlayView);
                        if (!(getActivity() instanceof MyActivityController)) {
                            continue;
                        }
                        myActivityController = (MyActivityController) getActivity();
                        // The seek target is the pinned id while others are hidden and that id
                        // still has a view. Otherwise it is 0. It is used by the seekTo after the
                        // if-chain.
                        seekPosition = (!this.othersHidden || this.pinnedId == null || !map.containsKey(this.pinnedId)) ? 0L : this.pinnedId.intValue();
                    } catch (Exception e) {
                        // An exception skips the rest of this contact, including its seekTo call.
                        continue;
                    }
                } else if (l2 != null && l2.equals(this.youtubeId) && !map.containsKey(l2)) {
                    try {
                        OverlayLayout overlayLayoutCreateBackgroundView = createBackgroundView();
                        videoContainer.addView(overlayLayoutCreateBackgroundView);
                        backgroundViews.put(l2, overlayLayoutCreateBackgroundView);
                        this.youtubeStream.initGestures();
                        videoContainer.addView(this.youtubeStream, new ViewGroup.LayoutParams(-1, -1));
                        map.put(l2, this.youtubeStream);
                        ParticipantView participantViewCreateOverlayView = createOverlayView(id, contact3.getDisplayName(getContext()));
                        videoContainer.addView(participantViewCreateOverlayView);
                        nameLabels.put(l2, participantViewCreateOverlayView);
                        if (!(getActivity() instanceof MyActivityController)) {
                            continue;
                        }
                        myActivityController = (MyActivityController) getActivity();
                        seekPosition = (!this.othersHidden || this.pinnedId == null || !map.containsKey(this.pinnedId)) ? 0L : this.pinnedId.intValue();
                    } catch (Exception e) {
                        continue;
                    }
                } else {
                    if (l2 != null && !map.containsKey(l2)) {
                        OverlayLayout overlayLayoutCreateBackgroundView2 = createBackgroundView();
                        videoContainer.addView(overlayLayoutCreateBackgroundView2);
                        backgroundViews.put(l2, overlayLayoutCreateBackgroundView2);
                        // The last argument is true only for a default contact while no camera
                        // fragment exists.
                        VideoTextureView videoTextureView2 = new VideoTextureView(this, getActivity(), l2, contact3.id, contact3.displayName, false, contact3.isDefault && this.cameraFragment == null);
                        videoTextureView2.initGestures();
                        videoContainer.addView(videoTextureView2, new ViewGroup.LayoutParams(-1, -1));
                        map.put(l2, videoTextureView2);
                        ParticipantView participantViewCreateOverlayView = createOverlayView(id, contact3.getDisplayName(getContext()));
                        videoContainer.addView(participantViewCreateOverlayView);
                        nameLabels.put(l2, participantViewCreateOverlayView);
                    }
                    if (l3 != null && !map.containsKey(l3)) {
                        OverlayLayout overlayLayoutCreateBackgroundView3 = createBackgroundView();
                        videoContainer.addView(overlayLayoutCreateBackgroundView3);
                        backgroundViews.put(l3, overlayLayoutCreateBackgroundView3);
                        // The updatedAt stream passes true in the sixth argument, where the
                        // createdAt stream passes false.
                        VideoTextureView videoTextureView3 = new VideoTextureView(this, getActivity(), l3, contact3.id, contact3.displayName, true, false);
                        videoTextureView3.initGestures();
                        videoContainer.addView(videoTextureView3, new ViewGroup.LayoutParams(-1, -1));
                        map.put(l3, videoTextureView3);
                        ParticipantView participantViewCreateOverlayView = createOverlayView(id, contact3.getDisplayName(getContext()));
                        videoContainer.addView(participantViewCreateOverlayView);
                        nameLabels.put(l3, participantViewCreateOverlayView);
                    }
                    continue;
                }
                try {
                    myActivityController.seekTo(seekPosition);
                } catch (Exception e) {
                    // the host may not be ready yet
                }
            }
        }
        this.currentUsers.clear();
        this.currentUsers.addAll(users);
        users.clear();
        if (getActivity() instanceof MyActivityController) {
            MyActivityController myActivityController = (MyActivityController) getActivity();
            // Repeats the seek rule once after all views exist, whether or not any contact was
            // added.
            long j2 = (!this.othersHidden || this.pinnedId == null || !map.containsKey(this.pinnedId)) ? 0L : this.pinnedId.intValue();
            myActivityController.seekTo(j2);
        }
        updateStreamStates();
    }

    /**
     * Sets playbackState to 1, then queues JsCommand variant 4 on the main looper, but only once
     * the player has a web view. It does nothing without a player.
     */
    public final void resetYoutubePlayer() {
        YtPlayerFragment ytPlayerFragment = this.ytPlayerFragment;
        if (ytPlayerFragment != null) {
            ytPlayerFragment.playbackState = 1;
            if (ytPlayerFragment.webView != null) {
                new Handler(Looper.getMainLooper()).post(new JsCommand(ytPlayerFragment, 4));
            }
        }
    }

    /**
     * Removes the player now when resumed. If not resumed, or if the removal throws,
     * pendingYoutubeRemove lets onResume retry.
     */
    public final void tryRemoveYoutube() {
        if (isResumed()) {
            if (removeYoutubePlayer()) {
                return;
            }
        }
        this.pendingYoutubeRemove = true;
    }

    @Override
    public final void movePip(int left, int top, boolean dragging) {
        // While dragging, only the focused label and background follow the given position, so
        // they track the stream during a drag. Snapping to a corner happens when the drag ends.
        if (dragging) {
            if (this.pipEnabled) {
                Long l = this.focusedId;
                if (l != null) {
                    View view = (View) this.nameLabels.get(l);
                    if (view != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        view.setLayoutParams(layoutParams);
                    }
                    View view2 = (View) this.backgroundViews.get(this.focusedId);
                    if (view2 != null) {
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) view2.getLayoutParams();
                        layoutParams2.leftMargin = left;
                        layoutParams2.topMargin = top;
                        view2.setLayoutParams(layoutParams2);
                    }
                }
            }
        } else {
            // The corner is chosen by comparing the pip's top-left point with the screen centre
            // shifted by half the pip size. On a 1080 wide screen with a 540 wide pip, it counts
            // as left when left is less than 270.
            boolean isLeft = left < this.screenWidth / 2 - this.pipWidth / 2;
            boolean isRight = !isLeft;
            // Vertically, on a 1920 high screen with a 303 high pip, the pip counts as top when
            // top is less than 960-151 = 809.
            boolean isTop = top < this.screenHeight / 2 - this.pipHeight / 2;
            boolean isBottom = !isTop;
            // corners: 1 top left, 2 top right, 3 bottom left, 4 bottom right
            if (isLeft && isTop) {
                this.pipCorner = 1;
            } else if (isLeft && isBottom) {
                this.pipCorner = 3;
            } else if (isRight && isTop) {
                this.pipCorner = 2;
            } else {
                this.pipCorner = 4;
            }
            scheduleLayoutUpdate();
        }
    }

    /**
     * Each stream's flag is true when others are hidden or it is the only stream. It is forced
     * false for the focused pip stream and for every stream of a special user. Only when the flag
     * changes are pan and zoom reset, to posX/posY 0 and minZoom. For example, a lone stream for a
     * regular user outside pip ends up released.
     */
    public final void updateStreamStates() {
        Map map = this.streamViews;
        TreeSet treeSet = new TreeSet(map.keySet());
        for (Long l : (TreeSet<Long>) treeSet) {
            boolean z = this.othersHidden;
            if (z || treeSet.size() == 1) {
                z = true;
            }
            if (this.pipEnabled && Objects.equals(l, this.focusedId)) {
                z = false;
            }
            if (this.controller.isSpecialUser()) {
                z = false;
            }
            VideoTextureView videoTextureView = (VideoTextureView) map.get(l);
            Objects.requireNonNull(videoTextureView);
            if (z != videoTextureView.released) {
                videoTextureView.posX = 0.0f;
                videoTextureView.posY = 0.0f;
                videoTextureView.zoom = videoTextureView.minZoom;
                videoTextureView.released = z;
                videoTextureView.updateTransform();
            }
        }
    }

    @Override
    public final void rebuildStream(Long mediaId, String nick, String label, boolean muted, boolean lowLatency) {
        if (mediaId == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new PanelUpdateTask(this, mediaId, nick, label, muted, lowLatency));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_video_channel, viewGroup, false);
        this.videoContainer = (FrameLayout) viewInflate.findViewById(R.id.fragment_video);
        this.avatarContainer = (RelativeLayout) viewInflate.findViewById(R.id.avatar_container);
        this.avatarView = (AppImageView) viewInflate.findViewById(R.id.img_avatar);
        if (this.controller.isSpecialUser() && this.controller.audioCall) {
            this.avatarView.setImageId(R.drawable.ic_screen_avatar_call_big);
        } else if (this.controller.settings.isSatelliteMode()) {
            this.avatarView.setImageId(R.drawable.ic_satellite_avatar);
        } else if (ChatController.isSuffixLmn(this.controller.username)) {
            this.avatarView.setImageId(R.drawable.classes_avatar);
        } else {
            AppImageView appImageView = this.avatarView;
            SettingsStore settings = ChatController.instance.settings;
            String username = this.controller.username;
            settings.getClass();
            appImageView.loadUrl(SettingsStore.getFeaturedChannelImageUrl(username), new com.google.firebase.messaging.AppCallback(23, this));
        }
        ViewTreeObserver viewTreeObserver = this.videoContainer.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
        }
        this.avatarContainer.setOnClickListener(new ActivityActionClickListener(this, 0));
        // The controls start visible, so any hide that showUsers queued earlier is cancelled.
        showControls();
        // displayMetrics must be set before animatePipShift, which reads its density.
        this.displayMetrics = getResources().getDisplayMetrics();
        animatePipShift(0);
        this.videoContainer.setOnClickListener(new ActivityActionClickListener(this, 1));
        return viewInflate;
    }
}
