/*
 * Shows a channel's live media as a layout of video tiles: one texture view per remote video or
 * app-sharing stream, plus the local camera preview under media id -1, all placed inside one
 * FrameLayout. The activity pushes user lists through onMediaStateChange, which tears down and
 * rebuilds every tile, while frames arrive through onVideoData and onCameraData and are routed by
 * media id to the delegate each tile registers through setDelegate. Every change in size, tile
 * count, selection or drag runs onCalculateView, which picks a single-tile, picture-in-picture or
 * grid layout from the tile count and orientation. A channel avatar covers the area while no video
 * flows, driven by a restartable no-video timer and a delayed hide. Camera capture lives in a
 * child fragment that startTx and stopTx add or remove, deferring the transaction to onResume when
 * the fragment is not resumed.
 */
package tv.ip.my.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import tv.ip.my.R;
import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.model.ChannelDescription;
import tv.ip.my.model.ChannelUser;
import tv.ip.my.myheart.MyTextureView;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * Implements the activity's channel callbacks (user lists, frames, overlay and transmit commands),
 * the camera fragment's callbacks (local frames and camera start), and a click listener that only
 * toggles the activity overlay.
 */
public class VideoFragment extends Fragment implements MyVideoActivity.ChannelActivityInterface, CameraFragment.CameraViewInterface, View.OnClickListener {

    private AppController mAppCtrl;

    /**
     * Created once in onCreate and put back into the tile maps on each rebuild whenever the camera
     * user is present, so the camera fragment can keep previewing into the same view.
     */
    private MyTextureView cameraTextureView = null;
    /**
     * Key of the local preview in every map. Being negative, it sorts below remote ids, so the
     * descending layout order always places the camera tile last.
     */
    private Long cameraMediaId = -1L;

    /**
     * Non-null only between startTx and stopTx. Many checks use it as the "we are transmitting"
     * flag, for example whether cameraUser is appended to the user list.
     */
    private CameraFragment camera = null;
    /**
     * Recomputed by needHideCamera on each layout pass. While true, taps on tiles are ignored
     * outside calls, and the preview is shrunk to a 2dp square instead of taking a grid cell.
     */
    private boolean hideCamera = false;

    /**
     * True only when exactly two tiles exist during a call; the overlay animations do nothing
     * otherwise.
     */
    private boolean displayPip = false;
    /**
     * When true, displaySingleId fills the whole view and every other tile is hidden, apart from
     * the pip tile in a two-tile call.
     */
    private boolean displaySingle = false;

    private Long displaySingleId = null;
    /**
     * The tile last placed by displayPip, read by the overlay animations and by the call-mode
     * touch check.
     */
    private Long pipId = null;

    /**
     * The pip geometry is a quarter of the view in each dimension. Its margins default to the
     * bottom-right corner and snap to one of the four corners after a drag.
     */
    private int pipTopMargin = 0;
    private int pipLeftMargin = 0;
    private int pipWidth = 0;
    private int pipHeight = 0;
    /**
     * Once set by a drag, later size changes keep the chosen margins instead of resetting to the
     * bottom-right corner.
     */
    private boolean pipPositionModified = false;

    /**
     * The last root size seen by the layout listener. Comparing against it stops the relayout that
     * onCalculateView itself triggers from recursing.
     */
    private int viewWidth;
    private int viewHeight;

    private FrameLayout rootView;
    private PercentRelativeLayout avatarView;
    private SimpleDraweeView avatarImage;

    /**
     * All three maps are keyed by media id or app-sharing id. mTextViews exists only on TV builds
     * and stays null otherwise, which is why every access to it sits behind AppSettings.IsTv().
     */
    private Map<Long,MyTextureView> mTextureViews;
    private Map<Long,TextView> mTextViews;
    private Map<Long,MediaViewInterface> mDelegates;
    /**
     * Snapshot of the last applied user list, including cameraUser if the camera was running. It
     * lets onMediaStateChange skip rebuilding when nothing changed, and lets the no-video timer
     * count users.
     */
    private List<ChannelUser> mUserList = new ArrayList<>();

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private ChannelDescription mChannel;
    private ChannelUser cameraUser;

    /**
     * Fragment transactions requested while not resumed are recorded here and replayed in
     * onResume.
     */
    private boolean needRemoveCameraViewOnResume = false;
    private boolean needAddCameraViewOnResume = false;

    private DisplayMetrics metrics;

    /**
     * Tells onVideoData whether it must post a hide, so the per-frame path skips the UI hop while
     * the avatar is already gone.
     */
    private boolean displayingChannelAvatar = false;

    private Handler noVideoTimer;
    private Runnable noVideoTimerRunnable;

    /**
     * Seven seconds without a frame lets the timer decide whether to cover the view with the
     * avatar.
     */
    private int NO_VIDEO_TIMER_MS = 7000;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        mAppCtrl = AppController.getInstance();

        // Each get and put is synchronized. TreeMap also keeps the ids sorted, which fixes the
        // order of tiles in every layout.
        mTextureViews = Collections.synchronizedMap(new TreeMap<Long,MyTextureView>());
        if (AppSettings.IsTv()) {
            mTextViews = Collections.synchronizedMap(new TreeMap<Long,TextView>());
        }

        mDelegates = Collections.synchronizedMap(
                new TreeMap<Long,MediaViewInterface>());

        // Runs after every layout pass but acts only when the root size changed. Example: at
        // 1080x1920 the pip becomes 270x480, and unless it was dragged it sits at margins
        // 810,1440, the bottom-right corner.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if ( (viewWidth == rootView.getWidth()) && (viewHeight == rootView.getHeight()) ) return;
                Log.d("RESIZELOG", "onGlobalLayout");
                Log.d("RESIZELOG", "viewWidth: " + viewWidth + " - viewHeight: " + viewHeight);
                Log.d("RESIZELOG", "rootView.getWidth(): " + rootView.getWidth() + " - rootView.getHeight(): " +rootView.getHeight() );
                viewHeight = rootView.getHeight();
                viewWidth = rootView.getWidth();
                pipWidth = viewWidth / 4;
                pipHeight = viewHeight / 4;
                if (!pipPositionModified) {
                    pipLeftMargin = viewWidth - pipWidth;
                    pipTopMargin = viewHeight - pipHeight;
                }

