/*
 * Shows the user's cloud media library and uploads newly picked videos into it. Each resume and
 * each swipe requests a fresh listing through the CloudController taken from the base controller
 * in onCreate, so onCreate must run before loadLibrary. The upload button opens a picker;
 * onActivityResult copies the chosen file into the app's media folder, saves a MediaItem to
 * ChatDatabase and passes it to startDownload. startDownload lists the item, queues it in the
 * cloud controller and uploads it through MainController's NotificationClient under a wake lock.
 * Long-pressing a row opens rename and delete dialogs, which share the base activity's
 * currentDialog slot.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import tv.ip.box.R;
import tv.ip.my.cloudStream.CloudController;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.cloudStream.Request;
import tv.ip.my.cloudStream.ResultCallback;
import tv.ip.my.cloudStream.UploadCallback;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.MainController;
import tv.ip.my.controller.HttpTransferCallback;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.MediaItem;
import tv.ip.my.util.FileUtils;

public class MyMediaLibraryListActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Taken from controller.cloudStreamManager in onCreate; it is null before that.
     */
    public CloudController cloudStream;
    /**
     * Name of the last picked file with ".mp4" removed, set in onActivityResult.
     */
    public String fileName;
    /**
     * First set to the media folder path, then replaced by the absolute path of the copied file.
     */
    public String filePath;
    public ListView listView;
    public SharedListAdapter mAdapter;
    /**
     * MediaItem rows; startDownload appends to it and the context menu reads it by the
     * long-pressed list position, so its order must match the list's rows.
     */
    public final ArrayList items = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;
    public androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Builds a LIST request with the next request id, type 1, the session id as channel and
     * playlist_id "active", and wraps the reply handling in a ResultCallback over this controller
     * before dispatching it.
     */
    public final void loadLibrary() {
        // Reset runs before the new request id is taken from the controller.
        this.cloudStream.reset();
        CloudController cloudStream = this.cloudStream;
        com.google.firebase.crashlytics.internal.common.j callback = new com.google.firebase.crashlytics.internal.common.j(12, this);
        com.google.firebase.messaging.AppCallback builder = new com.google.firebase.messaging.AppCallback(19);
        builder.setId(cloudStream.nextRequestId());
        builder.setType(1);
        builder.setCommand(CommandType.LIST);
        builder.setChannel(cloudStream.sessionId);
        builder.putExtra("playlist_id", "active");
        builder.setListener(new ResultCallback(cloudStream, callback, 7));
        cloudStream.dispatch((Request) builder.b);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onResume, because loadLibrary reads this field.
        this.cloudStream = this.controller.cloudStreamManager;
        setContentView(R.layout.activity_media_library_list);
        this.toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
        if (this.toolbar != null) {
            this.toolbar.setTitle(R.string.library);
            setSupportActionBar(this.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // A swipe runs MediaLibraryRefreshListener bound to this activity.
        this.swipeRefresh.setOnRefreshListener(new MediaLibraryRefreshListener(this));
        this.swipeRefresh.setColorSchemeResources(R.color.accentColor);
        this.listView = (ListView) findViewById(R.id.listView);
        this.mAdapter = new SharedListAdapter(this);
        this.listView.setAdapter(this.mAdapter);
        // Mode 1 is ListView.TRANSCRIPT_MODE_NORMAL: the list scrolls to new rows only when it is
        // already at the bottom.
        this.listView.setTranscriptMode(1);
        // Long presses on the list now reach onCreateContextMenu.
        registerForContextMenu(this.listView);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The spinner is switched on at every resume, just before the listing request goes out.
        this.swipeRefresh.setRefreshing(true);
        loadLibrary();
    }

    /**
     * Lists the item, queues it in the cloud controller and uploads its file, unless attachments
     * are disabled in the settings, in which case it is only listed and queued. The item's
     * position is overwritten to 5 whatever the caller set.
     */
    public final void startDownload(MediaItem item) {
        File source = new File(item.filePath);
        boolean exists = false;
        item.position = 5;
        Iterator<MediaItem> it = this.items.iterator();
        // Paths are compared ignoring case. For example, an existing "/m/Clip.mp4" blocks adding
        // "/m/clip.mp4", but the new item is still queued and uploaded.
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (item.filePath.equalsIgnoreCase(it.next().filePath)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            this.items.add(item);
        }
        this.mAdapter.notifyDataSetChanged();
        // The posted task runs on the list's UI thread after the adapter change above.
        this.listView.post(new UiTaskRunnable(7, this));
        CloudController cloudStream = this.cloudStream;
        MediaLibraryRefreshListener listener = new MediaLibraryRefreshListener(this);
        cloudStream.enqueue(item);
        MainController mainController = (MainController) cloudStream.chat;
        UploadCallback resultCallback = new UploadCallback(0, cloudStream, item, listener);
        if (!mainController.settings.isSendAttachmentsDisabled()) {
            // Keep the CPU awake while the first of the running uploads is in progress
            if (mainController.activeUploads <= 0) {
                PowerManager powerManager = (PowerManager) mainController.context.getSystemService("power");
                if (powerManager != null) {
                    (mainController.uploadWakeLock = powerManager.newWakeLock(1, mainController.getClass().getName())).acquire(600000L);
                }
            }
            HttpTransferCallback progressListener = new HttpTransferCallback(mainController, 0, item);
            // The upload callback wraps resultCallback, which carries the cloud controller, the
            // item and a refresh listener for this activity.
            UploadCallback uploadCallback = new UploadCallback(mainController, resultCallback, item);
            // The counter rises before the upload starts, so a second upload begun meanwhile takes
            // no new wake lock.
            mainController.activeUploads++;
            NotificationClient client = mainController.client;
            // Ordinal 1 or 3 uploads as "audio/mp3"; every other ordinal uploads as "video/mp4".
            int contentType = androidx.compose.ui.node.IntEnum.ordinal(item.mediaType);
            client.uploadFile(source, contentType != 1 && contentType != 3 ? "video/mp4" : "audio/mp3", item.durationSeconds, false, true, false, uploadCallback, progressListener);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_library_list_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen. The upload button opens MyImageViewActivity in pick mode for
        // video/mp4 with request code 2, which onActivityResult handles.
        if (item.getItemId() != android.R.id.home) {
            if (item.getItemId() != R.id.btn_menu_upload) {
                return super.onOptionsItemSelected(item);
            }
            Intent intent = new Intent(this, MyImageViewActivity.class);
            intent.putExtra("REQUEST_PICK_IMAGE", true);
            intent.putExtra("mime", "video/mp4");
            startActivityForResult(intent, 2);
            return false;
        } else {
            finish();
            return true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data does nothing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                return;
            }
            // Used when the provider gives no non-empty _display_name.
            String displayName = "arquivo selecionado";
            Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex("_display_name");
                        String name2 = cursor.getString(nameIndex);
                        if (name2 != null) {
                            if (!name2.isEmpty()) {
                                displayName = name2;
                            }
                        }
                        int sizeIndex = cursor.getColumnIndex("_size");
                        if (!cursor.isNull(sizeIndex)) {
                            cursor.getString(sizeIndex);
                        }
                        // For example, "trip.mp4" becomes "trip". replace removes every
                        // occurrence, so "a.mp4.mp4" also becomes "a".
                        this.fileName = displayName.replace(".mp4", "");
                        // The folder is the root folder plus the cloudstream media folder name.
                        // mkdir creates only that last level.
                        this.filePath = String.format("%s/%s", FileUtils.getRootFolder(this), getString(R.string.cloudstream_media_folder_name));
                        File mediaDir = new File(this.filePath);
                        if (!mediaDir.exists()) {
                            mediaDir.mkdir();
                        }
                        mediaDir.getAbsolutePath();
                        // The picked content is copied into the media folder under its display
                        // name, and filePath now points at the copy.
                        File tempFile = FileUtils.copyUriToTempFile(displayName, this, selectedImage, this.filePath);
                        this.filePath = tempFile.getAbsolutePath();
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.filePath = this.filePath;
                        mediaItem.fileName = this.fileName;
                        // The duration in seconds comes from the copied file. The duration field
                        // stores the current time in milliseconds, and path stores the logged-in
                        // username.
                        mediaItem.durationSeconds = FileUtils.getVideoDurationSeconds(tempFile);
                        mediaItem.mediaType = 5;
                        mediaItem.duration = System.currentTimeMillis();
                        mediaItem.position = 3;
                        mediaItem.path = MainController.instance.username;
                        // The item is saved to the database before its status is changed and the
                        // upload begins.
                        ChatDatabase.instance.saveMedia(mediaItem);
                        if (mediaItem.filePath.equalsIgnoreCase(this.filePath)) {
                            mediaItem.position = 4;
                            ChatDatabase.instance.decrementMediaStatus(this.filePath, 4);
                            startDownload(mediaItem);
                        }
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final ClientListener createControllerListener() {
        // Controller events for this screen go through a CallbackDispatcher bound to this activity
        // with code 12.
        return new CallbackDispatcher(this, this, 12);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the media list gets a menu. Rename uses MediaItemMenuClickListener mode 0 and
        // delete uses mode 1, both for the item at the pressed position.
        if (v.getId() == R.id.listView) {
            ListView list = (ListView) v;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MediaItem item = (MediaItem) this.items.get(info.position);
            menu.add(R.string.rename).setOnMenuItemClickListener(new MediaItemMenuClickListener(this, item, 0));
            menu.add(R.string.delete_library_item).setOnMenuItemClickListener(new MediaItemMenuClickListener(this, item, 1));
        }
    }

    /**
     * Builds a text field filled with the current file name. Margins scale with density: at 2.0
     * they are 48 px left and right and 12 px top and bottom. Apply hands the item and the field
     * to InputDialogClickListener.
     */
    public static void showRenameDialog(MyMediaLibraryListActivity activity, MediaItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.rename_file);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        float scale = activity.getResources().getDisplayMetrics().density;
        int horizontalMargin = (int) (24.0f * scale);
        int verticalMargin = (int) (scale * 6.0f);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        input.setLayoutParams(params);
        input.setText(item.fileName);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.setMargins(horizontalMargin, (int) (scale * 16.0f), horizontalMargin, (int) (-6.0f * scale));
        layout.addView(input, params);
        builder.setView(layout);
        builder.setPositiveButton(activity.getString(R.string.apply), new InputDialogClickListener(activity, item, input, 2));
        builder.setNegativeButton(activity.getString(R.string.cancel), new tv.ip.my.chat.fragments.DismissClickListener(0));
        builder.show();
    }

    /**
     * Any open dialog is dismissed first, so currentDialog holds only this one. Confirming runs
     * MediaLibraryDeleteListener in mode 0.
     */
    public static void showDeleteDialog(MyMediaLibraryListActivity activity, MediaItem item) {
        activity.dismissDialog();
        activity.currentDialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_delete_library_item_title).setMessage(R.string.dialog_delete_library_item_msg).setPositiveButton(R.string.dialog_delete_library_item_confirm_btn, new MediaLibraryDeleteListener(activity, item, 0)).setNegativeButton(R.string.cancel, new tv.ip.my.chat.fragments.DismissClickListener(3)).create();
        activity.currentDialog.show();
    }

    /**
     * Same dismiss-and-replace pattern as the delete dialog, but confirming runs
     * MediaLibraryDeleteListener in mode 1.
     */
    public static void showDeleteErrorDialog(MyMediaLibraryListActivity activity, MediaItem item) {
        activity.dismissDialog();
        activity.currentDialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_delete_library_item_error_title).setMessage(R.string.dialog_delete_library_item_error_msg).setPositiveButton(R.string.dialog_delete_library_item_error_confirm_btn, new MediaLibraryDeleteListener(activity, item, 1)).setNegativeButton(R.string.cancel, new tv.ip.my.chat.fragments.DismissClickListener(4)).create();
        activity.currentDialog.show();
    }
}
