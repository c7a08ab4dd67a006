/*
 * Models one beacon sighting: its identity (uuid, major, minor), its signal readings, and a damped
 * proximity that averages the last five proximity values. Every proximity write, whether from a
 * constructor, from update or from the Parcel constructor, goes through setProximity. That method
 * pushes the value into the history and recomputes the average, and setDampedProximity can then
 * overwrite the average. Equality and hashing use only uuid, major and minor, so a new sighting of
 * the same beacon can be matched and merged with update. Instances travel through a Parcel and can
 * be reduced to a small JSON object.
 */
package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for managing basic operations of Beacons.
 */
public class LCBeacon implements Parcelable{

    private static final String TAG = LCBeacon.class.getName();

    // Constants

    private static final int MAX_PROXIMITIES = 5;

    // Properties

    private String  uuid;
    private int     major;
    private int     minor;
    private int     proximity;
    /**
     * Integer mean of the proximity history, or a value set directly through setDampedProximity.
     * It stays zero until either happens.
     */
    private int     dampedProximity;
    private double  accuracy;
    private int     rssi;
    private int     txPower;
    private int     ratio;

    /**
     * Holds the last MAX_PROXIMITIES proximity values, oldest first, used to compute
     * dampedProximity. Untyped list; its items are boxed Integers added by setProximity.
     */
    private ArrayList proximities = new ArrayList();

    // Control Methods

    /** Default constructor */
    public LCBeacon(){

    }

    /**
     * Starts the proximity history with _proximity alone, so dampedProximity equals it.
     */
    public LCBeacon(String _uuid, int _major, int _minor, int _proximity, double _accuracy, int _rssi, int _txPower, int _ratio){

        this.setUuid(_uuid);
        this.setMajor(_major);
        this.setMinor(_minor);
        this.setProximity(_proximity);
        this.setAccuracy(_accuracy);
        this.setRssi(_rssi);
        this.setTxPower(_txPower);
        this.setRatio(_ratio);

    }

    /**
     * setProximity first sets dampedProximity to _proximity, and the explicit value then
     * overwrites it. The history still holds only _proximity.
     */
    public LCBeacon(String _uuid, int _major, int _minor, int _proximity, double _accuracy, int _rssi, int _txPower, int _ratio, int _dampedProximity){

        this.setUuid(_uuid);
        this.setMajor(_major);
        this.setMinor(_minor);
        this.setProximity(_proximity);
        this.setAccuracy(_accuracy);
        this.setRssi(_rssi);
        this.setTxPower(_txPower);
        this.setRatio(_ratio);
        this.setDampedProximity(_dampedProximity);

    }

    // Getters and Setters

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {

        this.proximity = proximity;
        // The int is boxed into the raw list, and each item is unboxed with the (int) cast below.
        this.proximities.add(proximity);

        // At most one item is added per call, so removing a single oldest entry keeps the size at
        // or below MAX_PROXIMITIES.
        if (this.proximities.size() > MAX_PROXIMITIES){
            this.proximities.remove(0);
        }

        int sumProximities = 0;
        for (Object pastProximity : this.proximities){
            sumProximities = sumProximities + (int) pastProximity;
        }

        // Integer division truncates. For example, history [2,2,3,3,1] sums to 11, and 11/5 gives
        // 2. The list always holds at least the value just added, so the divisor is never zero.
        this.dampedProximity = sumProximities / this.proximities.size();

    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /**
     * Overwrites the average without touching the history, so the next setProximity recomputes
     * from the history and discards this value.
     */
    public void setDampedProximity(int _dampedProximity){
        this.dampedProximity = _dampedProximity;
    }

    public int getDampedProximity(){
        return this.dampedProximity;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    // Public Methods

    /**
     * Update this beacon with a new one.
     *
     * @param _beacon   New beacon to replace this one with.
     */
    public void update(LCBeacon _beacon){

        this.setUuid(_beacon.getUuid());
        this.setMajor(_beacon.getMajor());
        this.setMinor(_beacon.getMinor());
        // Feeds the other beacon's current proximity into this beacon's own history.
        // dampedProximity therefore averages this beacon's past sightings instead of copying the
        // other's damped value.
        this.setProximity(_beacon.getProximity());
        this.setAccuracy(_beacon.getAccuracy());
        this.setRssi(_beacon.getRssi());
        this.setTxPower(_beacon.getTxPower());
        this.setRatio(_beacon.getRatio());

    }

    @Override
    public int describeContents() {
        // Zero means there are no file descriptors needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor exactly, because Parcel values are
        // read back by position.
        dest.writeString(this.uuid);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.proximity);
        dest.writeDouble(this.accuracy);
        dest.writeInt(this.rssi);
        dest.writeInt(this.txPower);
        dest.writeInt(this.ratio);
        dest.writeInt(this.dampedProximity);
    }

    public static final Parcelable.Creator<LCBeacon> CREATOR = new Parcelable.Creator<LCBeacon>() {

        public LCBeacon createFromParcel(Parcel in) {
            return new LCBeacon(in);
        }

        public LCBeacon[] newArray(int size) {
            return new LCBeacon[size];
        }
    };

    public LCBeacon(Parcel in){
        this.setUuid(in.readString());
        this.setMajor(in.readInt());
        this.setMinor(in.readInt());
        // The history restarts with this single value, and the damped value read afterwards
        // overrides the computed average.
        this.setProximity(in.readInt());
        this.setAccuracy(in.readDouble());
        this.setRssi(in.readInt());
        this.setTxPower(in.readInt());
        this.setRatio(in.readInt());
        this.setDampedProximity(in.readInt());
    }

    @Override
    public boolean equals(Object o) {
        // The argument must be null or an LCBeacon, because it is cast without a type check. uuid
        // must also be set on this instance.
        LCBeacon beacon = (LCBeacon)o;

        return beacon != null && this.uuid.equals(beacon.getUuid()) && this.major == beacon.getMajor() && this.minor == beacon.getMinor();
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal beacons hash alike. For example,
        // major 1 and minor 2 give (h*31+1)*31+2, where h is the uuid's hash.
        return (uuid.hashCode() * 31 + major) * 31 + minor;
    }

    public JSONObject toJSonObject(){

        JSONObject beaconJson = new JSONObject();

        try {
            // Only identity and raw proximity are included; accuracy, the signal values and the
            // damped value are left out.
            beaconJson.put("uuid"       , this.getUuid());
            beaconJson.put("major"      , this.getMajor());
            beaconJson.put("minor"      , this.getMinor());
            beaconJson.put("proximity"  , this.getProximity());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return beaconJson;

    }

}