                onCalculateView();
            }
        };

        // A placeholder user for the local preview, with tx enabled and media id -1, so the
        // rebuild loop treats it like any other video user and routes it to cameraTextureView.
        // createNickLabel shows our own nick for it.
        cameraUser = new ChannelUser("#camera#");
        cameraUser.setTxEnabled(true);
        cameraUser.setMediaId((int) cameraMediaId.longValue());
        cameraTextureView = new MyTextureView(this, getActivity(), cameraMediaId, mAppCtrl.getNick(),false, false );
        // May be null if the channel model has no entry. onCreateView checks for that before
        // reading image URLs.
        mChannel = mAppCtrl.getChannelListController().getChannelListModel().getChannel(mAppCtrl.getChannel());

        // A Handler built with no Looper binds to the thread running onCreate, so the runnable
        // runs there.
        noVideoTimer = new Handler();
        // When it fires, the avatar is shown if the last list was empty, or if it held a single
        // user while no camera is running. With two or more users the view stays as it is.
        noVideoTimerRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("VideoFragment", "noVideoTimerRunnable");
                if (mUserList.size() <= 0) {
                    showChannelAvatar();
                } else if (mUserList.size() == 1) {
                    if (camera == null)
                        showChannelAvatar();
                }
            }
        };
    }

    /**
     * True while the pip slides back after the overlay hides. Call-mode taps are ignored until the
     * animation ends.
     */
    boolean hidingOverlay = false;

    /**
     * Posted with a delay by hideChannelAvatar. showChannelAvatar and onVideoData cancel it, so a
     * later show is never undone by an older pending hide.
     */
    private Runnable hideChannelAvatarRunnable = new Runnable() {
        @Override
        public void run() {
            avatarView.setVisibility(View.GONE);
            displayingChannelAvatar = false;
        }
    };

    private Handler hideChannelAvatarHandler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching. The fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_video_channel, container, false);

        rootView = view.findViewById(R.id.fragment_video);
        avatarView = view.findViewById(R.id.avatar_container);
        avatarImage = view.findViewById(R.id.img_avatar);

        // The avatar source is chosen in priority order: an audio-only call gets the bundled call
        // image, then the channel's featured image, then its avatar URL, then the owner's user
        // thumbnail for personal channels, else the channel thumbnail. Only the featured branch
        // changes the image's shape and size.
        if (mAppCtrl.isCallOrGroupCall() && mAppCtrl.isAudioOnly()) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithResourceId(R.drawable.ic_screen_avatar_call_big)
                    .build();
            avatarImage.setImageURI(request.getSourceUri());
        } else if (mChannel!=null && !mChannel.getFeaturedImageUrl().isEmpty()) {
            avatarImage.getHierarchy().setPlaceholderImage(R.color.black);
            RoundingParams roundingParams = RoundingParams.asCircle();
            // Starts from circle params and then turns circle rounding off, so the featured image
            // is drawn unrounded over a black placeholder.
            roundingParams.setRoundAsCircle(false);
            avatarImage.getHierarchy().setRoundingParams(roundingParams);

            PercentLayoutHelper.PercentLayoutInfo layoutInfo =
                    ((PercentRelativeLayout.LayoutParams) avatarImage.getLayoutParams()).getPercentLayoutInfo();

            // Percent values are fractions, so 1 means the image takes 100% of the container's
            // width and height.
            layoutInfo.heightPercent = 1;
            layoutInfo.widthPercent = 1;

            // The percent info was changed in place, so a new layout pass is needed before the
            // larger size applies.
            avatarImage.requestLayout();

            avatarImage.setImageURI(mChannel.getFeaturedImageUrl());
        } else if (mChannel!=null && !mChannel.getAvatarUrl().isEmpty()) {
            avatarImage.setImageURI(mChannel.getAvatarUrl());
        } else if (mAppCtrl.isPersonal()) {
            avatarImage.setImageURI(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(mAppCtrl.getChannelOwnerNick()));
        } else {
            avatarImage.setImageURI(AppController.getInstance().getAppSettings().getChannelAvatarThumbUri(mAppCtrl.getChannel()));
        }

        // The listener is removed again in onDestroyView. Without that, a destroyed view hierarchy
        // would keep calling onCalculateView.
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            Log.d("RESIZELOG", "calculateView - viewTreeObserver.isAlive()");
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }

        // The cast fails if the host activity does not implement VideoActivityInterface. The catch
        // then only logs, so the tap does nothing.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((VideoActivityInterface)getActivity()).toggleOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The avatar covers the view from the start and is hidden by the first frame or by a list
        // with several users.
        showChannelAvatar();

        // Density is read from here on by label sizing and by the pip offsets. onShowOverlay(0)
        // places a pip at once, with no animation, when one exists.
        metrics = getResources().getDisplayMetrics();
        onShowOverlay(0);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment with the activity's delegate list, undone in onDetach. The catch
        // covers hosts that are not MyBaseActivity.
        try {
            ((MyBaseActivity)getActivity()).addDelegate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            ((MyBaseActivity)getActivity()).removeDelegate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The add is replayed before the remove. Each flag is cleared only after its commit
        // returns, so a commit that throws is tried again on the next resume.
        if (needAddCameraViewOnResume) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.cameraview, camera).commit();
                needAddCameraViewOnResume = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (needRemoveCameraViewOnResume) {
            try {
                if (camera != null)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(camera).commit();
                needRemoveCameraViewOnResume = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        MyTextureView video;
        TextView text;
        // The observer may already be dead, in which case removing the listener from it would
        // throw.
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Each tile is destroyed before its view is removed, then the maps are emptied. Stale
        // delegates could otherwise still receive frames for views that are gone.
        for (Long mediaId: mTextureViews.keySet()){
            video = mTextureViews.get(mediaId);
            video.destroy();
            rootView.removeView(video);
            if (AppSettings.IsTv()) {
                text = mTextViews.get(mediaId);
                rootView.removeView(text);
            }
        }
        rootView.removeAllViews();
        mDelegates.clear();
        mTextureViews.clear();
        if (AppSettings.IsTv()) {
            mTextViews.clear();
        }
        mCameraPreview = null; // para anular as referencias
        super.onDestroyView();
    }


    /*
     * **********************************************************************
     *
     * Overrides Video Data
     *
     * **********************************************************************
     */
    @Override
    public void onVideoData(VideoBucket videoBucket) {
        // Frames go only to the tile registered for the bucket's id. Frames for unknown ids are
        // dropped, but they still reset the no-video timer.
        MediaViewInterface delegate = mDelegates.get(videoBucket.getMediaId());
        if (delegate != null) {
            delegate.onVideoData(videoBucket);
        }

        // Moving the deadline forward on every frame means the timer fires only after a full seven
        // seconds without any frame.
        noVideoTimer.removeCallbacks(noVideoTimerRunnable);
        noVideoTimer.postDelayed(noVideoTimerRunnable, NO_VIDEO_TIMER_MS);

        if (displayingChannelAvatar) {
            // The view change is posted to the UI thread, and any pending delayed hide is
            // cancelled so it cannot run later.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideChannelAvatarHandler.removeCallbacks(hideChannelAvatarRunnable);
                    avatarView.setVisibility(View.GONE);
                    displayingChannelAvatar = false;
                }
            });
        }
    }

    /*  Recebe informacoes dos medias associados
     *  a nossa instancia de midia
     *
     */
    @Override
    public void onMediaStateChange(List<ChannelUser> userList) {

        Log.d("VideoFragment", "onMediaStateChange: " + userList.size());

        // In audio-only mode no tiles are ever built. The avatar set in onCreateView stays in
        // charge.
        if (mAppCtrl.isAudioOnly()) return;

        // An empty list shows the avatar at once. One user with no camera schedules the timer
        // check after one second. Two or more users hide the avatar after the 1.5 second delay.
        if (userList.size() <= 0) {
            showChannelAvatar();
        } else if (userList.size() == 1 && camera == null) {
            noVideoTimer.removeCallbacks(noVideoTimerRunnable);
            noVideoTimer.postDelayed(noVideoTimerRunnable, 1000);
        } else {
            hideChannelAvatar();
        }

        Long mediaId;
        Long appSharingId;

        MyTextureView mediaTextureView;

        // The caller's list is changed here and emptied at the end of this method, so callers must
        // not rely on its contents afterwards.
        if (camera != null) userList.add(cameraUser);

        boolean usersAreEquals = false;
        try {
            // If the comparison throws, usersAreEquals stays false and the tiles are rebuilt
            // anyway.
            usersAreEquals = ((VideoActivityInterface) getActivity()).compareMediaUsersListsAreEquals(userList, mUserList);
        } catch (Exception e) {}

        if (usersAreEquals) return;

        // Any change rebuilds from scratch: every tile, including unchanged ones, is destroyed and
        // recreated below.
        TextView text;
        for (Long textureId: mTextureViews.keySet()){
            mediaTextureView = mTextureViews.get(textureId);
            mediaTextureView.destroy();
            rootView.removeView(mediaTextureView);
            if (AppSettings.IsTv()) {
                text = mTextViews.get(textureId);
                rootView.removeView(text);
            }
        }
        rootView.removeAllViews();
        mDelegates.clear();
        mTextureViews.clear();
        if (AppSettings.IsTv()) {
            mTextViews.clear();
        }
        mCameraPreview = null; // para anular as referencias

        if (userList.size() > 0) {
            for (ChannelUser user : userList) {
                // Entries with our own nick, compared without case, are skipped. The local picture
                // reaches the layout only through cameraUser.
                if (user.getNickname().equalsIgnoreCase(mAppCtrl.getNick())) continue;
                Log.d("CAMERALOG", "onMediaStateChange: nick: " + user.getNickname());
                Log.d("CAMERALOG", "onMediaStateChange: mediaId: "+ user.getMediaId());
                Log.d("CAMERALOG", "onMediaStateChange: sharingId: " + user.getAppSharingId());
                // One user can give two tiles, one keyed by media id and one by app-sharing id. A
                // disabled stream gives null, so no tile is made for it.
                mediaId = user.isTxEnabled() ? (long) user.getMediaId() : null;
                appSharingId = user.isAppSharringEnabled() ? (long) user.getAppSharingId() : null;


                // The camera entry reuses the one preview view instead of making a new one.
                // Selection is reported to the activity as each camera tile is added, as well as
                // at the end.
                if (mediaId != null && mediaId.equals(cameraMediaId)) {
                    try {
                        rootView.addView(cameraTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        cameraTextureView.init();
                        mTextureViews.put(mediaId, cameraTextureView);
                        if (AppSettings.IsTv()) {
                            text = createNickLabel(user.getNickname());
                            rootView.addView(text);
                            mTextViews.put(mediaId, text);
                        }
                        ((VideoActivityInterface) getActivity()).setMediaIdRx(
                                (displaySingle && displaySingleId != null && mTextureViews.containsKey(displaySingleId))
                                        ? displaySingleId.intValue() : 0);
                    } catch (Exception e) {}
                } else {
                    if (mediaId != null) {
                        // The last argument marks voice-only media only while we are not
                        // transmitting our own camera.
                        mediaTextureView = new MyTextureView(this, getActivity(), mediaId, user.getNickname(), false,
                                user.isMediaVoice() && (camera == null));
                        mediaTextureView.init();
                        rootView.addView(mediaTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mTextureViews.put(mediaId, mediaTextureView);
                        if (AppSettings.IsTv()) {
                            text = createNickLabel(user.getNickname());
                            rootView.addView(text);
                            mTextViews.put(mediaId, text);
                        }
                    }
                    if (appSharingId != null) {
                        // App-sharing tiles are flagged as sharing and never as voice media.
                        mediaTextureView = new MyTextureView(this, getActivity(), appSharingId, user.getNickname(), true, false);
                        mediaTextureView.init();
                        rootView.addView(mediaTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mTextureViews.put(appSharingId, mediaTextureView);
                        if (AppSettings.IsTv()) {
                            text = createNickLabel(user.getNickname());
                            rootView.addView(text);
                            mTextViews.put(appSharingId, text);
                        }
                    }
                }
            }
        }

        // The stored snapshot includes cameraUser if it was appended, so starting or stopping the
        // camera changes the next comparison.
        mUserList.clear();
        mUserList.addAll(userList);

        userList.clear();

        // Sends the selected single id if its tile still exists, or 0 otherwise, the same value
        // getSelectedMedia reports. No layout is done here; new tiles stay full size until
        // calculateView runs from setDelegate or a layout change.
        VideoActivityInterface activity = (VideoActivityInterface) getActivity();
        activity.setMediaIdRx((displaySingle && displaySingleId!= null && mTextureViews.containsKey(displaySingleId))
                    ? displaySingleId.intValue() : 0);
    }

    @Override
    public void onTxStateChange(boolean videoTx, boolean sharringTx) {
    }

    /*
     * **********************************************************************
     *
     * TOUCH EVENT
     *
     * **********************************************************************
     */
    @Override
    public void onTextureViewTouch(Long mediaId, MotionEvent event) {
        // In a call, a tap on the pip tile while exactly two tiles exist keeps the current mode
        // but selects the tapped tile, which swaps the main and pip views. Any other tap toggles
        // the overlay, and all taps are ignored while the pip is sliding back.
        Log.d("CAMERALOG", "VideoFragment: onTextureViewTouch - mediaId: " + mediaId);
        try {
            if (mAppCtrl.isCallOrGroupCall()) {
                if (!hidingOverlay) {
                    if (mediaId.equals(pipId) && (mTextureViews.size() == 2)) {
                        selectMedia(mediaId, !this.displaySingle);
                    } else {
                        ((VideoActivityInterface) getActivity()).toggleOverlay();
                    }
                }
            } else {
                if (!hideCamera) {
                    // Outside calls in fullscreen, a tap flips between single and grid. Because
                    // selectMedia gets the negated flag back, it keeps the value just set. Out of
                    // fullscreen the mode stays and only the selected id changes.
                    if (((VideoActivityInterface) getActivity()).isFullScreen()) {
                        displaySingle = !this.displaySingle;
                    }
                    selectMedia(mediaId, !this.displaySingle);
                    if (!((VideoActivityInterface) getActivity()).isOverlayActive()) {
                        ((VideoActivityInterface) getActivity()).toggleOverlay();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTextureViewMove(Long mediaId, int x, int y) {
        Log.d("CAMERALOG", "VideoFragment: onTextureViewMove - mediaId: " + mediaId +
        ", x : " + x + ", y: "+ y);
        // Snaps the pip to the nearest corner. Example: view 1080 wide, pip 270 wide gives a
        // threshold of 540 - 135 = 405, so x = 300 chooses the left side and x = 500 the right.
        boolean leftSide = x < viewWidth/2-pipWidth/2;
        boolean rightSide = !leftSide;
        boolean topSide = y < viewHeight/2-pipHeight/2;
        boolean bottomSide = !topSide;

        if (leftSide && topSide) {
            pipLeftMargin = 0;
            pipTopMargin = 0;
        } else if (leftSide && bottomSide) {
            pipLeftMargin = 0;
            pipTopMargin = viewHeight - pipHeight;
        } else if (rightSide && topSide) {
            pipLeftMargin = viewWidth - pipWidth;
            pipTopMargin = 0;
        } else {
            pipLeftMargin = viewWidth - pipWidth;
            pipTopMargin = viewHeight - pipHeight;
        }
        pipPositionModified = true;
        calculateView();
    }

    @Override
    public void recreateView(Long mediaId, String nick, boolean isAppSharing, boolean isMediaVoice) {
        // Replaces one tile with a fresh view on the UI thread. Its delegate is dropped and must
        // be registered again. If no tile exists for the id, destroy throws and the catch leaves
        // everything as it was.
        if (mediaId != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyTextureView mediaTextureView = mTextureViews.get(mediaId);
                        mediaTextureView.destroy();
                        rootView.removeView(mediaTextureView);

                        mDelegates.remove(mediaId);
                        mTextureViews.remove(mediaId);

                        // The new view is added at full size. Its place in the layout comes from
                        // the next calculateView, which its own setDelegate call would trigger.
                        mediaTextureView = new MyTextureView(VideoFragment.this, getActivity(), mediaId, nick, isAppSharing,
                                isMediaVoice && (camera == null));
                        mediaTextureView.init();

                        rootView.addView(mediaTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mTextureViews.put(mediaId, mediaTextureView);

                        TextView text;

                        if (AppSettings.IsTv()) {

                            text = mTextViews.get(mediaId);
                            rootView.removeView(text);
                            mTextViews.remove(mediaId);

                            text = createNickLabel(nick);
                            rootView.addView(text);
                            mTextViews.put(mediaId, text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean changeFlashState(boolean isFlashOn) {
        // Returns false while no camera is running.
        if (camera != null) return camera.changeFlashState(isFlashOn);
        return false;
    }

    @Override
    public void onShowOverlay(int duration) {
        if (!displayPip) return;
        if (pipId == null) return;
        View view = mTextureViews.get(pipId);

        if (view == null) return;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        int verticalOffset = (layoutParams.topMargin < viewHeight/2) ? 56 : -72;
        final int targetTopMargin = (int) (pipTopMargin + (verticalOffset * metrics.density ));
        final int currentTopMargin = layoutParams.topMargin;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear steps between the start and target margins: halfway through an animation
                // from 0 to 168, the margin is 84.
                int newTopMargin = (int) (currentTopMargin + ((targetTopMargin - currentTopMargin) * interpolatedTime));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = newTopMargin;
                view.setLayoutParams(params);
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    @Override
    public void onHideOverlay(int duration) {
        // Returns the pip to its stored corner margin. hidingOverlay stays set until the animation
        // ends, blocking call-mode taps meanwhile.
        if (!displayPip) return;
        if (pipId == null) return;
        final View view = mTextureViews.get(pipId);

        if (view == null) return;
        hidingOverlay = true;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        final int targetTopMargin = pipTopMargin;
        final int currentTopMargin = layoutParams.topMargin;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newTopMargin = (int) (currentTopMargin + ((targetTopMargin - currentTopMargin) * interpolatedTime));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = newTopMargin;
                view.setLayoutParams(params);
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hidingOverlay = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void setDelegate(MediaViewInterface interfaceDelegate, Long mediaId) {
        // Id 0 is never stored. mediaId must not be null, because the comparison unboxes it.
        // Registering the preview's id is what starts capture, so the camera starts only once its
        // view is ready.
        if (mediaId != 0) mDelegates.put(mediaId, interfaceDelegate);

        if (mediaId.equals(cameraMediaId) && (camera != null)) {
            camera.startCamera();
        }
        calculateView();
    }

    @Override
    public void removeDelegate(Long mediaId) {
        // Does nothing for ids that were never registered.
        if (mDelegates.containsKey(mediaId))
            mDelegates.remove(mediaId);
    }

    /**
     * Returns 0 whenever no single tile is selected, matching the value sent to setMediaIdRx.
     */
    public long getSelectedMedia() {
        if (displaySingle && (displaySingleId != null)) {
            return displaySingleId;
        }
        return 0;
    }

    /*
     * **********************************************************************
     *
     * METHODS
     *
     * **********************************************************************
     */
    public void selectMedia(Long mediaId, boolean displayAllMedia) {
        // displaySingleId is set only if a tile exists for the given id. In single mode with an
        // unknown id every tile ends up hidden, and onCalculateView then returns without placing
        // anything.
        Log.d("CAMERALOG", "VideoFragment: selectMedia - mediaId: " + mediaId + " - displayAllMedia: "+displayAllMedia);
        displaySingle = !displayAllMedia;
        displaySingleId = null;
        if (mediaId != null) {
            if (mTextureViews.containsKey(mediaId)) {
                displaySingleId = mediaId;
            }
        }

        // With one tile in single mode there is nothing to hide or rearrange, so neither the
        // layout nor the stream request runs.
        if (displaySingle && (mTextureViews.size() == 1)) return;

        // Single mode hides every tile first. The selected one is shown again below, and
        // displayPip later shows the pip tile.
        for (Long MediaIds : mTextureViews.keySet()) {
            mTextureViews.get(MediaIds).setVisibility(displaySingle ? View.GONE : View.VISIBLE);
            if (AppSettings.IsTv()) {
                mTextViews.get(MediaIds).setVisibility(displaySingle ? View.GONE : View.VISIBLE);
            }
        }
        if ((mediaId != null) && (mTextureViews.containsKey(mediaId))) {
            mTextureViews.get(mediaId).setVisibility(View.VISIBLE);
        }

        if (AppSettings.IsTv()) {
            if ((mediaId != null) && (mTextViews.containsKey(mediaId))) {
                mTextViews.get(mediaId).setVisibility(View.VISIBLE);
            }
        }

        calculateView();

        try {
            // The activity is asked for only the selected stream, or for all streams when no
            // single tile is chosen.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (displaySingle && (displaySingleId != null)) {
                        mAppCtrl.requestMediaIdStream(displaySingleId.intValue());
                    } else {
                        mAppCtrl.requestSelectMediaIdRxAll();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * **********************************************************************
     *
     * HIDE/DISPLAY VIEWS
     *
     * **********************************************************************
     */
    @Override
    public void hideRemoteView() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void showRemoteView() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeCameraProfile(MyHeartTransmissor.Profile profile) {
        if (camera != null) camera.changeCameraProfile(profile);
    }

    /*
     * **********************************************************************
     *
     * CALCULATE AND RESIZE VIEWS
     *
     * **********************************************************************
     */
    private void calculateView() {
        onCalculateView();
    }

    private void onCalculateView() {
        Log.d("RESIZELOG", "onCalculateView");
        // With no tiles nothing changes. displayPip and hideCamera are refreshed first because the
        // branches below and the overlay animations depend on them.
        int nOfMedia = mTextureViews.size();

        if (nOfMedia <= 0) return;
        displayPip = nOfMedia == 2 && mAppCtrl.isCallOrGroupCall();
        hideCamera = needHideCamera();

        if (displaySingle) {
            if (displaySingleId == null) return;

            displaySingle(displaySingleId);

            // In a two-tile call the one remaining id becomes the pip over the full-size
            // selection.
            if (displayPip) {
                TreeSet<Long> mediaIds = new TreeSet<Long>(mTextureViews.keySet());
                for (Long key : mediaIds) {
                    if (!displaySingleId.equals(key)) {
                        displayPip(key);
                    }
                }
            }
            return;
        }

        // A hidden preview does not take a grid cell. Example: two remote tiles plus a hidden
        // camera give a count of 2, so displayOneOrTwo splits the view in two.
        if (hideCamera) nOfMedia--;

        // Highest ids come first, so the grid fills in descending id order and the camera's id -1
        // comes last.
        Set<Long> mediaIds = new TreeSet<Long>(mTextureViews.keySet()).descendingSet();

        if (hideCamera) {
            mediaIds.remove(cameraMediaId);
        }

        // Counts 3, 5 and 7 have their own layouts. 1 and 2 split the view. Every other count,
        // such as 4, 6 or 9, uses the two-column or two-row grid.
        switch (nOfMedia) {
            case 1:
            case 2:
                displayOneOrTwo(nOfMedia, mediaIds);
                break;
            case 3:
                displayThree(mediaIds);
                break;
            case 5:
                displayFive(mediaIds);
                break;
            case 7:
                displaySeven(mediaIds);
                break;
            default:
                displayMultipleOfTwo(nOfMedia, mediaIds);
                break;
        }

        // Runs after the grid so the preview's own small layout params are not overwritten.
        if (hideCamera) {
            hideCamera();
        }
    }

    /*
     * DISPLAY SINGLE
     *
     * */
    private void displaySingle(Long mediaId) {
        // -1 is MATCH_PARENT, so with zero margins the tile covers the whole view.
        setVideoPosition(mTextureViews.get(mediaId), -1, -1, 0, 0, Gravity.TOP | Gravity.LEFT, false);
        if (AppSettings.IsTv()) {
            setLabelPosition(mTextViews.get(mediaId), -1, 0, 0);
        }
    }

    /*
     * HIDE CAMERA
     *
     * */

    private void hideCamera() {
        // A 2dp square in the top-left corner, kept visible and in front of the other tiles.
        // Example: density 3 gives 6px.
        int size = (int) (metrics.density * 2);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size,size);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        try {
            mTextureViews.get(cameraMediaId).setLayoutParams(layoutParams);
            mTextureViews.get(cameraMediaId).setVisibility(View.VISIBLE);
            mTextureViews.get(cameraMediaId).bringToFront();
            mTextureViews.get(cameraMediaId).setInPipMode(true);
        } catch (Exception e) {e.printStackTrace();}
        if (AppSettings.IsTv()) {
            setLabelPosition(mTextViews.get(cameraMediaId), 0, 0, 0);
        }

    }

    /*
     * DISPLAY PIP
     *
     * */
    private void displayPip(Long mediaId) {
        // Places the tile at pipWidth by pipHeight at the stored corner. While the overlay shows,
        // it gets the same 56dp down or 72dp up offset that onShowOverlay applies. Example:
        // density 2, view 1920 high, pip top 1440 is in the bottom half, so the margin becomes
        // 1440 - 144 = 1296.
        pipId = mediaId;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pipWidth, pipHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = pipTopMargin;

        if ((getActivity() != null) && ((VideoActivityInterface) getActivity()).isOverlayActive()) {
            int transMargin = 0;
            if (pipTopMargin < (viewHeight / 2)) {
                transMargin = 56;
            } else {
                transMargin = -72;
            }
            layoutParams.topMargin = (int) (pipTopMargin + (transMargin * metrics.density));
        }

        layoutParams.leftMargin = pipLeftMargin;
        try {
            mTextureViews.get(mediaId).setLayoutParams(layoutParams);
            mTextureViews.get(mediaId).setVisibility(View.VISIBLE);
            mTextureViews.get(mediaId).bringToFront();
            mTextureViews.get(mediaId).setInPipMode(true);
        } catch (Exception e) {e.printStackTrace();}

        if (AppSettings.IsTv()) {
            setLabelPosition(mTextViews.get(mediaId), -1, 0, 0);
        }
    }

    /*
     * ONE OR TWO
     *
     * */
    private void displayOneOrTwo(int nOfMedia, Set<Long> mediaIds) {
        // Portrait stacks the tiles as full-width rows of height/n. Landscape places them side by
        // side as full-height columns of width/n. Example: 1080x1920 with two tiles gives rows
        // 1080x960 at tops 0 and 960.
        int width = viewWidth;
        int height = viewHeight;
        int y;
        int x;
        int counter = 0;

        if (isPortrait(width, height)) {

            y = height/ nOfMedia;
            for (Long key : mediaIds) {
                x = -1;
                setVideoPosition(mTextureViews.get(key), x, y, 0, y * counter, Gravity.CENTER_HORIZONTAL, false);
                if (AppSettings.IsTv()) {
                    // Labels hang from the bottom edge, so the first of two rows lifts its label
                    // by one row height to sit under the top tile.
                    setLabelPosition(mTextViews.get(key), x, 0, (nOfMedia == 1 || (counter != 0)) ? 0 : y);
                }
                counter++;
            }
        } else {
            x = width / nOfMedia;
            for (Long key : mediaIds) {
                y = -1;
                setVideoPosition(mTextureViews.get(key), x, y, x * counter, 0, Gravity.CENTER_VERTICAL, false);
                if (AppSettings.IsTv()) {
                    setLabelPosition(mTextViews.get(key), x, x * counter, 0);
                }
                counter++;
            }
        }
    }

    /*
     * THREE
     *
     * */
    private void displayThree(Set<Long> mediaIds) {
        // Portrait puts the first tile across the top half and the other two side by side in the
        // bottom half. Landscape puts the first tile in the left half and stacks the other two on
        // the right. The +1 lets two halves cover an odd size: 1081/2 + 1 = 541, and 2 x 541 =
        // 1082.
        int width = viewWidth;
        int height = viewHeight;
        int x;
        int y;
        int counter = 0;

        if (isPortrait(width, height)) {

            y = (height / 2) + 1;
            x = (width / 2) + 1;
            for (Long key : mediaIds) {

                if (counter == 0) {
                    setVideoPosition(mTextureViews.get(key), -1, y, 0, 0, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), -1, 0, y);
                    }
                } else {
                    // Height -1 is MATCH_PARENT, which the FrameLayout reduces by the top margin
                    // y, so these tiles fill from the middle down.
                    setVideoPosition(mTextureViews.get(key), x, -1, x * (counter - 1), y, Gravity.BOTTOM | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x * (counter - 1), 0);
                    }
                }
                counter++;
            }

        } else {
            y = (height / 2) + 1;
            x = (width / 2) + 1;
            for (Long key : mediaIds) {
                if (counter == 0) {
                    setVideoPosition(mTextureViews.get(key), x, -1, 0, 0, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, 0, 0);
                    }
                } else
                    {

                    // Counter 1 takes the top right quarter and counter 2 the bottom right, each
                    // one half-height.
                    setVideoPosition(mTextureViews.get(key), x, y, x, (counter - 1) * y, Gravity.TOP | Gravity.RIGHT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x, counter == 1 ? y : 0);
                    }
                }
                counter++;
            }
        }
    }

    /*
     * FIVE
     *
     * */
    private void displayFive(Set<Long> mediaIds) {
        // Portrait uses three rows of height/3: two tiles on top, one full-width tile in the
        // middle, two at the bottom. Landscape uses three columns of width/3: two stacked tiles on
        // the left, one full-height tile in the middle, two stacked tiles on the right.
        int width = viewWidth;
        int height = viewHeight;
        int x;
        int y;
        int counter = 0;

        if (isPortrait(width, height)) {

            y = (height / 3) + 1;
            x = (width / 2) + 1;
            for (Long key : mediaIds) {

                if (counter <= 1) {
                    int leftMargin = x * counter;
                    setVideoPosition(mTextureViews.get(key), x, y, leftMargin, 0, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, leftMargin, y * 2);
                    }
                } else if (counter == 2) {

                    setVideoPosition(mTextureViews.get(key), -1, y, 0, y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), -1, 0, y);
                    }
                } else {
                    // Bottom gravity with a zero top margin pins both tiles to the last row.
                    // Counter 3 sits at left 0 and counter 4 at left x.
                    setVideoPosition(mTextureViews.get(key), x, y, x * (counter - 3), 0, Gravity.BOTTOM | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x * (counter - 3), 0);
                    }
                }
                counter++;
            }

        } else {
            y = (int) (height / 2) + 1;
            x = (int) (width / 3) + 1;
            for (Long key : mediaIds) {
                if (counter <= 1) {
                    setVideoPosition(mTextureViews.get(key), x, y, 0, counter * y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, 0, counter == 0 ? y : 0);
                    }
                } else if (counter == 2)
                {
                    setVideoPosition(mTextureViews.get(key), x, -1, x, 0, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x, 0);
                    }
                }
                else
                {
                    // Counter 3 gets top 0 and counter 4 gets top y in the right column.
                    setVideoPosition(mTextureViews.get(key), x, y, x * 2, y * (counter - 3), Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x * 2, counter == 3 ? y : 0);
                    }
                }
                counter++;
            }
        }
    }
    /*
     * SEVEN
     *
     * */
    private void displaySeven(Set<Long> mediaIds) {
        // Portrait uses a two-column grid of height/4 rows. Counters 0 and 1 fill the left column
        // of rows 0 and 1, and counter 2 spans both of those rows on the right. Counters 3 to 6
        // fill rows 2 and 3, with ceil(counter/2) giving rows 2, 2, 3, 3 and counter % 2 giving
        // columns right, left, right, left.
        int width = viewWidth;
        int height = viewHeight;
        int x;
        int y;
        int counter = 0;

        if (isPortrait(width, height)) {

            y = (height / 4) + 1;
            x = (width / 2) + 1;
            for (Long key : mediaIds) {

                if (counter <= 1) {
                    setVideoPosition(mTextureViews.get(key), x, y, 0, counter * y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, 0, counter == 0 ? y * 3 : y * 2);
                    }

                } else if (counter == 2) {
                    setVideoPosition(mTextureViews.get(key), x, y * 2, x, 0, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x, y * 2);
                    }
                } else {
                    final int bigMargin = ((counter % 2) * x);
                    final int topMargin = y * ((int)Math.ceil(((double) counter)/2));
                    setVideoPosition(mTextureViews.get(key), x, y, bigMargin, topMargin, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        if (counter <= 4) {
                            setLabelPosition(mTextViews.get(key), x, bigMargin, y);
                        } else {
                            setLabelPosition(mTextViews.get(key), x, bigMargin, 0);
                        }
                    }
                }
                counter++;
            }

        } else {
            // Landscape uses four columns of width/4 and two rows. Column 0 stacks counters 0 and
            // 1, counter 2 spans columns 1 and 2 on top, counters 3 and 4 take columns 1 and 2
            // below, and column 3 stacks counters 5 and 6, since (counter - 1) % 2 gives rows 0
            // and 1.
            y = (int) (height / 2) + 1;
            x = (int) (width / 4) + 1;
            for (Long key : mediaIds) {
                if (counter <= 1) {
                    setVideoPosition(mTextureViews.get(key), x, y, 0, counter * y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, 0, counter == 0 ? y : 0);
                    }
                } else if (counter == 2)
                {
                    setVideoPosition(mTextureViews.get(key), x * 2, y, x, 0, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x * 2, x, y);
                    }
                }
                else if (counter == 3)
                {
                    setVideoPosition(mTextureViews.get(key), x, y, x , y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x, 0);
                    }

                }
                else if (counter == 4)
                {
                    setVideoPosition(mTextureViews.get(key), x , y, x * 2, y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x * 2, 0);
                    }
                }

                else
                {
                    setVideoPosition(mTextureViews.get(key), x, y, x * 3, ((counter - 1) % 2) * y, Gravity.TOP | Gravity.LEFT, false);
                    if (AppSettings.IsTv()) {
                        setLabelPosition(mTextViews.get(key), x, x * 3, counter == 5 ? y : 0);
                    }
                }
                counter++;
            }
        }
    }
    /*
     * MULTIPLE OF TWO
     *
     * */
    private void displayMultipleOfTwo(int nOfMedia, Set<Long> mediaIds) {
        // Fills a grid two cells deep in the short direction. Portrait: column counter % 2, row
        // counter / 2. Example: 4 tiles at 1080x1920 are 541x961, and counter 3 lands at left 541,
        // top 961. An odd count such as 9 leaves the last row with only its left cell.
        int width = viewWidth;
        int height = viewHeight;
        int x;
        int y;
        int counter = 0;

        if (isPortrait(width, height)) {
            y = (height / (int) Math.ceil(nOfMedia / (double) 2)) + 1;
            x = (width / 2) + 1;
            for (Long key : mediaIds) {

                setVideoPosition(mTextureViews.get(key), x, y, (counter % 2) * x,
                        ((int) Math.ceil((double) (counter + 1) / 2) - 1) * y, Gravity.TOP | Gravity.LEFT, false);
                if (AppSettings.IsTv()) {
                    setLabelPosition(mTextViews.get(key), x, (counter % 2) * x,
                            ((int)Math.ceil((double)(mediaIds.size() -1 -  counter + 1)/2) -1) * y);
                }
                counter++;
            }

        } else {
            // Landscape swaps the roles: two rows, ceil(n/2) columns, with column counter / 2 and
            // row counter % 2.
            y = (int) (height / 2) + 1;
            x = (width / (int) Math.ceil(nOfMedia / (double) 2)) + 1;
            for (Long key : mediaIds) {
                setVideoPosition(mTextureViews.get(key), x, y,
                        ((int) Math.ceil((double) (counter + 1) / 2) - 1) * x,
                        (counter % 2) * y, Gravity.TOP | Gravity.LEFT, false);
                if (AppSettings.IsTv()) {
                    setLabelPosition(mTextViews.get(key), x,
                            ((int) Math.ceil((double)(counter + 1)/2)-1) * x, (mediaIds.size() - 1 - counter) % 2 * y);
                }
                counter++;
            }
        }
    }

    /*
     * NEED HIDE CAMERA
     *
     */
    private boolean needHideCamera() {
        // The preview is hidden only when all hold: the setting asks for it, more than one tile
        // exists, the channel receives voice media, our camera is running, and we are not a
        // voice-media user ourselves.
        if (mAppCtrl.getAppSettings().hideCameraPreview() &&
                (mTextureViews.size() > 1) &&
                mAppCtrl.getChannelData().isMediaVoiceRxEnabled() &&
                hasVideoTx() &&
                !mAppCtrl.isMediaVoiceUser(mAppCtrl.getNick())) return true;
        return false;
    }

    public boolean hasVideoTx() {
        // Reports the camera fragment's own running state, so it is false both before startTx and
        // after stopTx.
        if (camera != null)
            return camera.isRunning();
        return false;
    }

    @Override
    public void pauseVideoTx() {
        if (camera != null) {
            camera.pauseCamera();
            // The preview shows the avatar while capture is paused. resumeVideoTx reverses both
            // steps.
            cameraTextureView.showAvatar();
        }
    }

    @Override
    public void resumeVideoTx() {
        if (camera != null) {
            camera.resumeCamera();
            cameraTextureView.hideAvatar();
        }
    }


    private MyTextureView mCameraPreview;

    /*
     * **********************************************************************
     *
     * START AND STOP CAMERA
     *
     * **********************************************************************
     */
    @Override
    public void startTx() {
        Log.d("CAMERALOG", "VideoFragment: startTx");

        // A new camera fragment is built on each call, using the Camera2 or the legacy
        // implementation as the setting says. Both preview into the shared cameraTextureView.
        if (AppController.getInstance().getAppSettings().isCamera2Enabled()) {
            camera = Camera2VideoFragment.newInstance();
        } else {
            camera = CameraVideoFragment.newInstance();
        }
        camera.setDelegate(this);
        camera.setPreviewTexture(cameraTextureView);

        try {
            // A commit after state is saved throws IllegalStateException, so when not resumed the
            // add waits for onResume.
            if (isResumed()) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.cameraview, camera).commit();
            } else {
                needAddCameraViewOnResume = true;
                // The replace in onResume already takes out any earlier camera.
                needRemoveCameraViewOnResume = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopTx() {
        Log.d("CAMERALOG", "VideoFragment: stopTx");
        try {
            if (isResumed()) {
                if (camera != null)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(camera).commit();
            } else {
                needRemoveCameraViewOnResume = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared right away, even when the removal waits for onResume, so hasVideoTx and the tile
        // rebuild at once treat us as not transmitting.
        camera = null;
    }

    @Override
    public void flipCamera() {
        if (camera != null) camera.flipCamera();
    }

    /*
     * **********************************************************************
     *
     * SHOW AND HIDE CHANNEL AVATAR
     *
     * **********************************************************************
     */

    @Override
    public void showChannelAvatar() {
        Log.d("VideoFragment", "showChannelAvatar");
        // Cancels any pending delayed hide first, so this show is not undone moments later.
        hideChannelAvatarHandler.removeCallbacks(hideChannelAvatarRunnable);
        avatarView.setVisibility(View.VISIBLE);
        displayingChannelAvatar = true;
    }

    @Override
    public void hideChannelAvatar() {
        // The avatar stays for 1.5 seconds before it goes. A showChannelAvatar within that time
        // cancels the hide.
        hideChannelAvatarHandler.postDelayed(hideChannelAvatarRunnable, 1500);
    }

    @Override
    public void onClick(View v) {
        try {
            ((VideoActivityInterface) getActivity()).toggleOverlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * **********************************************************************
     *
     * CAMERA INTERFACE
     *
     * **********************************************************************
     */
    @Override
    public void onCameraData(VideoBucket videoBucket) {
        // Local frames go to whatever delegate is registered under the preview's id -1.
        MediaViewInterface delegate = mDelegates.get(cameraMediaId);
        if (delegate != null) {
            delegate.onVideoData(videoBucket);
        }
    }

    @Override
    public void onCameraStared() {
        // Starting the camera can change needHideCamera, but only on voice channels that have a
        // voice user, so only then is the layout redone.
        if ((mAppCtrl.getChannelData().isMediaVoiceRxEnabled() &&
                mAppCtrl.getMediaVoiceUser() != null)) {
            calculateView();
        }
    }

    /*
     * **********************************************************************
     *
     * UTILS
     *
     * **********************************************************************
     */

    private TextView createNickLabel(String nick) {
        // The camera placeholder's nick is replaced by our own nick.
        String _nick = nick.equalsIgnoreCase("#camera#") ? mAppCtrl.getNick() : nick;
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setTextColor(Color.WHITE);
        text.setText(_nick);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setBackgroundResource(R.drawable.gradient_black_transp_bottom_top);
        // Padding of 4dp top and bottom: 12px at density 3.
        text.setPadding(0, (int) (metrics.density * 4), 0, (int) (metrics.density * 4));
        return text;
    }

    /**
     * A width or height of -1 means MATCH_PARENT. New params replace any earlier gravity and
     * margins. Every caller here passes false, clearing pip mode that displayPip or hideCamera may
     * have set.
     */
    private void setVideoPosition(MyTextureView video, int width, int height, int left, int top, int gravity, boolean pipMode) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        layoutParams.gravity = gravity;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        try {
            video.setInPipMode(pipMode);
            video.setLayoutParams(layoutParams);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Labels are full or column width, wrap their height (-2), and hang from the bottom edge. The
     * bottom margin is the row offset less 2dp, so a label slightly overlaps the lower edge of its
     * tile. A null label makes setLayoutParams throw, which is only logged.
     */
    private void setLabelPosition(View label, int width, int left, int bottom) {
        if (!AppSettings.IsTv()) return;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, -2);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = left;
        layoutParams.bottomMargin = bottom - (int) (metrics.density * 2);

        try {
            label.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TV builds use a 4:3 cut-off: 1920x1080 is landscape because 1080 is not above 1440, while
     * 1024x800 is portrait because 800 > 768. Other builds compare height and width directly.
     */
    private boolean isPortrait(int width, int height) {
        if (AppSettings.IsTv()) {
            return (height > (int)(width * 0.75));
        }
        return height > width;
    }

    /*
     * **********************************************************************
     *
     * INTERFACES
     *
     * **********************************************************************
     */

    public interface MediaViewInterface {
        /**
         * Implemented by tile views. Each registers for one id through setDelegate and receives
         * every frame for that id.
         */
        void onVideoData(VideoBucket vBucket);
    }

}
