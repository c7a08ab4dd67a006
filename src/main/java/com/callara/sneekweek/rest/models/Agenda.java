/*
 * Holds one agenda item as read from the API and as stored, plus listType, which only the list
 * code sets.
 */
package com.callara.sneekweek.rest.models;

/**
 * A show of an artist at a spot, from start_date to end_date. added is 1 when the user put it in
 * their own agenda.
 */
public class Agenda {

    /**
     * Field names must equal the API's JSON keys, because Gson fills them by name; a rename
     * silently leaves the field at its default.
     */
    public int id;
    public int artist_id;
    /**
     * The id of the Spot where the show takes place.
     */
    public int spot_id;
    public String title;
    public String description;
    /**
     * Kept as an int, not a boolean, matching how the data sources store it.
     */
    public int added;
    public int everyday;
    public Date created;
    /**
     * The newest stored modified is the since value of Database.getAgenda's next download.
     */
    public Date modified;
    /**
     * start_date and end_date are Date wrappers holding text; ordering and the ended check compare
     * that text.
     */
    public Date start_date;
    public Date end_date;
    /**
     * Not from the API: 1 marks a day header made by AgendaDataSource.addSectionsToItems, 0 a show.
     */
    public int listType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArtistId() {
        return artist_id;
    }

    public void setArtistId(int artist_id) {
        this.artist_id = artist_id;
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

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public int getEveryday() {
        return everyday;
    }

    public void setEveryday(int everyday) {
        this.everyday = everyday;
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

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

}
