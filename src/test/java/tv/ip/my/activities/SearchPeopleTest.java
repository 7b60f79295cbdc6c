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

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.model.UserBase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J15: on the main screen the user taps "search people", types a name and presses the search key;
 * the server's user search (served here) answers and the screen lists the users found.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchPeopleTest {

    @Test
    public void searchListsTheUsersTheServerFinds() throws Exception {
        try (AppStart start = new AppStart(); FrontServer api = new FrontServer()) {
            api.serve("/", request -> request.startsWith("GET /device/dev-15/user?")
                    ? "[{\"nick\":\"alice\",\"name\":\"Alice Souza\"},{\"nick\":\"alicia\"}]" : FrontServer.empty(request));
            // the API server of this deployment, and a signed-in device
            api.useAsApiServer();
            UserConfig user = new UserConfig("me15", "dev-15", "secret-15", "", "", false, true);
            ChatController.instance.settings.userInfo = user;
            user.setActive(true, true);

            Activity main = start.launch();
            assertTrue(AppStart.describe(main), main instanceof MyMainActivity);
            ((MyMainActivity) main).searchPeopleButton.performClick();
            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof MySearchUserList);
            MySearchUserList search = (MySearchUserList) landed;

            search.searchInput.setText("ali ce");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(api.asked.toString(), start.await(() -> search.adapter.getCount() == 2));

            assertTrue(api.asked.toString(), api.asked.contains("GET /device/dev-15/user?q=ali+ce&limit=30&skip=0"));
            assertEquals("Alice Souza", ((UserBase) search.listView.getItemAtPosition(0)).getDisplayName());
            assertEquals("alicia", ((UserBase) search.listView.getItemAtPosition(1)).getDisplayName());
            assertEquals(View.GONE, search.searchBg.getVisibility());
        }
    }
}
