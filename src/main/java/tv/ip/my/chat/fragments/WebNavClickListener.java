/*
 * Handles the web view fragment's navigation and display buttons, with the action code choosing
 * the action: back, forward, loading the fragment's url, reloading, or entering and leaving
 * fullscreen. Several codes do the same thing. Back is 6 and the default, forward is 0 and 7,
 * loading the url is 1 and 8, and reload is 3, 4 and 9. Every branch except 2 swallows any
 * exception, so a click while the web view or its views are not ready does nothing.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.Reference;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.AppWebView;

public final class WebNavClickListener implements View.OnClickListener {
    public final int action;
    public final WebViewFragment fragment;

    public WebNavClickListener(WebViewFragment webViewFragment, int action) {
        this.action = action;
        this.fragment = webViewFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WebViewFragment fragment = this.fragment;
        switch (this.action) {
            case 0:
                try {
                    if (fragment.webView.canGoForward()) {
                        fragment.webView.goForward();
                    } else {
                        // The toast needs a context from contextRef. If the reference or its
                        // target is null, a failed forward move gives no feedback.
                        Reference reference = fragment.contextRef;
                        if (reference != null && reference.get() != null) {
                            Toast.makeText((Context) fragment.contextRef.get(), "can't Go Forward", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {}
                return;
            case 1:
                try {
                    // This loads the fragment's url field rather than reloading the current page,
                    // so in-page navigation is left behind.
                    fragment.loadUrl(fragment.url);
                } catch (Exception e) {}
                return;
            case 2:
                // exitFullScreen runs without a try block, so any exception from it reaches the
                // click dispatcher.
                fragment.exitFullScreen();
                return;
            case 3:
                try {
                    fragment.webView.reload();
                    // The error view is hidden as soon as the reload starts,
                    // before its outcome is known.
                    fragment.reloadView.setVisibility(View.GONE);
                } catch (Exception e) {}
                return;
            case 4:
                try {
                    // Same as code 3: reload, then hide the error view.
                    fragment.webView.reload();
                    fragment.reloadView.setVisibility(View.GONE);
                } catch (Exception e) {}
                return;
            case 5:
                {
                    fragment.getClass();
                    try {
                        // Fullscreen is entered only when the host is a BaseActivity; with any
                        // other host the click is ignored.
                        if (fragment.getActivity() instanceof BaseActivity) {
                            ((BaseActivity) fragment.getActivity()).setFullscreen(true);
                            // The app bar is collapsed and nested scrolling is locked before
                            // inFullScreen is set. An exception partway through therefore leaves
                            // inFullScreen unchanged.
                            fragment.appBar.setExpanded(false);
                            AppWebView webView = fragment.webView;
                            webView.nestedScrollLocked = true;
                            webView.setNestedScrollingEnabled(false);
                            fragment.inFullScreen = true;
                            // The host page is notified only when the controller says the system
                            // UI should be hidden.
                            if (ChatController.instance.shouldHideSystemUi()) {
                                fragment.notifyHostPageShown();
                            }
                        }
                    } catch (Exception e) {}
                    return;
                }
            case 6:
                try {
                    // Back works like forward: it takes a history step when one exists, and
                    // otherwise shows a toast if a context is still reachable.
                    if (fragment.webView.canGoBack()) {
                        fragment.webView.goBack();
                    } else {
                        Reference reference = fragment.contextRef;
                        if (reference != null && reference.get() != null) {
                            Toast.makeText((Context) fragment.contextRef.get(), "can't Go Back", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {}
                return;
            case 7:
                try {
                    // Repeats code 0.
                    if (fragment.webView.canGoForward()) {
                        fragment.webView.goForward();
                    } else {
                        Reference reference = fragment.contextRef;
                        if (reference != null && reference.get() != null) {
                            Toast.makeText((Context) fragment.contextRef.get(), "can't Go Forward", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {}
                return;
            case 8:
                try {
                    // Repeats code 1.
                    fragment.loadUrl(fragment.url);
                } catch (Exception e) {}
                return;
            case 9:
                try {
                    // Repeats codes 3 and 4.
                    fragment.webView.reload();
                    fragment.reloadView.setVisibility(View.GONE);
                } catch (Exception e) {}
                return;
            default:
                try {
                    // The default branch repeats code 6.
                    if (fragment.webView.canGoBack()) {
                        fragment.webView.goBack();
                    } else {
                        Reference reference = fragment.contextRef;
                        if (reference != null && reference.get() != null) {
                            Toast.makeText((Context) fragment.contextRef.get(), "can't Go Back", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {}
                return;
        }
    }
}
