/*
 * Shows a tutorial, chosen by the "class_name" intent extra, as a ViewPager2 with one dot
 * indicator per page. A missing or unknown tutorial finishes the activity before any layout is
 * set. Pages come from TutorialPagerAdapter, and a PageIndicatorCallback registered on the pager
 * receives page changes. The back key steps back one page at a time before leaving.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;
import java.util.Map;

import tv.ip.box.R;
import tv.ip.my.model.Tutorial;

public class TutorialActivity extends BaseActivity {
    public Tutorial tutorial;
    public Button nextButton;
    public AppCompatCheckBox checkBox;
    public ViewPager2 pager;
    public ViewGroup pageIndicatorContainer;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        requiresLogin = true;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            String className = intent.getStringExtra("class_name");
            tutorial = (Tutorial) controller.tutorialStore.tutorials.get(className);
        }

        if (tutorial == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_tutorial);
        checkBox = findViewById(R.id.check_box);
        checkBox.setVisibility(View.GONE);


        nextButton = findViewById(R.id.btn_next);
        // The next button closes the tutorial from any page; it does not advance to the next page.
        nextButton.setOnClickListener((view) -> finish());


        pageIndicatorContainer = findViewById(R.id.page_indicator_container);

        pager = findViewById(R.id.pager);
        pager.setAdapter(new TutorialPagerAdapter(this, getSupportFragmentManager()));
        // registers the page change callback with the pager
        androidx.viewpager2.adapter.PageIndicatorCallback pageChangeCallback = new androidx.viewpager2.adapter.PageIndicatorCallback(2, this);
        pager.registerOnPageChangeCallback(pageChangeCallback);


        // Each dot is 10 dp with 8 dp margins, converted to pixels: at density 3 that gives 30 px
        // dots with 24 px margins. Only the first dot starts enabled, matching page 0.
        for (int i = 0; i < tutorial.pages.size(); i++) {
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.ic_page_indicator);

            float logicalDensity = getResources().getDisplayMetrics().density;

            int size = (int) (10 * logicalDensity);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            int margin = (int) (8 * logicalDensity);
            layoutParams.setMargins(margin, margin, margin, margin);
            indicator.setLayoutParams(layoutParams);
            indicator.setEnabled(true);

            if (i > 0) {
                indicator.setEnabled(false);
            }

            pageIndicatorContainer.addView(indicator);
        }


    }

    @Override
    public final void onBackPressed() {
        // Back moves to the previous page; only on the first page does the normal back handling
        // run.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }
}
