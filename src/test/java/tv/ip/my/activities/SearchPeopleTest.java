package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.model.UserBase;
import tv.ip.start.AppStart;

/**
 * On the main screen the user taps "search people", types a name and presses the search key;
 * the server's user search answers and the screen lists the users found; a tap on one opens their
 * profile card. A second search lists only the users that it finds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchPeopleTest {

    @Test
    public void searchListsTheUsersTheServerFinds() throws Exception {
        try (AppStart start = new AppStart()) {
            // other users of the server, and a signed-in device
            start.server.addUser("alice", "Alice Souza", "pw-alice");
            start.server.addUser("alicia", "", "pw-alicia");
            start.server.addUser("bob", "Bob", "pw-bob");
            start.signIn("me15");

            Activity main = start.launch();
            assertTrue(AppStart.describe(main), main instanceof MyMainActivity);
            ((MyMainActivity) main).searchPeopleButton.performClick();
            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof MySearchUserList);
            MySearchUserList search = (MySearchUserList) landed;

            search.searchInput.setText("ali");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(start.server.requests().toString(), start.await(() -> search.adapter.getCount() == 2));

            assertEquals("Alice Souza", ((UserBase) search.listView.getItemAtPosition(0)).getDisplayName());
            assertEquals("alicia", ((UserBase) search.listView.getItemAtPosition(1)).getDisplayName());
            assertEquals(View.GONE, search.searchBg.getVisibility());

            // a tap on a found user opens that user's profile card over the search
            search.listView.performItemClick(null, 0, 0);
            start.settle();
            ProfileFragment profile = (ProfileFragment) search.getSupportFragmentManager().findFragmentById(R.id.root);
            assertTrue(AppStart.describe(search), profile != null && "alice".equals(profile.nick));
            assertTrue(start.server.requests().toString(), start.await(() -> "Alice Souza".equals(profile.nameView.getText().toString())));
            // alice has a profile: her card shows the follow button, not the no-profile text
            assertTrue(profile.followButton.isShown());
            assertEquals(View.GONE, profile.noProfileView.getVisibility());

            // back on the search, a second search lists only its own users
            search.onBackPressed();
            search.searchInput.setText("bob");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            start.settle();
            assertTrue(start.server.requests().toString(), start.await(() -> search.adapter.getCount() == 1));
            assertEquals("Bob", ((UserBase) search.listView.getItemAtPosition(0)).getDisplayName());

            // a search that finds no one says so
            search.searchInput.setText("zoe");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(start.server.requests().toString(), start.await(() -> search.adapter.getCount() == 0 && search.searchBg.getVisibility() == View.VISIBLE));
            assertEquals("No users found", search.searchBgText.getText().toString());
        }
    }

    /** Clear, then searches by the search key: each lists only what it finds, an empty one all the users. */
    @Test
    public void searchAfterClearListsOnlyItsOwnUsers() throws Exception {
        try (AppStart start = new AppStart()) {
            // alice (Alice Souza) and bruno (Bruno Lima), besides the web chat's account
            start.server.load(AppStart.DATA_FILE);
            start.signIn("me15");
            Activity main = start.launch();
            ((MyMainActivity) main).searchPeopleButton.performClick();
            MySearchUserList search = (MySearchUserList) start.afterAction();

            search.searchInput.setText("Lima");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(start.server.requests().toString(), start.await(() -> search.adapter.getCount() == 1));
            assertEquals("Bruno Lima", ((UserBase) search.listView.getItemAtPosition(0)).getDisplayName());

            search.findViewById(R.id.btn_clear_search).performClick();
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(start.server.requests().toString(), start.await(() -> search.adapter.getCount() == 3));

            search.searchInput.setText("nobody here");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(start.server.requests().toString(), start.await(() -> search.searchBg.getVisibility() == View.VISIBLE));
            assertEquals(0, search.adapter.getCount());
            assertEquals("No users found", search.searchBgText.getText().toString());

            search.searchInput.setText("Souza");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(start.server.requests().toString(), start.await(() -> search.adapter.getCount() == 1));
            assertEquals("Alice Souza", ((UserBase) search.listView.getItemAtPosition(0)).getDisplayName());
        }
    }
}
