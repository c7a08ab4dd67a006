/*
 * Holds one beacon as read from the API and stored by BeaconDataSource; a sighting is matched to
 * it by uuid, major and minor together.
 */
package com.callara.sneekweek.rest.models;

/**
 * A festival beacon, found by uuid, major and minor, and the spot it stands at.
 */
public class Beacon {

    public int id;
    public String label;
    /**
     * major and minor are kept as text, so a match compares strings, not numbers.
     */
    public String minor;
    public String major;
    public String uuid;
    public Date created;
    public Date modified;
    /**
     * The id of the Spot the beacon stands at, a plain int rather than a Spot object.
     */
    public int spot;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public int getSpot() {
        return spot;
    }

    public void setSpot(int spot) {
        this.spot = spot;
    }

}
