/*
 * Drives the settings screen from the main screen and checks what each tap leaves behind. The test
 * starts MainActivity for a stored user and asks it to open settings. It then builds
 * SettingsActivity from the intent that MainActivity started, and taps preferences through the tap
 * helper. The notifications switch is checked in the user's database row. The privacy row's intent
 * is handed back to the same MainActivity, where the web view's last URL and the toolbar title are
 * checked.
 */
package com.callara.sneekweek;

import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callara.sneekweek.database.datasource.UserDataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The notifications switch is stored; an info page opens in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void notificationSwitchStoredAndPrivacyPageOpens() {
        Fixtures.user(1, "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().openSettingsFragment();
        // Robolectric records a started activity instead of launching it, so the intent is read
        // back here and used to build the settings screen by hand.
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle();

        // Notifications start on.
        tap(settings, "show_notifications");
        // The first tap turns the switch off and stores 0, and the second stores 1 again, so a
        // write in each direction is checked.
        assertEquals(0, new UserDataSource(Fixtures.context()).getUser().getNotifications());
        tap(settings, "show_notifications");
        assertEquals(1, new UserDataSource(Fixtures.context()).getUser().getNotifications());

        tap(settings, "privacy_inf_pref");
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        // newIntent gives the page intent to the MainActivity that already exists, which is why
        // the web view fragment is then looked up in main.
        main.newIntent(page);
        idle();
        WebView webView = (WebView) fragment(main.get(), "WebView").getView().findViewById(R.id.webview);
        assertEquals(settings.getString(R.string.privacy_url), shadowOf(webView).getLastLoadedUrl());
        assertEquals("Privacy", main.get().getSupportActionBar().getTitle());
    }

    /** Taps the preference's row in the settings list. */
    private void tap(SettingsActivity settings, String key) {
        // The preference is found by key and its row by identity in the list's adapter, and the
        // row is clicked as the list would click it on a touch. If no row holds the preference,
        // nothing is clicked and the caller's next assertion fails. The idle afterwards runs
        // whatever the click posted to the main looper.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }
}
