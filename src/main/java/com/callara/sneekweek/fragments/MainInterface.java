package com.callara.sneekweek.fragments;

import android.net.Uri;

import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Article;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;

/**
 * Callback contract that host activities implement so fragments can ask for navigation, overlays
 * and map updates without knowing the activity class.
 */
public interface MainInterface {
    public void onFragmentInteraction(Uri uri);
    public void onSpotItemInteraction(Spot spot);
    public void onActionItemInteraction(Action action);
    public void onNearbyFriendInteraction(Friend friend);
    public void onActivityItemInteraction(Spot spot);
    public void onPopularSpotInteraction(Spot spot);
    /**
     * Overload of the single-argument spot callback; openSheet tells the host whether to open a
     * sheet for the spot as well.
     */
    public void onSpotItemInteraction(Spot spot, Boolean openSheet);

    public void openSpotOverlay(Spot spot);
    public void closeSpotOverlay();

    public void openMenuItem(Constants.Views view);
    public void openFriends(boolean myself);
    public void openNewsItem(Article article);
    /**
     * showLoader tells the host whether to show a loader while the filter is opened.
     */
    public void openFilter(boolean showLoader);
    public void openMenuFragment();
    public void openSettingsFragment();
    public void openTelephone(String tellNumber);
    public void openUrl(String url, String title);
    public void updateMap();
}
