/*
 * Shows a grid of feature cards for one room, picked by the room name stored under "EXTRA_ROOM" in
 * the saved state or in the launching intent. onCreate looks the room up in the controller's topic
 * store and adds built-in cards, each gated by server settings. It then adds one card per related
 * topic that passes its checks, and finally sizes the grid columns from the screen width. Each
 * card is a UserFilterState in featureItems. The other public methods change a card's flags and
 * redraw the whole list, start a token request, open the room's channel or show a dialog.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import tv.ip.box.R;
import tv.ip.my.room.RoomCard;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.NotificationType;

public class RoomFeaturesActivity extends BaseActivity {

    /**
     * Column count. It starts at 2, and onCreate replaces it with the screen width in dp divided
     * by 180, never going below 2.
     */
    public int spanCount = 2;
    public Toolbar toolbar;
    public GridLayoutManager layoutManager;
    public RecyclerView featureList;
    public CardAdapter featureAdapter;
    /**
     * Card states, in the order they are added: the built-in cards first, then the related-topic
     * cards.
     */
    public ArrayList<UserFilterState> featureItems;
    /**
     * The room found by name in onCreate. It stays null when no name or no room is found, and in
     * both cases the activity finishes.
     */
    public TopicRecord roomInfo;
    public static final int NO_ROOM_TYPE = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_features);
        featureList = findViewById(R.id.feature_list_view);
        toolbar = findViewById(R.id.app_bar);

        if (toolbar != null) {
            // The title is a bare line break until the room's topic is known, a few steps below.
            toolbar.setTitle("\r\n");
            toolbar.setNavigationIcon(R.drawable.ic_close_main_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener((view) -> finish());
        }

        String channelName = "";

        // Saved state is checked before the intent, so a recreated activity keeps the same room
        // even if the intent differs.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_ROOM")) {
            channelName = savedInstanceState.getString("EXTRA_ROOM");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("EXTRA_ROOM")) {
                channelName = getIntent().getExtras().getString("EXTRA_ROOM");
            }
        }

        // finish() does not return from onCreate; it is the else branch that keeps the rest from
        // running when there is no name.
        if (channelName == null || channelName.isEmpty()) {
            finish();
        } else {
            roomInfo = controller.topicStore.findRoom(channelName);

            // An unknown room name also closes the screen. The return stops before the adapter and
            // grid are built.
            if(roomInfo != null){
                toolbar.setTitle(roomInfo.topic);
            }else{
                finish();
                return;
            }

            layoutManager = new GridLayoutManager(this, spanCount);
            featureItems = new ArrayList<>();
            featureList.setLayoutManager(layoutManager);
            featureAdapter = new CardAdapter(NO_ROOM_TYPE,this);
            featureList.setAdapter(featureAdapter);


            featureItems.clear();

            // Tasks appear only when a tasks URL is configured. Each built-in card gets a
            // FilterCallback with its own index, 0 to 3.
            if (controller.settings.tmsUrl != null) {
                featureItems.add(new UserFilterState(R.string.feature_tasks_label, R.drawable.ic_forms_off,36, new FilterCallback(this,0)));
            }

            // The virtual room card is the only built-in card that is added unconditionally.
            featureItems.add(new UserFilterState(R.string.virtual_room, R.drawable.ic_video_on_36dp, 42, new FilterCallback(this,1)));

            if(controller.settings.feedUrl != null){
                featureItems.add(new UserFilterState(R.string.mural,R.drawable.ic_feed_24,48,new FilterCallback(this,2)));
            }

            // Recordings need three things: a recordings URL, the room feature turned on in
            // settings, and a pinned room.
            if(controller.settings.csmUrl != null && controller.settings.csmRoomEnabled && roomInfo.isPinned){
                featureItems.add(new UserFilterState(R.string.recordings,R.drawable.ic_baseline_video_library_24,36,new FilterCallback(this,3)));
            }

            // Related topics are copied into a set first, so cards that are equal as RoomCard
            // objects produce a single entry.
            Set<RoomCard> cards = (Set<RoomCard>) kotlin.collections.CollectionsKt.toSet(roomInfo.relatedTopics);

            for(RoomCard card : cards){
                Objects.toString(card);

                String type = card.getType();

                // A card with no type is skipped entirely and never reaches the list.
                if(type == null) continue;

                int label = 0;
                // Resource names from the card are resolved at run time with getIdentifier. A
                // missing or empty name leaves 0, and getIdentifier also returns 0 when no
                // resource of that name and kind exists.
                if(card.getLabelId() != null && !card.getLabelId().isEmpty()){
                    label = getResources().getIdentifier(card.getLabelId(), "string", getPackageName());
                }

                String labelText = card.getLabel();

                int icon = 0;
                if(card.getIconId() != null && !card.getIconId().isEmpty()){
                    icon = getResources().getIdentifier(card.getIconId(), "drawable", getPackageName());
                }

                int iconDark = 0;
                if(card.getDarkIconId() != null && !card.getDarkIconId().isEmpty()){
                    iconDark = getResources().getIdentifier(card.getDarkIconId(), "drawable", getPackageName());
                }

                // The URL placeholders decide two things: whether the card is shown at all, and
                // whether it counts as ready.
                List<String> urlPlaceholders = card.getUrlPlaceholders();



                //passado aqui pois não aparecerá na lista final
                if(urlPlaceholders.contains("!email") && (controller.settings.userInfo.userEmail == null || controller.settings.userInfo.userEmail.isEmpty())){
                    continue;
                }


                // A card is ready only when its type is known and every one of its placeholders is
                // known. For example, a known type with placeholders ["!email", "!other"], where
                // "!other" is not in the known list, ends up not ready. A known type with an empty
                // placeholder list stays ready.
                boolean cardReady = RoomCard.getKnowTypes().contains(type);


                if(cardReady){
                    for(String placeHolder : urlPlaceholders){
                        if(!RoomCard.getKnowPlaceHolders().contains(placeHolder)){
                            cardReady = false;
                            break;
                        }
                    }
                }

                // A card with a resolved icon resource gets size 36, and one without gets 96.
                // hasIcon below follows the same icon != 0 test.
                int iconSize = icon != 0 ? 36 : 96;

                com.google.android.datatransport.runtime.scheduling.persistence.FeatureCardCallback callback =
                        new com.google.android.datatransport.runtime.scheduling.persistence.FeatureCardCallback(this, card, type, urlPlaceholders);

                UserFilterState featureCardState = new UserFilterState();
                featureCardState.failed = false;
                featureCardState.labelRes = label;
                featureCardState.label = labelText;
                featureCardState.iconRes = icon;
                featureCardState.darkIconRes = iconDark;
                featureCardState.icon = card.getIcon();
                featureCardState.darkIcon = card.getDarkIcon();
                featureCardState.iconSize = iconSize;
                featureCardState.hasIcon = icon != 0;
                featureCardState.action = callback;
                // A ready card starts in the loading state. markFeatureReady and markFeatureFailed
                // are the methods here that clear it.
                featureCardState.loading = cardReady;
                featureItems.add(featureCardState);
            }


            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();


            // The cast binds to screenDpWidth before the integer division. For example, 1080 px at
            // density 2.625 is about 411 dp, and 411 / 180 = 2 columns; 1280 dp gives 7. Any
            // exception is swallowed, which leaves the 2-column layout set earlier.
            try {
                float screenDpWidth = displayMetrics.widthPixels / displayMetrics.density;

                spanCount = (int) screenDpWidth / 180;
                spanCount = Math.max(spanCount,2);
                layoutManager.setSpanCount(spanCount);
            }catch (Exception e){
            }


        }

    }


    /**
     * Sends an authorized POST for the given service with the card's label as card_label,
     * formatted with Locale.ENGLISH. The reply goes to a TokenRequestCallback that holds the
     * redirect, the service, the card and this activity.
     */
    public final void requestExternalToken(UserFilterState featureCardState, String redirect, String service) {
        controller.notificationClient.sendPOSTAuthorized(
                String.format(Locale.ENGLISH, "/mas/external-auth/%s/generate?card_label=%s", service, featureCardState.label),
                NotificationType.NOTIFICATION_GET_EXTERNAL_TOKEN,
                new TokenRequestCallback(
                        redirect,
                        service,
                        featureCardState,
                        this
                )
        );
    }

    /**
     * The bundle carries the channel name and IGNORE_FEATURES_SCREEN set to true, and both are
     * handed to openChannel.
     */
    public final void openRoomChannel() {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CHANNEL", roomInfo.getDisplayName());
        bundle.putBoolean("IGNORE_FEATURES_SCREEN", true);
        openChannel(roomInfo.getDisplayName(),bundle);
    }



    /**
     * Can be called from a background thread, because the dialog is built and shown inside
     * runOnUiThread.
     */
    public final void showMessage(String title, String message) {
        runOnUiThread(() -> {
            new AlertDialog.Builder(RoomFeaturesActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .create()
                    .show();
        });
    }


    /**
     * A card is switched off while its action runs and on again afterwards; the list redraws each
     * time.
     */
    public final void setFeatureEnabled(UserFilterState userFilterState, boolean enabled) {
        userFilterState.enabled = enabled;
        featureAdapter.notifyDataSetChanged();
    }

    /**
     * When isAdd is true, a RoomFeaturesRetryTask with code 0 is posted on the main looper after
     * 300 ms. Otherwise loading is cleared at once and the list is redrawn, and any exception from
     * the adapter is ignored.
     */
    public final void markFeatureReady(UserFilterState userFilterState, boolean isAdd) {
        if (isAdd) {
            new Handler(Looper.getMainLooper()).postDelayed(new RoomFeaturesRetryTask(this,userFilterState,0), 300);
        } else {
            try {
                userFilterState.loading = false;
                featureAdapter.notifyDataSetChanged();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * The mirror of markFeatureReady. A false isAdd posts a RoomFeaturesRetryTask with code 1
     * after 300 ms; a true isAdd marks the card failed and no longer loading.
     */
    public final void markFeatureFailed(UserFilterState userFilterState, boolean isAdd) {
        if (!isAdd) {
            new Handler(Looper.getMainLooper()).postDelayed(new RoomFeaturesRetryTask(this,userFilterState,1), 300);
        } else {
            try {
                userFilterState.failed = true;
                userFilterState.loading = false;
                featureAdapter.notifyDataSetChanged();
            } catch (Exception ignore) {

            }
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_room_features, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_details is handled here, and every item still passes to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case R.id.menu_details:

                // The details dialog shows the room topic and its parent categories' names. The
                // categories line is hidden when formatting yields null or an empty string.
                View view = View.inflate(this, R.layout.dialog_room_detail_view, null);

                TextView txtTopic = view.findViewById(R.id.txt_topic);
                TextView txtCategories = view.findViewById(R.id.txt_categories);


                txtTopic.setText(roomInfo.topic);


                String categoryName = controller.topicStore.formatCategoryNames(kotlin.collections.CollectionsKt.toSet(roomInfo.parentTopics));

                if (categoryName == null || categoryName.isEmpty()) {
                    txtCategories.setVisibility(View.GONE);
                } else {
                    txtCategories.setText(categoryName);
                }

                new AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton(R.string.close, (dialogInterface, i) -> {
                        })
                        .create()
                        .show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
