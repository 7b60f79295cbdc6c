/*
 * Builds a tutorial from a JSON body: an app version, an activity class name and an ordered list
 * of TutorialPage objects whose text is chosen for the device language. A parsing error is printed
 * and stops further parsing. getCacheKey combines version and class name into a lookup key.
 */
package tv.ip.my.model;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Tutorial
{

    public final int appVersion;
    public final String activityClassName;

    public final ArrayList pages = new ArrayList();


    public Tutorial(String body)
    {
        super();

        // Locals let the final fields below be assigned exactly once, even when parsing throws
        // part way.
        int appVersion = 0;
        String activityClassName = null;

        try
        {
            final JSONObject object = new JSONObject(body);

            appVersion = object.optInt("app_version", 0);
            activityClassName = object.optString("activity_class_name", null);

            // A full language tag such as "pt-BR"; a text object keyed only "pt" does not match
            // it.
            final String language = Locale.getDefault().toLanguageTag();

            JSONArray array = object.optJSONArray("pages");
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // A non-object entry throws JSONException and ends the loop, keeping the pages
                    // added before it.
                    final JSONObject pageJSONObject = array.getJSONObject(i);

                    TutorialPage pageObject = new TutorialPage();

                    JSONObject textObject = pageJSONObject.optJSONObject("text");
                    // text may be a plain string or an object of per-language strings:
                    // {"pt-BR":"Olá","default":"Hi"} gives "Olá" under pt-BR and "Hi" elsewhere.
                    if (textObject == null)
                    {
                        pageObject.text = pageJSONObject.optString("text", "");
                    }
                    else
                    {
                        if (textObject.has(language))
                        {
                            pageObject.text = textObject.optString(language, "");
                        }
                        else
                        {
                            pageObject.text = textObject.optString("default", "");
                        }
                    }

                    pageObject.drawable = pageJSONObject.optString("drawable", "");

                    this.pages.add(pageObject);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        this.appVersion = appVersion;
        this.activityClassName = activityClassName;
    }


    public final String getCacheKey()
    {
        // Locale.ENGLISH keeps %d in ASCII digits. Version 12 and class "Main" give
        // "tutorial:12:Main", and a null class gives "tutorial:12:null".
        return String.format(Locale.ENGLISH, "tutorial:%d:%s", this.appVersion, this.activityClassName);
    }
}
