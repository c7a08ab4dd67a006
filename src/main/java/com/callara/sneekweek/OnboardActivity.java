/*
 * Shows onboarding as swipeable pages: onCreate fills the layout's pager with an OnboardAdapter
 * built on the support fragment manager, then reports the screen to analytics.
 */
package com.callara.sneekweek;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.callara.sneekweek.adapters.OnboardAdapter;
import com.callara.sneekweek.helpers.AnalyticsHelper;

/**
 * Onboarding: the three pages of OnboardAdapter in a ViewPager; the last page closes it.
 */
public class OnboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the pager is looked up in it.
        setContentView(R.layout.activity_onboard);

        ViewPager pager = (ViewPager) findViewById(R.id.onboard_pager);
        pager.setAdapter(new OnboardAdapter(getSupportFragmentManager()));

        AnalyticsHelper.sendScreen("Onboarding", "Screen", "Onboarding view");
    }
}
