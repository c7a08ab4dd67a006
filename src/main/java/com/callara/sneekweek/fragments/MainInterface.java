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
     * Overload of the single-argument spot callback; multiple lets the host add the detail screen
     * even when one for this spot is already shown.
     */
    public void onSpotItemInteraction(Spot spot, Boolean multiple);

    public void openSpotOverlay(Spot spot);
    public void closeSpotOverlay();

    public void openMenuItem(Constants.Views view);
    public void openFriends(boolean checkAccessToken);
    public void openNewsItem(Article article);
    /**
     * openWithSearch tells the host to open the filter with its search field expanded.
     */
    public void openFilter(boolean openWithSearch);
    public void openMenuFragment();
    public void openSettingsFragment();
    public void openTelephone(String number);
    public void openUrl(String url, String title);
    public void updateMap();
}
