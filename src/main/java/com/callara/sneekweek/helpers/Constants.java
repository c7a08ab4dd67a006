package com.callara.sneekweek.helpers;

public class Constants {

    /**
     * The menu's screens, in the menu's order.
     */
    public enum Views {
        /**
         * Reordering these constants changes each one's ordinal.
         */
        ARTIST, NIGHTLIFE, RESTAURANTS, ACTIVITIES, AGENDA, ACTIONS, NEWS, ABOUT
    }

    /**
     * One bit each in the user's filter; a set bit hides that spot type (or the friends) on the map.
     */
    public static final int RESTAURANT_FILTER = 1;
    /**
     * Each flag is a distinct power of two, so several combine with | into one int and are tested
     * with &.
     */
    public static final int CLUB_FILTER = 2;
    public static final int PLAZA_FILTER = 4;
    public static final int ACTIVITY_FILTER = 8;
    public static final int FRIEND_FILTER = 16;

    /**
     * The Sneekweek API client, sent when the user registers.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String GRANT_TYPE = "client_credentials";

}
