/*
 * Carries one interstitial ad's image file, click-through and tracking URLs, size, background
 * color and alternative text, and flattens them into an Android Parcel so the object can be passed
 * inside an Intent or Bundle. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, and CREATOR is what the platform uses to rebuild an instance.
 */
package com.bratevia.launcher.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class InterstitialAdObject implements Parcelable {

    /**
     * String fields start empty and numbers start at zero, so a default-constructed object returns
     * no null from its getters until a setter stores one.
     */
    private String imageFile = "";
    private String clickThrough = "";
    private String clickTracking = "";
    private String impressionTracking = "";
    private int width = 0;
    private int height = 0;
    private int bgColor = 0;
    private String alternativeText = "";

    public InterstitialAdObject() {}

    /**
     * Reads four strings, three ints and then one string; this sequence must mirror writeToParcel
     * field for field, or every later value shifts into the wrong field.
     */
    public InterstitialAdObject(Parcel parcel) {

        this.imageFile = parcel.readString();
        this.clickThrough = parcel.readString();
        this.clickTracking = parcel.readString();
        this.impressionTracking = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.bgColor = parcel.readInt();
        this.alternativeText = parcel.readString();
    }

    /**
     * The platform looks up this public static field by name to create instances from a Parcel and
     * to size typed arrays.
     */
    public static final Parcelable.Creator<InterstitialAdObject> CREATOR = new Parcelable.Creator<InterstitialAdObject>(){
        @Override
        public InterstitialAdObject createFromParcel(Parcel parcel) {
            return new InterstitialAdObject(parcel);
        }

        @Override
        public InterstitialAdObject[] newArray(int size) {
            return new InterstitialAdObject[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public void setImageFile(String val) { this.imageFile = val; }

    public String getImageFile() { return this.imageFile; }

    public void setClickThrough(String val) { this.clickThrough = val; }

    public String getClickThrough() { return this.clickThrough; }

    public void setClickTracking(String val) { this.clickTracking = val; }

    public String getClickTracking() { return this.clickTracking; }

    public void setImpressionTracking(String val) { this.impressionTracking = val; }

    public String getImpressionTracking() { return this.impressionTracking; }

    public void setWidth(int val) { this.width = val; }

    public int getWidth() { return this.width; }

    public void setHeight(int val) { this.height = val; }

    public int getHeight() { return this.height; }

    public void setBgColor(int val) { this.bgColor = val; }

    public int getBgColor() { return this.bgColor; }

    public void setAlternativeText(String val) { this.alternativeText = val; }

    public String getAlternativeText() { return this.alternativeText; }

    /**
     * The flags argument is ignored; adding or reordering a field here needs the same change in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.imageFile);
        parcel.writeString(this.clickThrough);
        parcel.writeString(this.clickTracking);
        parcel.writeString(this.impressionTracking);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.bgColor);
        parcel.writeString(this.alternativeText);
    }
}
