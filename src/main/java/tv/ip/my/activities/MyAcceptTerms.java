/*
 * Shows a screen that makes the user accept the current terms of use before going on. The terms
 * version and URL come from the launch extras or from saved state. When either is missing, they
 * come from an asynchronous request whose response goes to dialogListener while a progress dialog
 * is shown. The terms link opens MyViewTerms with request code 1. An OK result there leads to
 * onTermsAccepted, which records the version in ChatDatabase and finishes. Back is intercepted, so
 * the screen cannot be left without the prompt.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.NotificationType;

public class MyAcceptTerms extends BaseActivity {

    public static final int defaultValue = 0;


    /**
     * Null until known; while it is null, onTermsAccepted requests the terms again instead of
     * finishing.
     */
    public String termsVersion;
    public String privacyUrl;
    public String termsUrl;
    public ResponseHandler dialogListener;
    /**
     * True only when the launch extras carried both revision and url. It decides whether the
     * update popup is shown and whether RESULT_OK is set on finish, and it is not kept in saved
     * state.
     */
    public boolean termsUpdated = false;

    public final void requestTerms() {
        dismissDialog();

        //Solicitação assíncrona
        NotificationClient client = ChatController.instance.notificationClient;
        androidx.core.content.res.ApiCallback listener = dialogListener;
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        NotificationType requestType = NotificationType.NOTIFICATION_GET_TERMS;
        // No method is set on the builder, so OkHttp sends it as GET to the base URL chosen for
        // NOTIFICATION_GET_TERMS, with /terms appended.
        requestBuilder.url(client.baseUrlFor(requestType) + "/terms");
        requestBuilder.tag(Object.class, requestType);
        // headers() replaces every header on the builder, so the sequence number must be added
        // after it or it would be lost.
        requestBuilder.headers(client.httpHeaders);
        requestBuilder.header("X-Sequence-Number", client.nextSequenceNumber());
        okhttp3.Request request = requestBuilder.build();
        // The call is queued, not run here; if dialogListener is not yet set, the client's
        // defaultCallback receives the response instead.
        client.httpClient.newCall(request).enqueue(listener == null ? client.defaultCallback : listener);

        //Mostrar o diálogo
        dialogController = ConnectionProgress.create(this, this, DialogType.DIALOG_TYPE_MAS_REQUEST, 60000);
        ConnectionProgress.showProgress(dialogController, this);
    }

    public final void openTermsView() {
        Intent intent = new Intent(this, MyViewTerms.class);
        intent.putExtra("url", termsUrl);
        intent.putExtra("title", getString(R.string.term_view_title));
        startActivityForResult(intent, 1);
    }

    /**
     * Quando o usuário estiver de acordo com a versão mais recente dos termos uso
     */
    public final void onTermsAccepted() {
        // Without a known version there is nothing to store, so the terms are fetched again rather
        // than finishing.
        if (termsVersion != null) {
            ChatDatabase.instance.setStringSetting("accepted_terms_version", termsVersion);
            // Only a launch that reported updated terms gets RESULT_OK; otherwise the activity
            // finishes without setting a result.
            if(termsUpdated) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        else
            requestTerms();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees them while it runs.
        super.checkSessionOnResume = false;
        super.requiresLogin        = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_terms);

        //Obter os dados de inicialização
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            termsVersion = getIntent().getStringExtra("revision");
            termsUrl = getIntent().getStringExtra("url");
            // The privacy URL comes from resources, and only when the launch intent had extras.
            privacyUrl = getString(R.string.privacy_url);

            // Both values must be present; for example, a launch with only url leaves termsUpdated
            // false and triggers a fetch below.
            if(termsVersion != null && termsUrl != null)
                this.termsUpdated = true;
        }

        //Colorir a barra de status
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.splashColorBgStatusBar));

        //Add listeners
        findViewById(R.id.terms_link).setOnClickListener(new AcceptTermsClickListener(this, 0));
        findViewById(R.id.privacy_policy_link).setOnClickListener(new AcceptTermsClickListener(this, 1));
        findViewById(R.id.btn_terms_agree).setOnClickListener(new AcceptTermsClickListener(this, 2));

        // Background layouts
        View bottomScreenGradient = findViewById(R.id.bottom_screen_gradient);

        if (bottomScreenGradient != null) {
            int colors[] = new int[2];
            colors[0] = ContextCompat.getColor(this, R.color.screen_gradient_start);
            colors[1] = ContextCompat.getColor(this, R.color.screen_gradient_end);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradient.setGradientType(android.graphics.drawable.GradientDrawable.RADIAL_GRADIENT);
            float density = getResources().getDisplayMetrics().density;
            // The radius is 300 dp converted to pixels, for example 600 px on a screen with
            // density 2.0.
            gradient.setGradientRadius(300 * density);
            gradient.setGradientCenter(0.5f, 0.5f);
            bottomScreenGradient.setBackground(gradient);
        }

        //Listener para o diálogo
        dialogListener = new ResponseHandler(6, this);


        // Saved values override the extras, so a recreated screen keeps what it had received or
        // fetched.
        if (savedInstanceState != null) {
            termsUrl = savedInstanceState.getString("url_terms");
            privacyUrl = savedInstanceState.getString("url_privacy_policy");
            termsVersion = savedInstanceState.getString("version_terms");
        }

        // Either missing value triggers a fetch; dialogListener is assigned just above, so the
        // response goes to it.
        if (termsUrl == null || termsVersion == null)
            requestTerms();

        /*
            Mostrar PopUp informando que os termos de uso foram atualizados
         */
        if(termsUpdated) {
            // Closes whatever dialog the field holds before it is replaced by the popup.
            if(currentDialog != null)
                currentDialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("Os termos uso foram atualizados. Para continuar utilizando o app  . . . .");

            builder.setNegativeButton("Ver os termos",new DialogActionListener2(1, this));
            currentDialog = builder.show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Code 1 is the request code openTermsView uses, so an OK from the terms view counts
            // as acceptance.
            case 1:
                if (resultCode == RESULT_OK)
                    onTermsAccepted();
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back never finishes the activity directly; it only shows a dialog whose buttons are
        // handled by AcceptTermsDialogListener with codes 1 and 0.
        dismissDialog();

        currentDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.need_accept_terms))
                .setPositiveButton("Ok", new AcceptTermsDialogListener(this, 1))
                .setNegativeButton("Encerrar", new AcceptTermsDialogListener(this, 0))
                .create();

        currentDialog.show();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate.
        outState.putString("url_terms", termsUrl);
        outState.putString("url_privacy_policy", privacyUrl);
        outState.putString("version_terms", termsVersion);

        super.onSaveInstanceState(outState);
    }
}
