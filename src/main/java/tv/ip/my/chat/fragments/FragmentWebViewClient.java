/*
 * Gives a WebView different page callbacks depending on the mode passed at construction. In mode 0
 * the host is cast to WebViewFragment, whose toolbar title, progress views, reload view,
 * navigation buttons and current URL are updated from the callbacks. In mode 0 the class also
 * raises an SSL warning dialog. In every other mode, onPageFinished casts the host to
 * YtPlayerFragment, and only mode 1 makes the request-based error and link callbacks act on the
 * player. The host must match the mode, or the casts throw ClassCastException.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

import tv.ip.box.R;
import tv.ip.my.activities.DialogActionListener2;
import tv.ip.my.activities.DialogClickListener2;
import tv.ip.my.activities.WebViewActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.ytPlayer.YtPlayerFragment;

/**
 * WebViewClient shared by the web view and YouTube player fragments; the mode selects the behaviour.
 */
public final class FragmentWebViewClient extends WebViewClient
{
    /**
     * Mode 0 expects a WebViewFragment host. The value 1 is the only other mode tested by name, in
     * the request-based callbacks.
     */
    public static final int MODE_NONE = 0;

    public final int mode;
    public final androidx.fragment.app.Fragment host;

    public FragmentWebViewClient(final int mode, final androidx.fragment.app.Fragment host)
    {
        super();

        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onPageFinished(final WebView view, final String url)
    {
        switch(this.mode)
        {
        case MODE_NONE:
        {
            super.onPageFinished(view, url);
            view.getTitle();

            final WebViewFragment webViewFragment = (WebViewFragment)this.host;

            // The toolbar is only touched when the activity implements WebFragmentHost. That
            // activity is then cast to WebViewActivity to reach customTitle and toolbar.
            if (webViewFragment.getActivity() instanceof WebFragmentHost)
            {
                final WebFragmentHost fragmentHost = (WebFragmentHost)webViewFragment.getActivity();
                final String title = view.getTitle();
                final WebViewActivity activity = (WebViewActivity)fragmentHost;
                final String fixedTitle = activity.customTitle;

                // Only show the page title when the activity has no title of its own
                if (fixedTitle == null || fixedTitle.isEmpty())
                {
                    activity.toolbar.setTitle(title);
                }
            }
            webViewFragment.progressBar.setVisibility(View.GONE);
            webViewFragment.progressIcon.setVisibility(View.GONE);

            try
            {
                // Removing the scheme lets the http and https forms of the same address match, and
                // the comparison ignores case. When the finished page equals the fragment's start
                // URL, clearing history keeps back navigation from going before it. Any exception,
                // such as a null fragment url, is swallowed so the button updates below still run.
                final String cleanedurl = url.replaceAll("http[s]?://", "");
                final String cleanedAppUrl = webViewFragment.url.replaceAll("http[s]?://", "");

                if(cleanedurl.equalsIgnoreCase(cleanedAppUrl))
                {
                    webViewFragment.webView.clearHistory();
                }
            }
            catch(final Exception e)
            {
            }

            webViewFragment.webView.setLoading(false);
            // Button states are read after the history may have been cleared, so returning to the
            // start page disables the back buttons.
            webViewFragment.navBackButton.setEnabled(webViewFragment.webView.canGoBack());
            webViewFragment.navForwardButton.setEnabled(webViewFragment.webView.canGoForward());
            webViewFragment.overlayBackButton.setEnabled(webViewFragment.webView.canGoBack());
            webViewFragment.overlayForwardButton.setEnabled(webViewFragment.webView.canGoForward());
            break;
        }

        default:
        {
            view.getTitle();
            final YtPlayerFragment ytPlayerFragment = (YtPlayerFragment)this.host;

            // A page that finished loading means the player does not need reloading when the
            // fragment resumes.
            ytPlayerFragment.reloadOnResume = false;
            break;
        }

        }
    }

    @Override
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap)
    {
        switch(this.mode)
        {
        case MODE_NONE:
        {
            super.onPageStarted(webView, s, bitmap);
            break;
        }

        default:
        {
            super.onPageStarted(webView, s, bitmap);
            break;
        }
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
    {
        switch(this.mode)
        {
        case MODE_NONE:
        {
            // This older error callback marks the page as failed and offers the reload view. It
            // hides only the progress icon; the progress bar keeps its current visibility.
            final WebViewFragment webViewFragment = (WebViewFragment)this.host;
            webViewFragment.webView.setPageError(true);
            webViewFragment.reloadView.setVisibility(View.VISIBLE);
            webViewFragment.progressIcon.setVisibility(View.GONE);
            break;
        }

        default:
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            break;
        }

        }
    }

    @Override
    public void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError)
    {
        switch(this.mode)
        {
        // In mode 1 any failed resource flags the player for reload. Mode 0 and other modes fall
        // through to the base class.
        case 1:
        {
            Objects.toString(webResourceRequest.getUrl());

            final YtPlayerFragment ytPlayerFragment = (YtPlayerFragment)this.host;

            webResourceError.getDescription().toString();
            webResourceRequest.getUrl().toString();
            ytPlayerFragment.needsReload = true;
            break;
        }

        default:
        {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            break;
        }

        }
    }

