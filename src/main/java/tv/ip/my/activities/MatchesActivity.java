/*
 * Shows match candidates, one card at a time, for a session key. onCreate needs the EXTRA_SKEY
 * extra and a signed client and finishes without either. It then shows the loader, requests
 * matches through matchClient, sizes the image for the screen and reads the user's own location
 * from stored channel-poll data. loadMatch moves to an index in matchIds and builds an info line
 * from the stored age and distance for that key before posting a UI runnable. Past the end of the
 * list it clears the stored poll and posts a different runnable.
 */
package tv.ip.my.activities;

import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.AppImageView;

public class MatchesActivity extends BaseActivity
{
    public static final int DEFAULT_CODE = 0;

    public String sessionKey = "";

    public com.google.android.gms.common.api.internal.PollApiClient matchClient;
    /**
     * Raw collections. Entries in matchIds are cast to String keys, and matchLocations values are
     * cast to String and parsed as a JSON array of [longitude, latitude].
     */
    public final ArrayList matchIds = new ArrayList<> ();
    public final ArrayList candidateNames = new ArrayList<> ();
    public final ArrayList candidateLabels = new ArrayList<> ();
    public final TreeMap matchAges = new TreeMap<> ();
    public final TreeMap matchLocations = new TreeMap<> ();
    public String currentMatchKey, extraKey;
    public Location myLocation;
    public int currentIndex = 0, placeholderCountA = 0, placeholderCountB = 0;
    public String currentMatchInfo;

    public View loaderView, matchView, tryAgainView;

    public TextView userInfoText, matchNumText, matchCountText;
    public AppImageView imageView;
    public ImageButton matchButton, matchDisabledButton, cancelButton, closeButton;

    /**
     * Fields are written on the calling thread, and view work is handed to runOnUiThread, which
     * accepts calls from any thread.
     */
    public static void loadMatch (MatchesActivity activity, int index)
    {
        ArrayList matchIds = activity.matchIds;

        // Any index at or past the end clears this user's stored poll to 0 and an empty string and
        // shows runnable 1 instead of a card. An empty list does this at index 0.
        if (matchIds.size () <= index) {
            ChatDatabase.instance.setChannelPoll (activity.controller.username, 0, "");
            activity.runOnUiThread (new MatchUiRunnable(activity, 1));

        } else {
            activity.currentIndex = index;
            activity.currentMatchKey = (String) matchIds.get (index);

            String info = "";

            if (activity.matchAges.containsKey (activity.currentMatchKey))
            {
                // Locale.ENGLISH keeps the digits ASCII. An age of 27 gives "27" followed by the
                // years string.
                info = String.format (Locale.ENGLISH, "%d %s", activity.matchAges.get (activity.currentMatchKey),
                                      activity.getString (R.string.years));
            }

            // The distance is added only when both the user's own location and this match's
            // location are known.
            if (activity.myLocation != null && activity.matchLocations.containsKey (activity.currentMatchKey))
            {
                try {
                    JSONArray jsonArray = new JSONArray ((String) activity.matchLocations.get (activity.currentMatchKey));

                    // The array holds longitude first. For example, [-46.6, -23.5] sets longitude
                    // -46.6 and latitude -23.5.
                    if (jsonArray.length () == 2) {
                        double lon = jsonArray.getDouble (0);
                        double lat = jsonArray.getDouble (1);

                        Location location = new Location ("match_location");
                        location.setLatitude (lat);
                        location.setLongitude (lon);

                        // distanceTo returns meters, and the result is rounded up to whole
                        // kilometers. Example: 1500 m gives 1.5, which becomes 2 km, and 0 m stays
                        // 0 km.
                        int distKm = (int) Math.ceil (activity.myLocation.distanceTo (location) / 1000.0f);

                        if (!info.isEmpty ())
                            info += ", ";

                        // DecimalFormat uses the default locale's grouping, so 1234 becomes
                        // "1,234" under an English locale and "1.234" under a Brazilian one.
                        String formatted = new DecimalFormat ("#,###,###.#").format (distKm);
                        if (formatted == null)
                            formatted = String.valueOf (distKm);

                        // Combined with the age, this gives text such as "27 years, 2 km".
                        info += String.format (Locale.ENGLISH, "%s km", formatted);
                    }

                } catch (Exception e) {
                    // IGNORADO
                }
            }
            // The text is stored before the runnable is posted, so the runnable reads the new
            // value.
            activity.currentMatchInfo = info;

            activity.runOnUiThread (new MatchUiRunnable(activity, 0));
        }
    }

