/*
 * Shows the settings screen and turns its info links into MainActivity screens. onCreate puts
 * SettingsFragment in as the whole content, and the fragment calls back into the three open
 * methods, each of which passes a URL string resource and a fixed title through openWebview.
 */
package com.callara.sneekweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callara.sneekweek.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment. Its info pages open in MainActivity's web view: MainActivity opens the
 * "url" of its intent under the "title".
 */
public class SettingsActivity extends Activity implements SettingsFragment.PreferenceListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the window without a layout of
        // its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, SettingsFragment.newInstance())
                .commit();
    }

    @Override
    public void openLocationWebview() {
        openWebview(getString(R.string.location_info_url), "Locatie-informatie");
    }

    @Override
    public void openPrivacyWebview() {
        openWebview(getString(R.string.privacy_url), "Privacy");
    }

    @Override
    public void openFAQWebview() {
        openWebview(getString(R.string.faq_url), "Veelgestelde vragen");
    }

    private void openWebview(String url, String title) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
