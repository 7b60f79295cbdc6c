/*
 * Lets the user pick a country and its phone dial code from a list loaded from the phone_code.json
 * asset. Each entry becomes a CountryItem with a localized name, its e164 value as an int and its
 * iso2 code as the subtitle. The full list is sorted and copied into filteredCountries, which
 * backs the adapter and the search. The pick goes back to the caller as name, code and iso extras
 * through finishWithCountry.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;

public class MyCountryListActivity extends Activity{

    public static final int defaultValue = 0;


    public ListView listView;
    public MyListAdapter adapter;
    /**
     * Backs the adapter; it starts as a copy of countries, which keeps the full list for
     * filtering.
     */
    public ArrayList<CountryItem> filteredCountries;
    public ArrayList<CountryItem> countries;
    public EditText searchInput;

    public ViewAnimator viewAnimator;
    public ImageButton backButton;
    public ImageButton clearSearchButton;
    public ImageButton closeSearchButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_list);

        listView = (ListView) findViewById(R.id.listView);
        viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        clearSearchButton = (ImageButton) findViewById(R.id.btn_clear_search);
        closeSearchButton = (ImageButton) findViewById(R.id.btn_close_search);

        ImageButton openSearchButton = (ImageButton) findViewById(R.id.btn_open_search);
        openSearchButton.setOnClickListener(new MyCountryListClickListener(this, 0));
        closeSearchButton.setOnClickListener(new MyCountryListClickListener(this, 1));
        clearSearchButton.setOnClickListener(new MyCountryListClickListener(this, 2));
        backButton.setOnClickListener(new MyCountryListClickListener(this, 3));

        filteredCountries = new ArrayList<>();
        countries = new ArrayList<>();

        // try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (InputStream is = getAssets().open("phone_code.json")) {
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            String json = new String(buffer, "UTF-8");

            JSONArray info = new JSONArray(json);

            String language = Locale.getDefault().getLanguage();

            // Only Portuguese keeps its own names and any other language falls back to English;
            // for example, "es" reads name_en and "pt" reads name_pt.
            if (!language.equalsIgnoreCase("pt")) {
                language = "en";
            }

            for (int i = 0; i < info.length(); i++) {
                JSONObject countryInfo = info.getJSONObject(i);

                String countryName   = countryInfo.getString("name_"+language);
                int    countryE164Id = countryInfo.getInt("e164");
                String countryIso2   = countryInfo.getString("iso2");

                CountryItem country = new CountryItem();
                country.name = countryName;
                country.dialCode = countryE164Id;
                country.subtitle = countryIso2;

                countries.add(country);
            }

            Collections.sort(countries, new androidx.constraintlayout.solver.ListComparator(3, this));

            filteredCountries.addAll(countries);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Create and set adapter
        adapter = new MyListAdapter(this, this, filteredCountries);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(3, this));

        // Search input
        searchInput = (EditText) this.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new androidx.appcompat.widget.InputTextWatcher(6, this));
    }

    public final void finishWithCountry(CountryItem country) {
        Intent intent = new Intent();

        // Defaults used when no country is given: an empty name and iso, and code 0.
        String countryName   = "";
        int    countryCode   =  0;
        String countryIso2   = "";

        if (country != null) {
            countryName = country.name;
            countryCode = country.dialCode;
            countryIso2 = country.subtitle;
        }

        intent.putExtra("name", countryName);
        intent.putExtra("code",     countryCode);
        intent.putExtra("iso",      countryIso2);

        // RESULT_OK is set even for a null country, so the caller has to recognize the empty
        // result by its values.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back returns the empty result with RESULT_OK rather than cancelling.
        finishWithCountry(null);
    }
}
