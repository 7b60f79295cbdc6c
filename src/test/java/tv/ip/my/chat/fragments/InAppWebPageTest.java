package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;

/**
 * The main screen's Others tab shows the account's web page (the web view URL that a realm
 * sign-up stores) in the in-app WebView; a link on its own host stays in the WebView, a link to a
 * host outside the white list asks first and then goes to an outside browser; the page gets the
 * camera only when the user allows it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InAppWebPageTest {

    @Test
    public void othersTabLoadsThePageAndSendsForeignLinksOutside() throws Exception {
        try (AppStart start = new AppStart()) {
            WebViewFragment page = othersTabPage(start, "11955554444");
            assertEquals("https://portal.example/home", shadowOf(page.webView).getLastLoadedUrl());

            // a link of the page's own host is loaded by the WebView itself
            assertFalse(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://portal.example/news"));
            // a link elsewhere asks before leaving the app
            assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://elsewhere.example/doc"));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            start.settle();
            Intent chooser = shadowOf(start.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://elsewhere.example/doc", view.getDataString());
        }
    }

    @Test
    public void othersTabPageBlocksPlainHttpResources() throws Exception {
        try (AppStart start = new AppStart()) {
            WebViewFragment page = othersTabPage(start, "11955554445");
            assertEquals("https://portal.example/home", shadowOf(page.webView).getLastLoadedUrl());
            // the secure page may not pull scripts or other resources over plain http
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());
        }
    }

    @Test
    public void othersTabPageGetsTheCameraOnlyWhenTheUserAllowsIt() throws Exception {
        try (AppStart start = new AppStart()) {
            WebViewFragment page = othersTabPage(start, "11955554446");
            shadowOf(start.app).grantPermissions(Manifest.permission.CAMERA);

            // the app holds the camera: the page's request still waits for the user, who names its origin
            PageRequest refused = new PageRequest();
            shadowOf(page.webView).getWebChromeClient().onPermissionRequest(refused);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("https://portal.example/"));
            assertNull(refused.granted);
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            start.settle();
            assertTrue(refused.denied);

            PageRequest allowed = new PageRequest();
            shadowOf(page.webView).getWebChromeClient().onPermissionRequest(allowed);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            start.settle();
            assertArrayEquals(allowed.getResources(), allowed.granted);
        }
    }

    /** Signs up, then opens the main screen's Others tab on the account's web page. */
    private static WebViewFragment othersTabPage(AppStart start, String phone) throws Exception {
        start.signUp((MyRegistrationActivity) start.launch(), "55", phone);
        ChatController.instance.settings.setWebViewUrl("https://portal.example/home");
        MyMainActivity main = (MyMainActivity) start.launch();

        main.tabBar.tabsContainer.findViewById(4).performClick();
        start.settle();
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WEBVIEW_TAG");
        assertNotNull(page);
        return page;
    }

    /** The camera request that the page's script makes through the WebView. */
    private static final class PageRequest extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://portal.example/");
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
