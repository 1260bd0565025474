/*
 * Shows an about screen built from a preference XML resource, and opens a dialog when the
 * open-source-license preference is tapped. The dialog's web view renders the license notice page
 * bundled in the app's assets.
 */
package com.motorola.mya.performance.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.motorola.mya.performance.R;

public class AboutFragment extends PreferenceFragment {

    private static final String OPEN_SOURCE_LICENSE_KEY = "open_source_license_key";

    public static final String LICENSES_FILE_PATH = "file:///android_asset/notice.html";

    public AboutFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_prefs);

        Preference openSourceLicensePreference =
            findPreference(OPEN_SOURCE_LICENSE_KEY);
        // Returning true marks the click as handled, so the preference's default click handling
        // does not also run.
        openSourceLicensePreference.setOnPreferenceClickListener(preference -> {
            showOpenSourceDialog();
            return true;
        });
    }

    private void showOpenSourceDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_about_open_source, null, false);
        WebView webView = (WebView) view.findViewById(R.id.license_view);
        webView.loadUrl(LICENSES_FILE_PATH);
        new AlertDialog.Builder(getActivity(), R.style.pf_DialogStyle)
            .setTitle(R.string.pf_about_open_source_title)
            .setView(view)
            .show();
    }

}
