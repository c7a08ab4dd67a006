package com.selleno.sdk.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The outcome every reply of the service carries in its "success" key; a missing key reads as
 * false.
 */
public class LCAPIResponse implements Parcelable {

    // Properties

    private boolean success;

    // Control Methods

    public LCAPIResponse(JSONObject _jsonObject) {
        // A missing "success" key reads as false, not as an error.
        this.success = _jsonObject.optBoolean("success");
    }

    // Parcelable Stuff

    public LCAPIResponse(Parcel in) {
        // Reads the single byte writeToParcel writes, so any nonzero byte means true.
        this.success = in.readByte() != 0;
    }

    // Getters

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is one byte, 1 or 0. The Parcel constructor must read exactly this one byte back.
        dest.writeByte((byte) (this.success ? 1 : 0));
    }

    public static final Parcelable.Creator<LCAPIResponse> CREATOR = new Parcelable.Creator<LCAPIResponse>() {

        public LCAPIResponse createFromParcel(Parcel in) {
            return new LCAPIResponse(in);
        }

        public LCAPIResponse[] newArray(int size) {
            return new LCAPIResponse[size];
        }
    };

}
