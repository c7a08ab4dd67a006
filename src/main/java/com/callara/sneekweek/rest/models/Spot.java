/*
 * Holds one spot as read from the API and stored by SpotDataSource, plus two fields the app fills
 * itself: friend_count from friends' positions and upcoming_show for artists.
 */
package com.callara.sneekweek.rest.models;

/**
 * A place on the map (cafe, plaza, restaurant, activity) or an artist; type tells which.
 */
public class Spot {

    public int id;
    public String name;
    /**
     * firstname and lastname only have setters; they are stored but nothing shown here reads them
     * back.
     */
    public String firstname;
    public String lastname;
    public String image;
    public String avatar;
    /**
     * Text such as the spot's kind; filters compare it to pick which Constants filter bit hides
     * the spot.
     */
    public String type;
    public String description;
    public Date created;
    /**
     * The newest stored modified is the since of Database.getSpots's next download.
     */
    public Date modified;
    /**
     * latitude, longitude and radius are doubles, unlike the text positions of Friend and
     * Location.
     */
    public double latitude;
    public double longitude;
    public double radius;
    public String map_icon;
    public double popularity;
    /**
     * Has a getter but no setter, so it is only filled by Gson or a data source writing the field
     * directly.
     */
    public String keywords;
    /**
     * Rewritten on each Database.getFriendsLocation success: first zeroed for every spot, then set
     * to the number of friends whose nearby_spot equals this id.
     */
    public int friend_count;
    /**
     * Not from the API: an artist's next or current show, set by SpotDataSource.getArtistsWithShow.
     */
    public Agenda upcoming_show;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getMapIcon() {
        return map_icon;
    }

    public void setMapIcon(String map_icon) {
        this.map_icon = map_icon;
    }

    public double getPopularity() {
        return popularity;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getFriendCount() {
        return friend_count;
    }

    public void setFriendCount(int friend_count) {
        this.friend_count = friend_count;
    }

    public Agenda getUpcomingShow() {
        return upcoming_show;
    }

    public void setUpcomingShow(Agenda upcoming_show) {
        this.upcoming_show = upcoming_show;
    }

}