    @Override
    public final void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_matches);

        // finish() does not end onCreate. Without the extra, the activity closes before any
        // setup below runs.
        if (getIntent ().hasExtra ("EXTRA_SKEY"))
        {
            sessionKey = getIntent ().getStringExtra ("EXTRA_SKEY");

        } else {
            finish ();
            return;
        }

        try {
            // If getting the client fails, the error is reported and the screen finishes. The
            // return stops the views and request below from being set up.
            matchClient = controller.getSignedClient ();

        } catch (Exception e) {
            kotlinx.coroutines.AppHelpers.reportException (e);
            finish ();
            return;
        }

        loaderView = findViewById (R.id.loader_view);
        tryAgainView = findViewById (R.id.try_again_view);

        Button btnTryAgain = findViewById (R.id.btn_try_again);

        matchView = findViewById (R.id.match_view);
        imageView = findViewById (R.id.image_view);
        closeButton = findViewById (R.id.btn_close);
        cancelButton = findViewById (R.id.btn_cancel);
        matchButton = findViewById (R.id.btn_match);
        matchDisabledButton = findViewById (R.id.btn_match_disabled);
        userInfoText = findViewById (R.id.user_info);
        matchNumText = findViewById (R.id.match_num);
        matchCountText = findViewById (R.id.match_count);

        // The loader stays visible and the card stays hidden until the matches response is
        // handled.
        loaderView.setVisibility (View.VISIBLE);
        matchView.setVisibility (View.GONE);

        btnTryAgain.setOnClickListener (new PollVoteClickListener(this, 0));
        closeButton.setOnClickListener (new PollVoteClickListener(this, 1));
        cancelButton.setOnClickListener (new PollVoteClickListener(this, 2));
        matchButton.setOnClickListener (new PollVoteClickListener(this, 3));

        // The session key from the intent goes with the request. The response is handled by
        // MatchesResponseHandler, not by this method.
        matchClient.requestMatches (sessionKey, new MatchesResponseHandler(this, 0));

        // Ajusta formato de visualização da imagem

        float factor = 1.2277f;
        // The card margin is doubled below because it applies on both sides of the image.
        float gapSize = getResources ().getDimension (R.dimen.card_match_margin);
        // Converts 150 dp to pixels. At density 2.625 this is 393 px.
        int buttonSize = (int) (150 * getResources ().getDisplayMetrics ().density);

        gapSize *= 2;

        DisplayMetrics metrics = getResources ().getDisplayMetrics ();
        int newWidth, newHeight;

        // Ajusta dimensões do Image View
        if (metrics.heightPixels > metrics.widthPixels) {
            // Example in portrait at 1080x1920 with density 2.625 and a 32 px total gap:
            // (1920-393)/1080/1.2277 is about 1.15, which is capped at 1. The result is 1048 x
            // 1048.
            factor = (metrics.heightPixels - buttonSize) / (float) metrics.widthPixels / factor;

            // The cap keeps the height no greater than the width in portrait, so the image is at
            // most square.
            if (factor > 1) {
                factor = 1;
            }
            newWidth = Math.round (metrics.widthPixels - gapSize);
            newHeight = Math.round ((metrics.widthPixels - gapSize) * factor);

        } else {
            // Landscape always gets a square. With a height of 1080, a 32 px gap and a 393 px
            // button area, each side is 655 px.
            newWidth = Math.round (metrics.heightPixels - gapSize - buttonSize);
            newHeight = newWidth;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams ();

        params.height = newHeight;

        params.width = newWidth;
        imageView.setLayoutParams (params);

        // Carrega a localização do usuário
        String channelPollData = ChatDatabase.instance.getChannelPollData (controller.username);

        // The stored JSON is expected to hold a "data" object whose "location" is a string with a
        // JSON array. A missing location falls back to "[]", which has length 0 and sets nothing.
        // Any parse error also leaves myLocation null, so loadMatch shows no distances.
        if (channelPollData != null && !channelPollData.isEmpty ()) {

            try {
                JSONObject jsonObject = new JSONObject (channelPollData);
                JSONArray jsonArray;
                jsonObject = jsonObject.getJSONObject ("data");
                jsonArray = new JSONArray (jsonObject.optString ("location", "[]"));

                if (jsonArray.length () == 2) {
                    double lon = jsonArray.getDouble (0);
                    double lat = jsonArray.getDouble (1);

                    myLocation = new Location ("my_location");
                    myLocation.setLatitude (lat);
                    myLocation.setLongitude (lon);
                }
            }
            catch (Exception e) {
                // IGNORADO
            }
        }

    }

    @Override
    public final void onResume ()
    {
        super.onResume ();
    }
}
