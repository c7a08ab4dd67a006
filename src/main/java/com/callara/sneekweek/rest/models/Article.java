/*
 * Holds one news article as Gson reads it from the API and ArticleDataSource stores it; the public
 * field names are the JSON keys.
 */
package com.callara.sneekweek.rest.models;

/**
 * A news article; the list opens its link.
 */
public class Article {

    public int id;
    public String title;
    public String link;
    public String author;
    public String image;
    /**
     * Kept beside id as received; it has a getter but nothing shown here compares it.
     */
    public String guid;
    public Date created;
    /**
     * The newest stored modified becomes the since of Database.getNews's next download.
     */
    public Date modified;
    public Date publish_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setPublishDate(Date publish_date) {
        this.publish_date = publish_date;
    }

}
