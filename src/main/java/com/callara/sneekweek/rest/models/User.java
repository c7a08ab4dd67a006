/*
 * Holds the app's single stored user: created from registerUser's response, read by
 * updateToServer, and carrying the local settings that screens read and write back through
 * UserDataSource.
 */
package com.callara.sneekweek.rest.models;

/**
 * The app's own user: the API account, the Facebook link and the local settings.
 */
public class User {

    public int id;
    public String username;
    public String name;
    /**
     * access_token is the API token; fb_access_token and facebook_id tie the user to Facebook.
     */
    public String access_token;
    public String fb_access_token;
    public String facebook_id;
    public String gender;
    public String avatar;
    /**
     * Bits of Constants' filter flags; a set bit hides that spot type or the friends.
     */
    public int filter;
    public int gps;
    public Date created;
    public Date modified;
    /**
     * The since value of updateToServer; it only moves after an upload succeeds.
     */
    public Date last_update;
    public int onboard;
    public int fb_invite;
    public int bluetooth;
    /**
     * 1 hides agenda items that have ended.
     */
    public int agenda_upcoming;
    public int notifications;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getFbAccessToken() {
        return fb_access_token;
    }

    public void setFbAccessToken(String fb_access_token) {
        this.fb_access_token = fb_access_token;
    }

    public String getFacebookId() {
        return facebook_id;
    }

    public void setFacebookId(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getLastUpdated() {
        return last_update;
    }

    public void setLastUpdated(Date last_update) {
        this.last_update = last_update;
    }

    public int getOnboard() {
        return onboard;
    }

    public void setOnboard(int onboard) {
        this.onboard = onboard;
    }

    public int getFbInvite() {
        return fb_invite;
    }

    public void setFbInvite(int fb_invite) {
        this.fb_invite = fb_invite;
    }

    public int getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(int bluetooth) {
        this.bluetooth = bluetooth;
    }

    public int getHideHistory() {
        return agenda_upcoming;
    }

    public void setHideHistory(int agenda_upcoming) {
        this.agenda_upcoming = agenda_upcoming;
    }

    public int getNotifications() {
        return notifications;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

}
