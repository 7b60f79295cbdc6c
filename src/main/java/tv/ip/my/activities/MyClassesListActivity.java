/*
 * Hosts a RoomListFragment created with mode 2 under a toolbar, with the search close and clear
 * buttons wired to ClassesClickListener. When filterRooms(false, null, null) yields exactly one
 * room, the activity opens ChatRoomActivity for that room at once and finishes. On resume it also
 * finishes if a user name is set but the controller is not initialized.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.room.TopicRecord;

public class MyClassesListActivity extends BaseActivity {

    public static final int defaultValue = 0;

    public RoomListFragment classesFragment;
    public Toolbar toolbar;

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 7);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class can read it during its own setup.
        super.isPersistent = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);

        classesFragment = RoomListFragment.newInstance(2);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, classesFragment, null);
        transaction.commit();

        // Inicialização da Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            // The title is looked up through SettingsStore by the classes string, with an empty
            // string passed as the default.
            toolbar.setTitle(SettingsStore.getStringByName(this, getString(R.string.classes), ""));
            toolbar.setNavigationIcon(R.drawable.ic_close_main_24dp);

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ClassesClickListener(this, 0));
        }

        // Configurações da Toolbar
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fechar a barra de pesquisa
        ImageButton btn = (ImageButton) findViewById(R.id.btn_close_search);
        if (btn != null)
            btn.setOnClickListener(new ClassesClickListener(this, 1));

        // Limpar o texto da pesquisa
        btn = (ImageButton) findViewById(R.id.btn_clear_search);
        if (btn != null)
            btn.setOnClickListener(new ClassesClickListener(this, 2));

        // Abrir diretamente na classe senão houverer outra
        if(controller.conference.filterRooms(false, null, null).size() == 1){

            TopicRecord topic = controller.conference.filterRooms(false, null, null).get(0);

            Intent intent = new Intent(this, ChatRoomActivity.class);
            intent.putExtra("EXTRA_CHANNEL", topic.getDisplayName());
            startActivity(intent);

            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A null user name skips the check, so the screen stays open when nobody is logged in.
        if (controller.username != null) {
            boolean initialized = controller.initialized;
            if (!initialized) {
                finish();
            }
        }
    }
}
