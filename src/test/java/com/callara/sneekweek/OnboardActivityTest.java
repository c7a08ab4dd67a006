/*
 * Robolectric tests of the onboarding screen's end button: once with a stored user not yet
 * onboarded, and once with no user at all. Both move to the last of the three pager pages before
 * tapping it.
 */
package com.callara.sneekweek;

import static com.callara.sneekweek.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.callara.sneekweek.database.datasource.UserDataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first launch's onboarding: its three pages; the last page's button marks the user onboarded and
 * closes it, or only closes it while registration has stored no user yet.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void onboardingEndMarksUserOnboarded() {
        Fixtures.user(0, "");
        MainActivity main = Fixtures.start();
        // A user stored with onboard 0 makes MainActivity start onboarding; that intent is reused
        // to build the activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), intent.getComponent().getClassName());

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) onboard.findViewById(R.id.onboard_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 2 is the last of three; with smooth scrolling off, the page is in place after one
        // idle.
        pager.setCurrentItem(2, false);
        idle();
        onboard.findViewById(R.id.onboard_end_button).performClick();

        // The tap must change the stored flag from 0 to 1 as well as close the screen.
        assertEquals(1, new UserDataSource(Fixtures.context()).getUser().getOnboard());
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void onboardingEndBeforeRegistrationOnlyCloses() {
        // No user is stored, so the button has no row to update.
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        ((ViewPager) onboard.findViewById(R.id.onboard_pager)).setCurrentItem(2, false);
        idle();
        onboard.findViewById(R.id.onboard_end_button).performClick();

        assertNull(new UserDataSource(Fixtures.context()).getUser());
        assertTrue(onboard.isFinishing());
    }
}
