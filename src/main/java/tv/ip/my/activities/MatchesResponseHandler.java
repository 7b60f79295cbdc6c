/*
 * Receives API results for the matches screen; the action code tells which request each handler
 * belongs to. Action 0 parses the match lists into the activity and calls
 * MatchesActivity.loadMatch. Any code other than 0, 1 and 2 records the current key as liked and
 * fetches that user's profile with a handler of action 1. Action 1 stores the parsed user and
 * posts a MatchUiRunnable, and action 2 loads the match after currentIndex. Errors reach the UI
 * thread for actions 0, 2 and 3.
 */
package tv.ip.my.activities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.User;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public final class MatchesResponseHandler extends androidx.core.content.res.ApiCallback
{
    public final int action;
    public final MatchesActivity activity;

    public MatchesResponseHandler(MatchesActivity activity_i, int action_i)
    {
        action=action_i;
        activity=activity_i;
    }

    @Override
    public void onSuccess(JSONObject json, NotificationType type) throws JSONException
    {
        switch (action)
        {
            case 0:
            {
                JSONObject data=json.getJSONObject("body").getJSONObject("data");
                JSONArray matches=data.optJSONArray("matches");
                JSONArray dislikes=data.optJSONArray("dislikes");
                JSONArray likes=data.optJSONArray("likes");
                // matches_max defaults to 0 when it is absent. A value of 0 or less clears the
                // user's channel poll and finishes the activity without reading the arrays.
                activity.placeholderCountB=data.optInt("matches_max",0);
                if (activity.placeholderCountB<=0)
                {
                    ChatDatabase.instance.setChannelPoll(activity.controller.username,0,"");
                    activity.finish();
                }
                else
                {
                    // Parsed entries are appended to the activity's existing lists rather than
                    // replacing them.
                    ArrayList<String> newMatches=activity.matchIds;
                    if (matches!=null)
                    {
                        for (int i=0;i<matches.length();i++)
                        {
                            JSONObject item=matches.getJSONObject(i);
                            String key=item.getString("nick");
                            // Cached images for each nick are cleared before it is listed. Age and
                            // location are stored only when the item has them, and a location is
                            // stored as its JSON array text.
                            ChatController.clearUserImages(key);
                            newMatches.add(key);
                            if (item.has("age")) activity.matchAges.put(key,item.getInt("age"));
                            if (item.has("location")) activity.matchLocations.put(key,item.getJSONArray("location").toString());
                        }
                    }
                    ArrayList<String> newDislikes=activity.candidateNames;
                    if (dislikes!=null)
                    {
                        for (int i=0;i<dislikes.length();i++)
                        {
                            String item=dislikes.getString(i);
                            newDislikes.add(item);
                        }
                    }
                    ArrayList<String> newLikes=activity.candidateLabels;
                    if (likes!=null)
                    {
                        for (int i=0;i<likes.length();i++)
                        {
                            String item=likes.getString(i);
                            newLikes.add(item);
                        }
                    }
                    // The cap is lowered to the number of matches actually held, so matches_max 10
                    // with 4 matches gives placeholderCountB 4.
                    activity.placeholderCountA=newMatches.size();
                    activity.placeholderCountB=Math.min(activity.placeholderCountB,activity.placeholderCountA);
                    // Loading starts at the count of entries already liked or disliked, so 2 likes
                    // and 3 dislikes start loadMatch at 5.
                    int j=newLikes.size()+newDislikes.size();
                    MatchesActivity.loadMatch(activity,j);
                }
                break;
            }
            case 1:
            {
                String matchKey=activity.currentMatchKey;
                Object body=json.get("body");
                // The class check is exact, so any body that is not a plain JSONObject leaves the
                // activity unchanged.
                if (body.getClass()==JSONObject.class)
                {
                    JSONObject data=json.getJSONObject("body");
                    User user=User.parseAndStore(data,null);
                    activity.extraKey=user.getDisplayName();
                    activity.runOnUiThread(new MatchUiRunnable(activity, 2));
                }
                break;
            }
            case 2:
            {
                // After the previous request succeeds, the next match is loaded at currentIndex +
                // 1.
                int j=activity.currentIndex+1;
                MatchesActivity.loadMatch(activity,j);
                break;
            }
            default:
            {
                // The key is added to candidateLabels even when it is empty, but the profile is
                // fetched only for a non-empty key.
                activity.candidateLabels.add(activity.currentMatchKey);
                if (!activity.currentMatchKey.isEmpty())
                {
                    String matchKey=activity.currentMatchKey;
                    activity.controller.dataStore.getUserProfile(matchKey, new MatchesResponseHandler(activity, 1));
                }
            }
        }
    }

    @Override
    public void onError(ApiException e, String errorMessage, NotificationType type)
    {
        // Action 1, and any code other than 0, 2 and 3, has no error branch, so its failures
        // produce no UI change.
        switch (action)
        {
            case 0:
            {
                activity.runOnUiThread(new androidx.activity.UiRunnable(28,this));
                break;
            }
            case 2:
            {
                activity.runOnUiThread(new androidx.activity.UiRunnable(29,this));
                break;
            }
            case 3:
            {
                activity.runOnUiThread(new UiTaskRunnable(0,this));
            }
        }
    }
}
