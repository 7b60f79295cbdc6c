/*
 * A modal screen that loads the link from the HREF extra in a WebViewFragment and is registered as
 * a Metaverse listener while it exists. A missing or empty HREF finishes the screen without adding
 * the fragment or registering. onDismissed posts a runnable to the UI thread, onDestroy removes
 * the registration and the back key is ignored.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseListener;

public class MetaverseLinkWebViewActivity extends BaseActivity implements MetaverseListener
{
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_modal_web_view);

        ImageButton closeButton = findViewById (R.id.btn_close);
        closeButton.setOnClickListener (new com.google.android.material.textfield.IndexedClickListener(4, this));

        Intent intent = getIntent ();
        String url = intent.getStringExtra ("HREF");
        if (url == null || url.isEmpty ())
        {
            // finish() does not leave onCreate, but the else branch keeps the fragment and
            // registration steps from running.
            finish ();
        }

        else
        {
            // Renderiza o fragmento WebView
            FragmentManager fragmentManagerCompat = getSupportFragmentManager ();

            androidx.fragment.app.FragmentTransaction fragm = fragmentManagerCompat.beginTransaction();
            // Besides the URL, the fragment gets a one-element list holding the configured server
            // URL. The "WEBVIEW_TAG" tag names it in the fragment manager.
            fragm.add(R.id.web_fragment, WebViewFragment.newInstance(url, false, false, false, true, true,
                    new java.util.ArrayList<>(java.util.Collections.singletonList(ChatController.instance.settings.getServerUrl())),0, true, true, true, true, true), "WEBVIEW_TAG");
            // commitAllowingStateLoss does not throw if state was already saved, but the change
            // can then be lost on restore.
            fragm.commitAllowingStateLoss();

            // The registration happens only when the fragment was added. onDestroy removes it.
            Metaverse.listeners.add(this);
        }
    }

    @Override
    public final void onChannelsUpdated ()
    {

    }

    @Override
    public final void onDismissed ()
    {
        // runOnUiThread runs the work at once when already on the UI thread and otherwise queues
        // it.
        runOnUiThread (new androidx.activity.PostedRunnable(17, this));
    }

    @Override
    public final void onDestroy ()
    {
        super.onDestroy ();

        // This is the counterpart of the add in onCreate. It also runs when HREF was missing and
        // nothing was added.
        Metaverse.listeners.remove(this);
    }

    @Override
    public final void onBackPressed ()
    {
        // Voltar desabilitado
    }

    @Override
    public final void onResume ()
    {
        super.onResume ();
        // Immersive mode is applied again on every resume, not only once in onCreate.
        enterImmersiveMode ();
    }
}
