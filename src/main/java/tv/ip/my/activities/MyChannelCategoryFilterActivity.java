/*
 * Lists the controller's categories, sorted and without any keyed "more", and marks one of them as
 * selected. With ACTION_CHOSE it works as a picker: the first sorted entry is dropped, the
 * CATEGORY extra preselects a match, and confirm returns the selected key to the caller. Otherwise
 * it starts from controller.lastChannel, and confirm passes the selection to
 * controller.setCategory.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import tv.ip.box.R;
import tv.ip.my.model.chatAttachments.AttachmentCategory;

public class MyChannelCategoryFilterActivity extends BaseActivity {

    public Toolbar toolbar;
    public Menu menu;
    public ListView listView;
    public SharedListAdapter adapter;
    /**
     * Set from the ACTION_CHOSE extra; it switches both the setup and the confirm action between
     * picker mode and filter mode.
     */
    public boolean actionChose = false;
    /**
     * Key the confirm action uses; in picker mode it stays null unless the CATEGORY extra matches
     * a listed key.
     */
    public String selectedCategory = null;

    public final ArrayList<AttachmentCategory> categories = new ArrayList<>();

    public String chosenCategory = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_category_filter);

        String category = null;
        String toolbarTitle = getString(R.string.all_categories);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            actionChose = extras.getBoolean("ACTION_CHOSE", false);
            category    = extras.getString("CATEGORY", null);

            if (actionChose)
                toolbarTitle = getString(R.string.select_category);
        }

        // Inicialização da Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle(toolbarTitle);
            setSupportActionBar(toolbar);

            // enabling action bar app icon and behaving it as toggle button
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Construir a lista de categorias
        categories.addAll(new ArrayList(controller.categories));

        // Remover a categoria "mais"
        for(Iterator<AttachmentCategory> itr = categories.iterator(); itr.hasNext(); ) {
            AttachmentCategory category_ = itr.next();
            if (category_.key.equalsIgnoreCase("more"))
                itr.remove();
        }

        // Ordenar lista
        Collections.sort(categories);

        if (actionChose) {
            // In picker mode the first entry after sorting is left out; the size check keeps an
            // empty list from throwing.
            if (categories.size() > 0)
                categories.remove(0);

            // Iteração sobre a lista de categorias
            for (int i = 0; i < categories.size(); i ++) {
                AttachmentCategory category_ = categories.get(i);

                // collapsed serves as the selected flag: every entry is cleared, and only the one
                // matching the extra, ignoring case, is set.
                category_.collapsed = false;
                if (category != null) {
                    if (category.equalsIgnoreCase(category_.key)) {
                        category_.collapsed = true;

                        selectedCategory = category_.key;
                        chosenCategory   = selectedCategory;
                    }
                }
            }
        }
        else {
            // Unlike picker mode, the last channel is kept even if no listed key matches it, and
            // in that case no entry is flagged.
            selectedCategory = controller.lastChannel;

            for (AttachmentCategory category_ : categories) {
                if (selectedCategory != null && selectedCategory.equalsIgnoreCase(category_.key)) {
                    category_.collapsed = true;
                    continue;
                }
                // Other categories
                category_.collapsed = false;
            }
        }

        listView = findViewById(R.id.listView);
        adapter  = new SharedListAdapter(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(2, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        // Inflando o menu
        inflater.inflate(R.menu.channel_category_filter_menu, menu);

        // Salvar a referência do menu
        this.menu = menu;

        // Ocultar o primeiro item do menu
        this.menu.getItem(0).setVisible(false);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if(item.getItemId() == R.id.menu_confirm) {

            Intent intent = new Intent();

            setResult(RESULT_OK, intent);

            // Picker mode returns the key in the result; filter mode applies it through the
            // controller, possibly as null.
            if(actionChose) {
                if (selectedCategory != null)
                    intent.putExtra("CATEGORY",  selectedCategory);  // Chosen category
            }
            else
                controller.setCategory(selectedCategory);

            finish();
        }
        else
            return super.onOptionsItemSelected(item);

        // Reached only after confirm, so confirm returns false while home returns true.
        return false;
    }
}
