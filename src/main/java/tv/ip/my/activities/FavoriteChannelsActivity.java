/*
 * Shows the user's favorite channels with a search bar. onCreate wires the back and search buttons
 * to FavoriteChannelsClickListener with codes 0 to 3, hooks an editor-action listener and a text
 * watcher to the search input, and adds a ChannelListFragment whose IS_FAVORITE argument is true.
 * createControllerListener hands the controller a CallbackDispatcher with code 4. onEventReceived
 * keeps the listener it is given.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.chat.fragments.ChannelListFragment;

public class FavoriteChannelsActivity extends BaseActivity {
  public EditText searchInput;
  public ViewAnimator viewAnimator;
  public ChannelListFragment favoritesFragment;
  public MyActivityListener listener;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorite_channels);
    viewAnimator = findViewById(R.id.view_animator);
    ImageButton backButton = findViewById(R.id.btn_back);
    ImageButton clearSearchButton = findViewById(R.id.btn_clear_search);
    ImageButton closeSearchButton = findViewById(R.id.btn_close_search);
    ImageButton openSearchButton = findViewById(R.id.btn_open_search);
    ImageButton searchButton = findViewById(R.id.btn_ok);
    // Codes per button: open search 0, close search 1, clear search 2, back 3.
    openSearchButton.setOnClickListener(new FavoriteChannelsClickListener(this, 0));
    closeSearchButton.setOnClickListener(new FavoriteChannelsClickListener(this, 1));
    clearSearchButton.setOnClickListener(new FavoriteChannelsClickListener(this, 2));
    backButton.setOnClickListener(new FavoriteChannelsClickListener(this, 3));
    searchInput = findViewById(R.id.search_input);
    searchInput.setOnEditorActionListener(new androidx.appcompat.widget.EditorActionListener(this, 1));
    searchInput.addTextChangedListener(new androidx.appcompat.widget.InputTextWatcher(3, this));
    favoritesFragment = new ChannelListFragment();
    Bundle bundle = new Bundle();
    // The argument is set before the fragment is added, so it is in place when the fragment reads
    // its arguments.
    bundle.putBoolean("IS_FAVORITE", true);
    favoritesFragment.setArguments(bundle);
    FragmentManager fm = getSupportFragmentManager();
    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
    ft.add(R.id.fragment_container, favoritesFragment, null);
    ft.commit();
  }

  @Override
  public final ClientListener createControllerListener() {
    return new CallbackDispatcher(this, this, 4);
  }

  @Override
  public final void onEventReceived(MyActivityListener listener) {
    // Each call replaces the stored listener, and only the latest one is kept.
    this.listener = listener;
  }
}
