package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings;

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
 * host outside the white list asks first and then goes to an outside browser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InAppWebPageTest {

    @Test
    public void othersTabLoadsThePageAndSendsForeignLinksOutside() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11955554444");
            ChatController.instance.settings.setWebViewUrl("https://portal.example/home");
            MyMainActivity main = (MyMainActivity) start.launch();

            main.tabBar.tabsContainer.findViewById(4).performClick();
            start.settle();
            WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WEBVIEW_TAG");
            assertNotNull(page);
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
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11955554445");
            ChatController.instance.settings.setWebViewUrl("https://portal.example/home");
            MyMainActivity main = (MyMainActivity) start.launch();

            main.tabBar.tabsContainer.findViewById(4).performClick();
            start.settle();
            WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WEBVIEW_TAG");
            assertEquals("https://portal.example/home", shadowOf(page.webView).getLastLoadedUrl());
            // the secure page may not pull scripts or other resources over plain http
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());
        }
    }
}
