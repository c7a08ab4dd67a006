/*
 * Holds one promotion: title, description, read flag, id, expiry date, type, place, url,
 * notification flag and the owning LCBeaconOwner. The JSON constructor turns a "/Date(...)/"
 * expiry string into a Date and builds the owner from the nested "beaconowner" object. The Parcel
 * constructor reads the same fields back in the order writeToParcel wrote them, with the date as a
 * Serializable and the owner as a nested Parcelable. LCNotification embeds one promotion in both
 * paths.
 */
package com.selleno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LCPromotion implements Parcelable {

    // Properties

    private String          title;
    private boolean         isread;
    private String          description;
    private int             promotionId;
    private Date            validuntil;
    private String          type;
    private String          place;
    private String          url;
    private boolean         shownotification;
    private LCBeaconOwner   owner;

    // Control Methods

    public LCPromotion(){

    }

    public LCPromotion(JSONObject _jsonObject){

        try {

            // The date literal is parsed by taking the text after "(" up to the offset's sign or the
            // ")". Example: "/Date(1000+0000)/", "/Date(1000-0100)/" and "/Date(1000)/" give "1000".
            String timestamp = _jsonObject.getString("validuntil").split("\\(")[1].split("(?<=\\d)[+\\-)]")[0];
            // The date is parsed before any field is set, so a failure here leaves every field at
            // its default. A leading minus survives, because the cut needs a digit before it:
            // "/Date(-1000)/" gives -1000. An absent key throws JSONException, which is caught
            // below. Text without "(", or with non-digits before the cut, throws an unchecked
            // exception that this catch does not handle.
            Date validUntil = new Date(Long.parseLong(timestamp));

            this.setTitle(_jsonObject.getString("title"));
            this.setIsread(_jsonObject.getBoolean("isread"));
            this.setDescription(_jsonObject.getString("description"));
            this.setPromotionId(_jsonObject.getInt("ID"));
            this.setValiduntil(validUntil);
            this.setType(_jsonObject.getString("type"));
            this.setPlace(_jsonObject.getString("place"));
            this.setUrl(_jsonObject.getString("url"));
            this.setShownotification(_jsonObject.getBoolean("shownotification"));

            // The owner is built last. If "beaconowner" is missing, the exception is printed and
            // owner stays null.
            this.setOwner(new LCBeaconOwner(_jsonObject.getJSONObject("beaconowner")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Parcelable Stuff

    public LCPromotion(Parcel in){
        this.setTitle(in.readString());
        this.setIsread(in.readByte() != 0);
        this.setDescription(in.readString());
        this.setPromotionId(in.readInt());
        // The Date comes back through Java serialization, matching writeSerializable in
        // writeToParcel.
        this.setValiduntil((Date)in.readSerializable());
        this.setType(in.readString());
        this.setPlace(in.readString());
        this.setUrl(in.readString());
        this.setShownotification(in.readByte() != 0);
        // Passing LCBeaconOwner's class loader lets the nested Creator be found when reading.
        this.setOwner((LCBeaconOwner)in.readParcelable(LCBeaconOwner.class.getClassLoader()));
    }

    // Getters and Setters

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public Date getValiduntil() {
        return validuntil;
    }

    public void setValiduntil(Date validuntil) {
        this.validuntil = validuntil;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getShownotification() {
        return shownotification;
    }

    public void setShownotification(boolean shownotification) {
        this.shownotification = shownotification;
    }

    public LCBeaconOwner getOwner() {
        return owner;
    }

    public void setOwner(LCBeaconOwner owner) {
        this.owner = owner;
    }

    @Override
    public int describeContents() {
        // Zero means there are no file descriptors needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor field for field, because values are read
        // back by position.
        dest.writeString(this.title);
        dest.writeByte((byte) (this.isread ? 1 : 0));
        dest.writeString(this.description);
        dest.writeInt(this.promotionId);
        dest.writeSerializable(this.validuntil);
        dest.writeString(this.type);
        dest.writeString(this.place);
        dest.writeString(this.url);
        dest.writeByte((byte) (this.shownotification ? 1 : 0));
        // The owner is written as a nested Parcelable using the same flags, and is read back last
        // with LCBeaconOwner's class loader.
        dest.writeParcelable(this.owner, flags);
    }

    public static final Parcelable.Creator<LCPromotion> CREATOR = new Parcelable.Creator<LCPromotion>() {

        public LCPromotion createFromParcel(Parcel in) {
            return new LCPromotion(in);
        }

        public LCPromotion[] newArray(int size) {
            return new LCPromotion[size];
        }
    };

}
