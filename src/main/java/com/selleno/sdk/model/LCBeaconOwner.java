/*
 * Holds a beacon owner's id, name, logo, blocked flag and notification flag, filled either from a
 * server JSON object or from a Parcel. LCPromotion builds one from its nested "beaconowner" object
 * and parcels it as a nested Parcelable.
 */
package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LCBeaconOwner implements Parcelable{

    // Properties

    private int ownerId;
    private String name;
    private String logo;
    private boolean isBlocked;
    private boolean shownotifications;

    // Control Methods

    public LCBeaconOwner(){

    }

    public LCBeaconOwner(JSONObject _jsonObject){
        // Keys are read in order. A missing or mistyped key throws; the exception is printed, and
        // that field and every later one keep their defaults.
        try {
            this.setOwnerId(_jsonObject.getInt("ID"));
            this.setName(_jsonObject.getString("name"));
            this.setLogo(_jsonObject.getString("logo"));
            this.setBlocked(_jsonObject.getBoolean("isblocked"));
            this.setShownotifications(_jsonObject.getBoolean("shownotifications"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Parcelable Stuff

    public LCBeaconOwner(Parcel in){
        this.setOwnerId(in.readInt());
        this.setName(in.readString());
        this.setLogo(in.readString());
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this.setBlocked(in.readByte() != 0);
        this.setShownotifications(in.readByte() != 0);
    }

    // Getters and Setters


    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isShownotifications() {
        return shownotifications;
    }

    public void setShownotifications(boolean shownotifications) {
        this.shownotifications = shownotifications;
    }

    @Override
    public int describeContents() {
        // Zero means there are no file descriptors needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor, because values are read back by
        // position.
        dest.writeInt(this.ownerId);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeByte((byte) (this.isBlocked ? 1 : 0));
        dest.writeByte((byte) (this.shownotifications ? 1 : 0));
    }

    public static final Parcelable.Creator<LCBeaconOwner> CREATOR = new Parcelable.Creator<LCBeaconOwner>() {

        public LCBeaconOwner createFromParcel(Parcel in) {
            return new LCBeaconOwner(in);
        }

        public LCBeaconOwner[] newArray(int size) {
            return new LCBeaconOwner[size];
        }
    };

}
