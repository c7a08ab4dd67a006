/*
 * Holds a company's id, name, logo, blocked flag and notification flag, read from a server JSON
 * object or from a Parcel. It reads the same JSON keys as LCBeaconOwner, and the company blocked
 * and notification requests send those flags back under matching keys.
 */
package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing basic operations of a Company.
 */
public class LCCompany implements Parcelable{

    // Properties

    private int companyId;
    private String companyName;
    private String companyLogo;
    private boolean companyIsBlocked;
    private boolean companyShowNotifications;

    // Control Methods

    /** Default constructor */
    public LCCompany(){

    }

    public LCCompany(JSONObject _jsonObject){

        try {
            // Fields are assigned directly rather than through setters. On a missing or mistyped
            // key, the exception is printed and that field and later ones keep their defaults.
            this.companyId                  = _jsonObject.getInt("ID");
            this.companyName                = _jsonObject.getString("name");
            this.companyLogo                = _jsonObject.getString("logo");
            this.companyIsBlocked           = _jsonObject.getBoolean("isblocked");
            this.companyShowNotifications   = _jsonObject.getBoolean("shownotifications");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Parcelable Stuff

    public LCCompany(Parcel in){
        this.setCompanyId(in.readInt());
        this.setCompanyName(in.readString());
        this.setCompanyLogo(in.readString());
        // Each flag is one byte, and non-zero reads as true, matching the 1 or 0 written by
        // writeToParcel.
        this.setCompanyIsBlocked(in.readByte() != 0);
        this.setCompanyShowNotifications(in.readByte() != 0);
    }

    // Getters and Setters

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public boolean getCompanyIsBlocked() {
        return companyIsBlocked;
    }

    public void setCompanyIsBlocked(boolean companyIsBlocked) {
        this.companyIsBlocked = companyIsBlocked;
    }

    public boolean getCompanyShowNotifications() {
        return companyShowNotifications;
    }

    public void setCompanyShowNotifications(boolean companyShowNotifications) {
        this.companyShowNotifications = companyShowNotifications;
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
        dest.writeInt(this.companyId);
        dest.writeString(this.companyName);
        dest.writeString(this.companyLogo);
        dest.writeByte((byte) (this.getCompanyIsBlocked() ? 1 : 0));
        dest.writeByte((byte) (this.getCompanyShowNotifications() ? 1 : 0));
    }

    public static final Parcelable.Creator<LCCompany> CREATOR = new Parcelable.Creator<LCCompany>() {

        public LCCompany createFromParcel(Parcel in) {
            return new LCCompany(in);
        }

        public LCCompany[] newArray(int size) {
            return new LCCompany[size];
        }
    };

}
