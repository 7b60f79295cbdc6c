/*
 * Shows one image or video that comes from a local file path, from a remote URL, or from the
 * user's choice in a picker. onCreate reads the intent extras and takes one of three paths. With
 * REQUEST_PICK_IMAGE set, it opens a picker, and onActivityResult puts the chosen item into the
 * image or video view and records mediaUri and mimeType. With a file path, it renders the file
 * directly, and also hands videos to an external player. With a URL, it loads the image on a
 * background thread. When a URL is present, the options menu offers to save it through the system
 * DownloadManager, and the ZoomListener callbacks switch fullscreen off and on.
 */
package tv.ip.my.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;

import tv.ip.box.R;
import tv.ip.my.controller.AudioRouteController;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.ZoomListener;
import tv.ip.my.util.ZoomableImageView;

public class MyImageViewActivity extends BaseActivity implements ZoomListener {

    public static final int DEFAULT_INT = 0;
    
	/**
	 * Remote address from IMAGE_FILE_URL. When it is non-null, onCreate takes the background-load
	 * path and onCreateOptionsMenu adds the download item.
	 */
	public String imageUrl;
	public String imageFilePath;
	/**
	 * Becomes the prefix of the saved download's name. downloadFile turns a null value into an
	 * empty prefix.
	 */
	public String fileName;
	
	/**
	 * Resolved type of the last picked item, set only in onActivityResult. It is separate from
	 * mime, which is the type requested through the intent.
	 */
	public String mimeType;
	public Uri mediaUri;
	
	/**
	 * When true, the screen works as a picker with a visible send button, and back reopens the
	 * picker instead of closing.
	 */
	public boolean requestPickImage;
    /**
     * Defaults to image/jpeg. Its image or video prefix decides which viewer is filled and, before
     * Android 13, which picker is launched.
     */
    public String mime;
	
	public ImageButton sendButton;
	
	public RelativeLayout rootView;
	public ZoomableImageView imageViewer;
	public AppImageView videoViewer;
	public ImageButton playButton;
	
