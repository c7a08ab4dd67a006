/*
 * Opens the news screen from the menu and checks its two article rows. Tapping the second must
 * load that article's URL in the web view fragment. Finally it opens the about screen and compares
 * its text with the about_text string resource.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.click;
import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static com.callara.sneekweek.Fixtures.rows;
import static com.callara.sneekweek.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.helpers.Constants;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The news list; a row opens its article in the web view. The about screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void newsRowOpensArticleAndAboutOpens() {
        Fixtures.user(1, "");
        Fixtures.article(1, "Vlootschouw verplaatst", "https://sneekweek.invalid/nieuws/1");
        Fixtures.article(2, "Winnaars bekend", "https://sneekweek.invalid/nieuws/2");
        MainActivity activity = Fixtures.start();

        activity.openMenuItem(Constants.Views.NEWS);
        idle();
        assertEquals("Nieuws", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) fragment(activity, "news").getView().findViewById(android.R.id.list);
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).contains("Winnaars bekend"));

        // Row 1 is the second article, so the web view must hold its URL. The shadow reports the
        // last URL passed to the WebView; no page is actually fetched.
        click(list, 1);
        WebView webView = (WebView) fragment(activity, "WebView").getView().findViewById(R.id.webview);
        assertEquals("https://sneekweek.invalid/nieuws/2", shadowOf(webView).getLastLoadedUrl());
        // The title becomes the web view screen's own, not the article's title.
        assertEquals("Grootsneek", activity.getSupportActionBar().getTitle());

        activity.openMenuItem(Constants.Views.ABOUT);
        idle();
        assertEquals("Over Sneekweek", activity.getSupportActionBar().getTitle());
        // The whole text gathered from the about view must equal the resource string exactly.
        assertEquals(activity.getString(R.string.about_text), text(fragment(activity, "about").getView()));
    }
}
