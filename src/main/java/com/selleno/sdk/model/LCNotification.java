/*
 * Holds a notification's title, message, unread count and display flag, together with the
 * promotion it refers to. From JSON, the nested "promotion" object is passed to LCPromotion's JSON
 * constructor. Through a Parcel, the promotion is written and read as a nested Parcelable, which
 * in turn carries its owner.
 */
package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing basic operations of a Notification.
 */
public class LCNotification implements Parcelable{

    // Properties

    private String title;
    private String message;
    private int unreadmessages;
    private boolean shownotification;
    private LCPromotion promotion;

    // Control Methods

    /** Default constructor */
    public LCNotification(){

    }

    public LCNotification(JSONObject _jsonObject){

        try {
            // Keys are read in order. If one throws, the exception is printed, and every field
            // after it, including promotion, stays at its default.
            this.setTitle(_jsonObject.getString("notificationtitle"));
            this.setMessage(_jsonObject.getString("notificationmessage"));
            this.setUnreadmessages(_jsonObject.getInt("unreadmessages"));
            this.setShownotification(_jsonObject.getBoolean("shownotification"));

            // The promotion is built last, so a failure in any earlier key leaves it null.
            this.setPromotion(new LCPromotion(_jsonObject.getJSONObject("promotion")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Parcelable Stuff

    public LCNotification(Parcel in){
        this.setTitle(in.readString());
        this.setMessage(in.readString());
        this.setUnreadmessages(in.readInt());
        this.setShownotification(in.readByte() != 0);
        // Passing LCPromotion's class loader lets the nested object's Creator be found when
        // reading.
        this.setPromotion((LCPromotion)in.readParcelable(LCPromotion.class.getClassLoader()));
    }

    // Getters and Setters

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadmessages() {
        return unreadmessages;
    }

    public void setUnreadmessages(int unreadmessages) {
        this.unreadmessages = unreadmessages;
    }

    public boolean getShownotification() {
        return shownotification;
    }

    public void setShownotification(boolean shownotification) {
        this.shownotification = shownotification;
    }

    public LCPromotion getPromotion() {
        return promotion;
    }

    public void setPromotion(LCPromotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public int describeContents() {
        // Zero means there are no file descriptors needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.unreadmessages);
        dest.writeByte((byte) (this.shownotification ? 1 : 0));
        // The promotion is written last to mirror the read order of the Parcel constructor.
        dest.writeParcelable(this.promotion, flags);
    }

    public static final Parcelable.Creator<LCNotification> CREATOR = new Parcelable.Creator<LCNotification>() {

        public LCNotification createFromParcel(Parcel in) {
            return new LCNotification(in);
        }

        public LCNotification[] newArray(int size) {
            return new LCNotification[size];
        }
    };

}
