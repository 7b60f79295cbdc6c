/*
 * Settings screen for the Djinni assistant, with back, change-context, change-speaker and confirm
 * buttons, a language spinner, an enable switch and text fields. onCreate registers an
 * activity-result launcher whose result goes to SpeakerPickCallback. onCreateView inflates the
 * layout and looks up each required child view in turn. It builds the binding only when every view
 * exists, and otherwise throws with the resource name of the first missing one. After wiring the
 * listeners and filling the spinner, postInit queues a ChannelSettingsUpdater on the main thread.
 * onDestroy unregisters the launcher.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import tv.ip.box.R;
import tv.ip.databinding.OmnibotSettingsBinding;
import tv.ip.my.controller.DjinniLanguage;
import tv.ip.my.controller.OmnibotConfig;
import tv.ip.my.util.AppImageView;

public final class DjinniSetupFragment extends androidx.fragment.app.Fragment {
    public static final int DEFAULT_CODE = 0;
    /**
     * Null until onCreateView succeeds. Every later read goes through Intrinsics.checkNotNull,
     * which throws if it is still null.
     */
    public OmnibotSettingsBinding binding;
    /**
     * Registered in onCreate. onDestroy unregisters it only when it is non-null.
     */
    public androidx.activity.result.ActivityResultLauncher permissionLauncher;
    public boolean pendingFlag;

    public DjinniSetupFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity-result registration must happen before the fragment is started, so it is done
        // in onCreate and not on a click. Results go to SpeakerPickCallback with code 0.
        this.permissionLauncher = (androidx.activity.result.ActivityResultLauncher) this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new androidx.recyclerview.widget.SpeakerPickCallback(DEFAULT_CODE, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws at once if the inflater is null.
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View rootView = inflater.inflate(R.layout.fragment_setup_djinni, container, false);
        // Holds the id of the view being looked up at each step. When a lookup returns null,
        // control falls out of the nesting with this id still set. For example, if btn_back exists
        // but btn_change_context does not, the error names btn_change_context.
        int missingId = R.id.btn_back;
        ImageButton backButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.btn_back);
        if (backButton != null) {
            missingId = R.id.btn_change_context;
            AppCompatButton changeContextButton = (AppCompatButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                    R.id.btn_change_context);
            if (changeContextButton != null) {
                missingId = R.id.btn_change_speaker;
                AppCompatButton changeSpeakerButton = (AppCompatButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                        R.id.btn_change_speaker);
                if (changeSpeakerButton != null) {
                    missingId = R.id.img_speaker;
                    AppImageView speakerImage = (AppImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.img_speaker);
                    if (speakerImage != null) {
                        // The root is cast, not looked up. A layout with a different root type
                        // throws ClassCastException here instead of the missing-view error.
                        RelativeLayout rootLayout = (RelativeLayout) rootView;
                        missingId = R.id.spinner_change_language;
                        AppCompatSpinner languageSpinner = (AppCompatSpinner) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                R.id.spinner_change_language);
                        if (languageSpinner != null) {
                            missingId = R.id.switch_enable_djinni;
                            SwitchCompat enableSwitch = (SwitchCompat) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                    R.id.switch_enable_djinni);
                            if (enableSwitch != null) {
                                missingId = R.id.txt_context;
                                AppCompatEditText contextField = (AppCompatEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                        R.id.txt_context);
                                if (contextField != null) {
                                    missingId = R.id.txt_server;
                                    AppCompatEditText serverField = (AppCompatEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                            R.id.txt_server);
                                    if (serverField != null) {
                                        missingId = R.id.txt_speaker_name;
                                        AppCompatTextView speakerNameView = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                                R.id.txt_speaker_name);
                                        if (speakerNameView != null) {
                                            missingId = R.id.txt_speaker_nick;
                                            AppCompatTextView speakerNickView = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                                    R.id.txt_speaker_nick);
                                            if (speakerNickView != null) {
                                                missingId = R.id.view_context;
                                                LinearLayout contextLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                                        R.id.view_context);
                                                if (contextLayout != null) {
                                                    missingId = R.id.view_language;
                                                    LinearLayout languageLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                                            R.id.view_language);
                                                    if (languageLayout != null) {
                                                        missingId = R.id.view_server;
                                                        LinearLayout serverLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                                                R.id.view_server);
                                                        if (serverLayout != null) {
                                                            missingId = R.id.view_speaker;
                                                            LinearLayout speakerLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView,
                                                                    R.id.view_speaker);
                                                            if (speakerLayout != null) {
                                                                // Reached only when all lookups succeeded; the
                                                                // binding keeps every view for later use.
                                                                this.binding = new OmnibotSettingsBinding(backButton,
                                                                        changeContextButton, changeSpeakerButton,
                                                                        speakerImage, rootLayout, languageSpinner,
                                                                        enableSwitch, contextField, serverField,
                                                                        speakerNameView, speakerNickView, contextLayout,
                                                                        languageLayout, serverLayout, speakerLayout);
                                                                // Codes passed to DjinniActionClickListener: 0 for
                                                                // back, 1 for change context, 2 for change speaker,
                                                                // 3 for the binding's confirmButton.
                                                                backButton.setOnClickListener(new DjinniActionClickListener(this, DEFAULT_CODE));
                                                                OmnibotSettingsBinding binding = this.binding;
                                                                Intrinsics.checkNotNull(binding);
                                                                binding.changeContextButton.setOnClickListener(new DjinniActionClickListener(this, 1));
                                                                binding = this.binding;
                                                                Intrinsics.checkNotNull(binding);
                                                                binding.changeSpeakerButton.setOnClickListener(new DjinniActionClickListener(this, 2));
                                                                Context context = this.requireContext();
                                                                // Builds one display name per entry in
                                                                // OmnibotConfig.LANGUAGES, in order, so spinner
                                                                // position i matches LANGUAGES index i. The list
                                                                // starts at the collection's size, or 10 if
                                                                // LANGUAGES is not a Collection.
                                                                Iterable languages = (Iterable) OmnibotConfig.LANGUAGES;
                                                                ArrayList names = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(languages, 10));
                                                                for (DjinniLanguage language : (Iterable<DjinniLanguage>) languages) {
                                                                    names.add(this.getResources().getString(language.nameResId));
                                                                }
                                                                // With no separate dropdown resource set, this one
                                                                // layout is used for both the closed spinner and its
                                                                // dropdown rows.
                                                                ArrayAdapter adapter = new ArrayAdapter<>(context,
                                                                        R.layout.support_simple_spinner_dropdown_item, names);
                                                                binding = this.binding;
                                                                Intrinsics.checkNotNull(binding);
                                                                binding.languageSpinner.setAdapter(adapter);
                                                                binding = this.binding;
                                                                Intrinsics.checkNotNull(binding);
                                                                binding.languageSpinner.setOnItemSelectedListener(
                                                                        new androidx.appcompat.widget.SpinnerSelectionListener(5, this));
                                                                binding = this.binding;
                                                                Intrinsics.checkNotNull(binding);
                                                                binding.confirmButton.setOnClickListener(new DjinniActionClickListener(this, 3));
                                                                // Called before the root is returned. Because the
                                                                // update is posted, it runs on a later pass of the
                                                                // main loop, after onCreateView has finished.
                                                                this.postInit();
                                                                binding = this.binding;
                                                                Intrinsics.checkNotNull(binding);
                                                                RelativeLayout root = binding.root;
                                                                Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                                                                return root;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed. The message ends with the view's full resource name
        // in the form package:id/entry.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public final void postInit() {
        // Uses the main looper whatever thread calls it, so the settings update always runs on the
        // UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ChannelSettingsUpdater(this, DEFAULT_CODE));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The launcher is null only if onCreate never reached the assignment; otherwise its
        // registration is released here.
        androidx.activity.result.ActivityResultLauncher launcher = this.permissionLauncher;
        if (launcher != null) {
            launcher.unregister();
        }

    }
}