    @Override
    public void onReceivedHttpError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceResponse webResourceResponse)
    {
        switch(this.mode)
        {
        case MODE_NONE:
        {
            // Both branches defer to the base class, and the try blocks absorb a null response or
            // a null data stream.
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);

            try
            {
                webResourceResponse.getData().toString();
            }
            catch(final Exception e)
            {
            }
            break;
        }

        default:
        {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);

            try
            {
                webResourceResponse.getData().toString();
            }
            catch(final Exception e)
            {
            }
            break;
        }

        }
    }

    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError)
    {
        switch(this.mode)
        {
        case MODE_NONE:
        {
            try
            {
                // A null certificate throws here; the exception is only printed, and the dialog
                // path below continues.
                final String url = sslError.getUrl();
                final int errorType = sslError.getPrimaryError();
                final String cert = sslError.getCertificate().toString();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            final WebViewFragment webViewFragment = (WebViewFragment)this.host;
            if (webViewFragment.contextRef == null || webViewFragment.contextRef.get() == null)
            {
                // No context to show a dialog: refuse the insecure page
                try
                {
                    sslErrorHandler.cancel();

                    if (webView.canGoBack())
                    {
                        // Stepping back leaves the page whose certificate failed, if there is one
                        // to leave.
                        webView.goBack();
                    }
                }
                catch (Exception e)
                {

                }
                return;
            }

            final Context webContext = (Context)webViewFragment.contextRef.get();
            if(webContext != null)
            {
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(webContext);

                // The message is the localized lead text, a space, the failing URL's host and a
                // blank line, followed by the error name when the code is recognised.
                final String host = Uri.parse(sslError.getUrl()).getHost();
                String message = webViewFragment.getString(R.string.ssl_error_dialog_message).concat(" ").concat(host).concat("\n\n");

                try
                {
                    // The cases follow the SslError constants, from SSL_NOTYETVALID as 0 through
                    // SSL_INVALID as 5. Any other code adds nothing, and the message ends after
                    // the blank line.
                    switch (sslError.getPrimaryError())
                    {
                    case 0:
                        message += "SSL_NOTYETVALID (";
                        message += webViewFragment.getString(R.string.ssl_notyetvalid_text);
                        message += ")";
                        break;
                    case 1:
                        message += "SSL_EXPIRED (";
                        message += webViewFragment.getString(R.string.ssl_expired_text);
                        message += ")";
                        break;
                    case 2:
                        message += "SSL_IDMISMATCH (";
                        message += webViewFragment.getString(R.string.ssl_idmismatch_text);
                        message += ")";
                        break;
                    case 3:
                        message += "SSL_UNTRUSTED (";
                        message += webViewFragment.getString(R.string.ssl_untrusted_text);
                        message += ")";
                        break;
                    case 4:
                        message += "SSL_DATE_INVALID (";
                        message += webViewFragment.getString(R.string.ssl_date_invalid_text);
                        message += ")";
                        break;
                    case 5:
                        message += "SSL_INVALID (";
                        message += webViewFragment.getString(R.string.ssl_invalid_text);
                        message += ")";
                        break;
                    }
                }
                catch (Exception ex)
                {

                }

                builder.setTitle(builder.getContext().getText(R.string.ssl_error_dialog_title));
                builder.setMessage(message);

                // After showing the dialog, this method neither proceeds nor cancels, so the
                // pending handler goes to both button listeners, with codes 3 and 4 telling them
                // apart.
                builder.setPositiveButton(R.string.back_to_safety, new DialogClickListener2(sslErrorHandler, 3, webView));

                builder.setNegativeButton(R.string.go_to_unsecured_page, new DialogActionListener2(4, sslErrorHandler));

                // A failure to show the dialog cancels the load.
                try
                {
                    builder.create().show();
                }
                catch(Exception ex)
                {
                    sslErrorHandler.cancel();
                }
            }
            break;
        }

        default:
        {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            break;
        }

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest)
    {
        switch(this.mode)
        {
        // Returning true means the player WebView never loads a requested link itself in mode 1.
        // The URL strings built here are discarded.
        case 1:
        {
            Objects.toString(webResourceRequest.getUrl());

            final YtPlayerFragment ytPlayerFragment = (YtPlayerFragment)this.host;

            webResourceRequest.getUrl().toString();
            Objects.toString(webResourceRequest.getUrl());
            return true;
        }

        default:
        {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url)
    {
        switch(this.mode)
        {
        case MODE_NONE:
        {
            final WebViewFragment webViewFragment = (WebViewFragment)this.host;
            // When the fragment's own handling does not take the URL, the WebView loads it. In
            // that case the fragment records it as the current URL and either flashes the
            // full-screen overlay or restores the app bar.
            final boolean targetLoadingByWebViewSupport = webViewFragment.shouldOverrideUrl(webView, url);

            if (!targetLoadingByWebViewSupport)
            {
                webViewFragment.currentUrl = url;

                if (webViewFragment.inFullScreen)
                {
                    webViewFragment.showOverlayTemporarily();
                }
                else
                {
                    // The second argument of setExpanded is the animate flag, so the app bar
                    // animates only when it is being expanded.
                    webViewFragment.appBar.setExpanded(webViewFragment.toolbarExpanded, webViewFragment.toolbarExpanded);
                }

                if (webViewFragment.shared)
                {
                    // Shared fragments publish every URL they follow to the chat controller
                    // singleton.
                    ChatController.instance.sharedUrl = webViewFragment.currentUrl;
                }
            }

            return targetLoadingByWebViewSupport;
        }

        default:
        {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        }
    }
}
