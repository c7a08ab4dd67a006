package com.callara.sneekweek.rest.models;

/**
 * Pairs a selleno id with whether it has been seen.
 */
public class Notification {

    public int selleno_id;
    /**
     * Boxed, so seen may be null when unset.
     */
    public Boolean seen;

    public int getSellenoId() {
        return selleno_id;
    }

    public void setSellenoId(int selleno_id) {
        this.selleno_id = selleno_id;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

}