	public androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Passed to requestPermissionsDefault when a download is requested on Android 9 and below.
     */
    public final com.google.firebase.crashlytics.internal.common.j permissionCallback = new com.google.firebase.crashlytics.internal.common.j(10, this);
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		
		{
			// The window draws behind the system bars. The status bar is tinted black at alpha
			// 0x99 (about 60%) and the navigation bar at 0x66 (about 40%).
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0x99000000);
			window.setNavigationBarColor(0x66000000);
		}
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras, or with neither a URL nor a path and no pick request, there is nothing
		// to show, so the activity finishes and returns before any view is looked up.
		if (extras != null) {
			imageUrl = extras.getString("IMAGE_FILE_URL", null);
			imageFilePath = extras.getString("IMAGE_FILE_URI", null);
			fileName = extras.getString("FILE_NAME", null);
            requestPickImage = extras.getBoolean("REQUEST_PICK_IMAGE");
            mime = extras.getString("mime", "image/jpeg");
			
			if (imageUrl == null && imageFilePath == null && !requestPickImage) {
				finish();
				return;
			}
		}
		else {
			finish();
			return;
		}
				
        toolbar = findViewById(R.id.app_bar);
        if (toolbar != null) {
			toolbar.setTitle("");
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
	        setSupportActionBar(toolbar);
	        
	        toolbar.setNavigationOnClickListener(new ImageViewClickListener(this, 0));
	        
	        // adjust toolbar for statusBar
	        final int resid = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
	        // True only when the framework boolean config_enableTranslucentDecor exists (non-zero
	        // id) and is set. In that case the toolbar is padded by the status bar height so its
	        // content sits below the bar; otherwise the padding stays 0.
	        final boolean hasStatusBar = ((resid != 0) && getResources().getBoolean(resid));
	        int statusBarHeight = 0;
	        
	        if(hasStatusBar) {
	            final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	            if (resourceId > 0) {
	                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
	            }
	        }
	        
	        toolbar.setPadding(0, statusBarHeight, 0, 0);
        }

		imageViewer = findViewById(R.id.imageViewer);
		videoViewer = findViewById(R.id.imageViewer2);
		playButton = findViewById(R.id.btn_play);
		rootView = findViewById(R.id.root_view);
				
		sendButton = findViewById(R.id.btn_send);
		
		rootView.setOnClickListener(new ImageViewClickListener(this, 1));
		
        // In pick mode nothing is rendered here. The picker opens at once, and a viewer is filled
        // only when onActivityResult gets a result.
        if (requestPickImage) {
            if (sendButton != null) {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setOnClickListener(new ImageViewClickListener(this, 2));
            }
            
            pickMedia();
        }
        else {
            if (sendButton != null) {
                sendButton.setVisibility(View.GONE);
            }
            if (imageFilePath != null) {
                if (imageFilePath.startsWith("file://")) {
                    imageFilePath = imageFilePath.substring("file://".length());
                }

                // Chosen by the prefix of mime. A type that starts with neither image nor video
                // changes no viewer.
                if (mime.startsWith("image")) {
                    Bitmap bitmap = kotlinx.coroutines.channels.CommonUtils.loadImage(imageFilePath);

                    // Padding is reset before the bitmap is set. Every image branch in
                    // onActivityResult repeats this same sequence.
                    imageViewer.paddingX = 0;
                    imageViewer.paddingY = 0;

                    imageViewer.setBitmap(bitmap);
                    // Registers this activity as the view's ZoomListener so that onControlsShown
                    // and onControlsHidden can be called back.
                    imageViewer.setListener(this);
                    imageViewer.setVisibility(View.VISIBLE);
                    videoViewer.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
                else if (mime.startsWith("video")) {
                    imageViewer.setVisibility(View.GONE);

                    videoViewer.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    // The video is shown as a preview in videoViewer and is also passed straight
                    // to playVideo, so an external player starts as soon as the screen opens.
                    videoViewer.setVideo(Uri.parse("file://" + imageFilePath));

                    playButton.setOnClickListener(new ImageViewClickListener(this, 3));

                    playVideo(imageFilePath);

                    // The app's own audio is muted and paused because playback moves to another
                    // app.
                    controller.muteMyHeart();
                    controller.pauseAudio(false);

                    // give up audio focus while the external player runs
                    AudioRouteController audioConfig = controller.audioConfig;
                    // A failure to abandon focus is only logged, so reset() below still runs.
                    try {
                        audioConfig.audioManager.abandonAudioFocus(audioConfig.resetSpeakerRoute);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioConfig.reset();
                }
            }
            else if (imageUrl != null) {
                // The URL is handled by UiTaskRunnable on a separate thread, not on the UI thread.
                UiTaskRunnable task = new UiTaskRunnable(4, this);

                new Thread(task, "TextureView: Download User Avatar").start();
            }
        }
	}

	public final void playVideo(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Uri videoURI = FileProvider.getUriForFile(this, "tv.ip.box.fileprovider",
						new File(filePath));

				intent.setDataAndType(videoURI, "video/*");
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
			}
			catch (Exception ex) {
				intent.setDataAndType(Uri.parse("file://" + filePath), "video/*");
			}
		}
		else {
			intent.setDataAndType(Uri.parse("file://" + filePath), "video/*");
		}

		try {
			startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.video_player_app_not_found, Toast.LENGTH_LONG).show();
		}
		catch(Exception ex) {
			Toast.makeText(this, R.string.video_player_app_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onBackPressed() {
        // Back never reaches super here. In pick mode it reopens the picker; otherwise it
        // finishes.
        if (requestPickImage) {
            pickMedia();
        }
        else {
            finish();
        }
	}
	
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The item id 1 added here is the same id that onOptionsItemSelected checks. Without a URL
        // the menu is left empty but is still shown.
        if(imageUrl != null) {
            menu.add(0, 1, 1, R.string.download);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == 1) {
            String fileUrl = imageUrl;

            // On Android 9 and below only the storage permission request is made here, and
            // permissionCallback receives the result. On newer versions the download starts
            // directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissionsDefault(permissionCallback, perms);
            }
            else {
                downloadFile(fileUrl, fileName);
            }
        }

        // The base class result is returned for every item, including id 1.
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * A tap on the image shows or hides the toolbar (ZoomTask); the system bars follow it.
	 */
	public final void onControlsShown() {
		// Visible controls mean fullscreen is off; onControlsHidden turns it back on.
		setFullscreen(false);
	}

	public final void onControlsHidden() {
		setFullscreen(true);
	}

	/**
	 * Reads the toolbar's current visibility state each time it is called.
	 */
	public final boolean isToolbarVisible() {
		return (toolbar.getVisibility() == View.VISIBLE);
	}

	/**
	 * Launches a picker whose result comes back in onActivityResult. On Android 13 and later it
	 * uses the system photo picker with request code 3 and type mime. Earlier versions use
	 * ACTION_PICK on the MediaStore images collection (code 1) or videos collection (code 2),
	 * chosen by the prefix of mime. On those versions a mime with neither prefix launches nothing.
	 */
	public final void pickMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // No picker is started while the activity is finishing. A missing handler or a launch
            // exception is also skipped silently, apart from a log entry.
            if (!isFinishing()) {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType(mime);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    try {
                        startActivityForResult(intent, 3);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            if (mime.startsWith("image")) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mime);

                try {
                    startActivityForResult(intent, 1);
                }
                catch(ActivityNotFoundException ex) {
                    // Shown when no app can handle the pick intent.
                    Toast.makeText(this, R.string.gallery_app_not_found, Toast.LENGTH_LONG).show();
                }
            }
            else if (mime.startsWith("video")) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mime);

                try {
                    startActivityForResult(intent, 2);
                }
                catch(ActivityNotFoundException ex) {
                    Toast.makeText(this, R.string.gallery_app_not_found, Toast.LENGTH_LONG).show();
                }
            }
        }
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or null data falls through to the finish() at the end, so backing out
		// of the picker closes the viewer.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && data != null) {
            Uri pickedUri = data.getData();

            String mimeType = null;
            // The content resolver's type is the first choice. Codes 1 and 2 fall back to the
            // MIME_TYPE column when it is null or empty, and any exception there leaves the value
            // unset.
            mimeType = getContentResolver().getType(pickedUri);

            if (requestCode == 1) {
                if (mimeType == null || mimeType.isEmpty()) {
                    try {
                        String[] proj = {MediaStore.Images.Media.MIME_TYPE};

                        try (Cursor cursor = getContentResolver().query(pickedUri, proj, null, null, null)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            mimeType = cursor.getString(columnIndex);
                        }
                    }
                    catch (Exception ex) {

                    }
                }

                // The picked image is copied into the external cache under the fixed name
                // cacheFile.tmp and decoded from that copy. If the copy is null, control falls
                // through to finish().
                File cacheFile = FileUtils.copyUriToExternalCache(this, pickedUri, "cacheFile.tmp");

                if (cacheFile != null) {
                    Bitmap bitmap = kotlinx.coroutines.channels.CommonUtils.loadPickedImage(cacheFile.getPath());

                    // A copy that cannot be decoded ends the screen after a toast.
                    if (bitmap == null) {
                        Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    imageViewer.paddingX = 0;
                    imageViewer.paddingY = 0;

                    imageViewer.setBitmap(bitmap);
                    imageViewer.setListener(this);
                    imageViewer.setVisibility(View.VISIBLE);
                    videoViewer.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);

                    mediaUri = Uri.parse(cacheFile.getPath());

                    // Default used when neither the resolver nor the column gave a type. The video
                    // branch defaults to video/mp4 instead.
                    if (mimeType == null || mimeType.isEmpty()) {
                        mimeType = "image/jpeg";
                    }

                    this.mimeType = mimeType;

                    // Returning here skips the finish() at the end of the method.
                    return;
                }
            }
            else if (requestCode == 2) {
                if (mimeType == null || mimeType.isEmpty()) {
                    try {
                        String[] proj = {MediaStore.Video.Media.MIME_TYPE};

                        try (Cursor cursor = getContentResolver().query(pickedUri, proj, null, null, null)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            mimeType = cursor.getString(columnIndex);
                        }
                    }
                    catch (Exception ex) {

                    }
                }

                // Videos are copied as cacheFile.mp4. The preview, the play button and mediaUri
                // all use this copy rather than the picked Uri.
                File cacheFile = FileUtils.copyUriToExternalCache(this, pickedUri, "cacheFile.mp4");

                if (cacheFile != null) {
                    imageViewer.setVisibility(View.GONE);

                    videoViewer.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    videoViewer.setVideo(Uri.parse("file://" + cacheFile.getPath()));

                    String cacheFilePath = cacheFile.getPath();
                    playButton.setOnClickListener(new ImageUrlClickListener(this, cacheFilePath, 0));

                    mediaUri = Uri.parse("file://" + cacheFile.getPath());

                    if (mimeType == null || mimeType.isEmpty()) {
                        mimeType = "video/mp4";
                    }

                    this.mimeType = mimeType;

                    return;
                }
            }
            else if (requestCode == 3) {
                // The photo picker result is turned into a file path through the MediaStore DATA
                // column. A null Uri or null cursor returns without finishing.
                Uri selectedImage = data.getData();

                if (null == selectedImage) {
                    return;
                }

                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                if (cursor == null) {
                    return;
                }

                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String selectedImagePath = cursor.getString(columnIndex);

                    // For code 3, mimeType is only the resolver's result, with no column fallback.
                    // Image types fill the image view, a null or non-video type finishes the
                    // screen, and video types fill the preview.
                    if (mimeType != null && mimeType.startsWith("image")) {
                        Bitmap bitmap = kotlinx.coroutines.channels.CommonUtils.loadPickedImage(selectedImagePath);

                        if (bitmap == null) {
                            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                        imageViewer.paddingX = 0;
                        imageViewer.paddingY = 0;

                        imageViewer.setBitmap(bitmap);
                        imageViewer.setListener(this);
                        imageViewer.setVisibility(View.VISIBLE);
                        videoViewer.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);

                        mediaUri = Uri.parse(selectedImagePath);
                        this.mimeType = mimeType;
                    }
                    else if (mimeType == null || !mimeType.startsWith("video")) {
                        finish();
                    }
                    else {
                        // Writes the resolved type into the result intent's "mime" extra.
                        data.putExtra("mime", mimeType);

                        imageViewer.setVisibility(View.GONE);
                        videoViewer.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        videoViewer.setVideo(Uri.parse("file://" + selectedImagePath));
                        playButton.setOnClickListener(new ImageUrlClickListener(this, selectedImagePath, 1));

                        selectedImagePath = "file://" + selectedImagePath;

                        mediaUri = Uri.parse(selectedImagePath);
                        this.mimeType = mimeType;
                    }
                }

                // Closes the cursor on both outcomes of moveToFirst. The earlier returns in this
                // branch happen before any cursor exists.
                cursor.close();
                return;
            }
            else {
                // Unknown request codes return without finishing the screen.
                return;
            }
		}
		
		// Reached on a cancelled pick, on missing data, or when the cache copy fails for code 1 or
		// 2.
		finish();
	}

	/**
	 * Queues url with DownloadManager into the public Downloads folder as "<prefix>_<last path
	 * segment>". For example, prefix "photo" and a URL ending in /files/abc.jpg give
	 * "photo_abc.jpg"; a null prefix gives "_abc.jpg". An empty url returns at once, and any
	 * exception while building or queuing the request is logged without a toast.
	 */
	public final void downloadFile(String url, String prefix) {
	    if (url.isEmpty()) {
	        return;
        }
		
		try {
			Uri uri = Uri.parse(url);

			if (prefix == null) {
			    prefix = "";
            }
			
			final String filename = String.format("%s_%s", prefix, uri.getLastPathSegment());
			final String request = uri.toString();
			
		    DownloadManager.Request r = new DownloadManager.Request(uri);

            // public Downloads folder, visible to gallery apps
            r.allowScanningByMediaScanner();
            // The notification stays visible after the download completes.
            r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		 
		    // Start download
		    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		    
		    // The toast is shown only after enqueue returns, and it names the chosen filename.
		    dm.enqueue(r);
		    
		    final String message = getString(R.string.downloading_file).concat(" ").concat(filename);
		    
		    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	}
}
