/*
 * Shows the conversation list fragment under a toolbar, with a search bar that filters it.
 * inboxObserver is registered on EventBus in onCreate and removed in onDestroy. Each resume closes
 * the search bar and clears the filter. A result under request code 1 that carries a nick opens a
 * private chat with that user.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.livedata.EventBus;

public class MyConversationListActivity extends BaseActivity {

    public static final int defaultValue = 0;

    public Toolbar            toolbar;
    public ConversationListFragment2 listFragment;


    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 8);
    }

    /**
     * A field initializer runs before onCreate, so the observer already exists when it is
     * registered there.
     */
    public final androidx.core.app.EventObserver inboxObserver = new androidx.core.app.EventObserver(20, this);

    public ViewGroup searchBar;
    public EditText searchInput;

    public final void clearSearchText() {
        // Limpar a entrada de texto
        final Editable input = searchInput.getText();

        // The text is reset only when present, but the filter is cleared in both cases, so the
        // list always returns to its full contents.
        if (input.length() > 0)
            searchInput.setText("");

        // Remover o filtro da lista
        listFragment.applyFilter("");
    }

    /**
     * Needs searchBar, toolbar and searchInput from onCreate; calling it before they are found
     * would throw a NullPointerException.
     */
    public final void hideSearchBar() {
        searchBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);

        clearSearchText();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the search input's window token; flag 0 asks for no extra
        // hide options.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.isPersistent = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation_list);

        // Registra-se para receber notificações
        EventBus.bus.observe(this, inboxObserver);

        // Troca o fragmento atual por essa nova aplicação
        listFragment = new ConversationListFragment2();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, listFragment, null);
        transaction.commit();

        // Barra de pesquisa
        searchBar = (ViewGroup) findViewById(R.id.search_bar);

        // Entrada texto pesquisa
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new androidx.appcompat.widget.InputTextWatcher(5, this));

        // Inicialização da Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.conversations);
            toolbar.setNavigationIcon(R.drawable.ic_close_main_24dp);

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ConversationClickListener(this, 0));
        }

        // Configurações da Toolbar
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fechar a barra de pesquisa
        ImageButton btn = (ImageButton) findViewById(R.id.btn_close_search);
        if (btn != null)
            btn.setOnClickListener(new ConversationClickListener(this, 1));

        // Limpar o texto da pesquisa
        btn = (ImageButton) findViewById(R.id.btn_clear_search);
        if (btn != null)
            btn.setOnClickListener(new ConversationClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        EventBus.bus.removeObserver(this.inboxObserver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen always shows the toolbar and an
        // unfiltered list.
        hideSearchBar();

        // Finalizar a activity se houver usuário e a sessão não estiver inicializada
        if(controller.username != null){
            boolean initialized = controller.initialized;
            if (!initialized)
                finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    String userNick  = data.getStringExtra("nick");
                    String userName  = data.getStringExtra("name");

                    // Only a non-empty nick opens MyPrivateMessageActivity, passed as
                    // EXTRA_TARGET_USER.
                    if (userNick != null && ! userNick.isEmpty()) {
                        Intent intent = new Intent(this, MyPrivateMessageActivity.class);
                        intent.putExtra("EXTRA_TARGET_USER", userNick);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
