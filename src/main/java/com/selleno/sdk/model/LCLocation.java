package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Selleno location near a position, as one entry of GetSellenoLocations' "items" array.
 */
public class LCLocation implements Parcelable {

    // Properties

    private int locationId;
    private String name;
    private double latitude;
    private double longitude;

    // Control Methods

    /**
     * The keys are read in order; a missing or mistyped key leaves the fields after it at 0 or
     * null.
     */
    public LCLocation(JSONObject _jsonObject) {
        try {
            // If getInt throws here, no field is set: the id stays 0, the name null and both
            // coordinates 0.0.
            this.locationId = _jsonObject.getInt("ID");
            this.name       = _jsonObject.getString("name");
            this.latitude   = _jsonObject.getDouble("latitude");
            this.longitude  = _jsonObject.getDouble("longitude");
        } catch (JSONException e) {
            // The error is only printed and the object is still built, so callers may get 0 or
            // null fields.
            e.printStackTrace();
        }
    }

    // Parcelable Stuff

    public LCLocation(Parcel in) {
        // Must read in the order writeToParcel writes: int, String, double, double. Reordering
        // either side shifts every later field.
        this.locationId = in.readInt();
        // A null name written by writeString comes back as null.
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    // Getters

    public int getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeInt(this.locationId);
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public static final Parcelable.Creator<LCLocation> CREATOR = new Parcelable.Creator<LCLocation>() {

        public LCLocation createFromParcel(Parcel in) {
            return new LCLocation(in);
        }

        public LCLocation[] newArray(int size) {
            return new LCLocation[size];
        }
    };

}
