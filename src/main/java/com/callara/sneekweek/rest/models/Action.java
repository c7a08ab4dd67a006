/*
 * Holds one action as Gson reads it from the API and the data sources store it, with public fields
 * named after the JSON keys and camel-case accessors over them.
 */
package com.callara.sneekweek.rest.models;

/**
 * A promotion of a spot. link is opened by the detail's button: a web page, or the dialer for a
 * "tel:" link.
 */
public class Action {

    public int id;
    /**
     * The id of the Spot this action belongs to.
     */
    public int spot_id;
    public String title;
    public String description;
    public String image;
    public String logo;
    /**
     * Kept as text, shown as it comes.
     */
    public String price;
    public Date created;
    /**
     * The newest stored modified value is what Database.getActions sends as since, so renaming
     * this or its JSON key breaks the delta download.
     */
    public Date modified;
    public Date start_date;
    public Date end_date;
    public String location;
    /**
     * Not checked here; the opening code decides between web page and dialer from its text.
     */
    public String link;
    public String cta;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSpotId() {
        return spot_id;
    }

    public void setSpotId(int spot_id) {
        this.spot_id = spot_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setStartDate(Date start_date) {
        this.start_date = start_date;
    }

    public void setEndDate(Date end_date) {
        this.end_date = end_date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

}
