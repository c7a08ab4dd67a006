package com.callara.sneekweek.rest.models;

/**
 * The API's date object. date holds the "yyyy-MM-dd HH:mm:ss" text that the data sources store
 * and compare.
 */
public class Date {

    /**
     * This format sorts as text in time order, so string comparison matches date order.
     */
    public String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
