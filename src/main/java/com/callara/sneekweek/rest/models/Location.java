package com.callara.sneekweek.rest.models;

/**
 * A beacon sighting: the beacon seen, its distance and when it was seen.
 */
public class Location {

    /**
     * The id of the beacon seen, not a Spot id.
     */
    public int beacon_id;
    public double distance;
    /**
     * Kept as text, unlike Spot's doubles.
     */
    public String latitude;
    public String longitude;
    public String time;

    public int getBeaconId() {
        return beacon_id;
    }

    public void setBeaconId(int beacon_id) {
        this.beacon_id = beacon_id;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
