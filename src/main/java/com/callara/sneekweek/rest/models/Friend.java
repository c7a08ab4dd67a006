package com.callara.sneekweek.rest.models;

/**
 * A Facebook friend who uses the app, with their last known position and the spot near it.
 */
public class Friend {

    /**
     * Field names are the API's JSON keys as Gson reads them; renaming a field leaves it unfilled.
     */
    public String facebook_id;
    public String name;
    public String avatar;
    /**
     * A Boolean rather than a boolean, so it stays null when the JSON lacks the key.
     */
    public Boolean share_location;
    public Date created;
    public Date modified;
    /**
     * This is the key of Database.getFriendsLocation's per-spot count. It is 0 when absent, and
     * that friend is then counted under 0.
     */
    public int nearby_spot;
    /**
     * Coordinates arrive and are stored as text, unlike Spot's doubles.
     */
    public String latitude;
    public String longitude;
    public String latest_location_sync;
    /**
     * Not from the API: the name of nearby_spot, read by FriendDataSource's join query.
     */
    public String spot_name;
    /**
     * Not from the API: the row type of the friends list; 0 header, 1 nearby, 2 share location,
     * 3 message.
     */
    public int type;

    public String getFacebookId() {
        return facebook_id;
    }

    public void setFacebookId(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getShareLocation() {
        return share_location;
    }

    public void setShareLocation(Boolean share_location) {
        this.share_location = share_location;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public int getNearbySpot() {
        return nearby_spot;
    }

    public void setNearbySpot(int nearby_spot) {
        this.nearby_spot = nearby_spot;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The getter keeps the JSON key's underscore form.
     */
    public String getLatest_location_sync() {
        return latest_location_sync;
    }

    public void setLatest_location_sync(String latest_location_sync) {
        this.latest_location_sync = latest_location_sync;
    }

    public String getSpotName() {
        return spot_name;
    }

    public void setSpotName(String spot_name) {
        this.spot_name = spot_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
