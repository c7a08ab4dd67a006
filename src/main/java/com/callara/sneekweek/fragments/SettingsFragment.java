/*
 * Settings screen built from R.xml.preferences. onCreateView links three info entries to the
 * host's webview openers through PreferenceListener. It also sets the notification switch from the
 * stored user and writes each change back through UserDataSource. onAttach requires the host to
 * implement PreferenceListener, and onDetach clears that reference.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.rest.models.User;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private PreferenceListener mListener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public String title = "Settings";
    public String oldTitle = "";

    private ListAdapter mAdapter;
    private PinnedSectionListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are inflated in onCreate so that findPreference in onCreateView can find
        // them.
        addPreferencesFromResource(R.xml.preferences);

        // The theme is applied to the host activity, not only to this fragment.
        getActivity().setTheme(R.style.MyPreferenceTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        // A single data source serves both the initial read and the writes from the switch
        // listener below.
        final UserDataSource userDataSource = new UserDataSource(getActivity());
        User user = userDataSource.getUser();

        Preference locationInfoPref = findPreference("location_inf_pref");
        locationInfoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mListener.openLocationWebview();
                return true;
            }
        });

        Preference privacyPref = findPreference("privacy_inf_pref");
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mListener.openPrivacyWebview();
                return true;
            }
        });

        Preference faqPref = findPreference("faq_inf_pref");
        faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mListener.openFAQWebview();
                return true;
            }
        });

        final SwitchPreference notificationPref = (SwitchPreference) findPreference("show_notifications");

        // The stored value 1 means checked. Any other value, 0 included, shows the switch off.
        if (user.getNotifications() == 1) {
            notificationPref.setChecked(true);
        } else {
            notificationPref.setChecked(false);
        }

        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {

                // Saves the new state. Returning true lets the switch keep the value the user
                // chose.
                if (newValue == Boolean.TRUE) {
                    userDataSource.updateNotificationSettings(true);
                } else {
                    userDataSource.updateNotificationSettings(false);
                }

                return true;
            }
        });

        //Analytics screenview
        AnalyticsHelper.sendScreen("Settings", "Screen", "Settings view");

        return view;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        Log.d("",key);

        Log.d("equal", "" + (key == "location_inf_pref"));

        if (key == "location_int_pref") {
            Log.d("","Open location webview");
            mListener.openLocationWebview();
        } else if (preference.getKey() == "privacy_inf_pref") {
            mListener.openPrivacyWebview();
        } else if (preference.getKey() == "faq_inf_pref") {
            mListener.openFAQWebview();
        }

        Log.d("",preference.getKey());
        Log.d("","CLICK");

        // Returns true for every key, so each click counts as handled whether or not a webview
        // opened.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The three info entries call the host through this reference, so a host that does not
            // implement PreferenceListener fails here at attach time.
            mListener = (PreferenceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity, which opens one webview for each info entry.
     */
    public interface PreferenceListener {
        public void openFAQWebview();
        public void openPrivacyWebview();
        public void openLocationWebview();
    }
}
