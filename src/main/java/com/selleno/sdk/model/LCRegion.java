package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beacon region to monitor, as one entry of ConfigureApi's "beacons" array.
 */
public class LCRegion implements Parcelable {

    // Properties

    private String name;
    private String uuid;

    // Control Methods

    /**
     * The keys are read in order; a missing key leaves the fields after it null.
     */
    public LCRegion(JSONObject _jsonObject) {
        try {
            // A missing "name" throws before "uuid" is read, so both fields stay null.
            this.name = _jsonObject.getString("name");
            this.uuid = _jsonObject.getString("uuid");
        } catch (JSONException e) {
            // The error is only printed, and a region with null fields is still returned.
            e.printStackTrace();
        }
    }

    // Parcelable Stuff

    public LCRegion(Parcel in) {
        // Reads in the order writeToParcel writes: name, then uuid.
        this.name = in.readString();
        this.uuid = in.readString();
    }

    // Getters

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.uuid);
    }

    public static final Parcelable.Creator<LCRegion> CREATOR = new Parcelable.Creator<LCRegion>() {

        public LCRegion createFromParcel(Parcel in) {
            return new LCRegion(in);
        }

        public LCRegion[] newArray(int size) {
            return new LCRegion[size];
        }
    };

}
