/*
 * Holds one hotel's details as sixteen String fields and five String[] lists, with getters and
 * setters and Android Parcel support so a whole object can be handed between components.
 * writeToParcel writes the sixteen strings and then the five arrays, and the Parcel constructor
 * reads them back in that exact sequence, since a Parcel keeps no field names. CREATOR is the
 * entry point the framework uses to rebuild an instance from that stream. Any field added or
 * removed needs a matching write and read at the same position in both methods.
 */
package com.bramerel.payism.apiutilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hotel of an Oyo search, filled by the hotel list parsers and passed between the hotel
 * screens as the Parcelable extra "hotelDetails". The String[] lists start empty, so screens can
 * read their length even when a reply left them out.
 */
public class HotelItemModel implements Parcelable {
    private String hotelID;
    private String hotelKey;
    private String hotelName;
    private String hotelAddress;
    private String imageLink;
    private String rate_per_night;
    private String currency_code;
    private String cancellationPolicy;
    private String mealPlan;
    /**
     * The markup and price fields are kept as raw strings, with no parsing, validation or
     * arithmetic here, so every caller that computes with them has to parse them itself and handle
     * empty or non-numeric text.
     */
    private String markUpAmount;
    private String markupType;
    private String payismPrice;
    private String priceReceivedFromOyo;
    private String retailerMarkedUpInflatedPrice;
    private String retailerMarkedUpPayismPrice;
    private String userKey;
    /**
     * The empty-array defaults only protect a new instance; the setters below and the Parcel
     * constructor can put null here, so a length check is safe only if nothing upstream passed
     * null.
     */
    private String[] restrictionList = new String[0];
    private String[] policies = new String[0];
    private String[] amenities = new String[0];
    private String[] imagesList = new String[0];
    private String[] notes = new String[0];

    public HotelItemModel() {
    }

    /**
     * Each read consumes the next value in the stream, so the order must mirror writeToParcel line
     * for line; swapping hotelName and hotelAddress in only one place would put the name in the
     * address field with no error raised.
     */
    protected HotelItemModel(Parcel in) {
        hotelID = in.readString();
        hotelKey = in.readString();
        hotelName = in.readString();
        hotelAddress = in.readString();
        imageLink = in.readString();
        rate_per_night = in.readString();
        currency_code = in.readString();
        cancellationPolicy = in.readString();
        mealPlan = in.readString();
        markUpAmount = in.readString();
        markupType = in.readString();
        payismPrice = in.readString();
        priceReceivedFromOyo = in.readString();
        retailerMarkedUpInflatedPrice = in.readString();
        retailerMarkedUpPayismPrice = in.readString();
        userKey = in.readString();
        // createStringArray builds a new array from the length-prefixed data, so an empty list
        // comes back with length 0, but a null written by writeStringArray comes back as null
        // rather than as the empty default.
        restrictionList = in.createStringArray();
        policies = in.createStringArray();
        amenities = in.createStringArray();
        imagesList = in.createStringArray();
        notes = in.createStringArray();
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel the class, so it must
     * keep this name and modifiers; newArray gives the framework a typed array when a list of
     * hotels is unparcelled.
     */
    public static final Creator<HotelItemModel> CREATOR = new Creator<HotelItemModel>() {
        @Override
        public HotelItemModel createFromParcel(Parcel in) {
            return new HotelItemModel(in);
        }

        @Override
        public HotelItemModel[] newArray(int size) {
            return new HotelItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcelled data holds no file descriptors, which holds here because
        // only strings and string arrays are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hotelID);
        dest.writeString(hotelKey);
        dest.writeString(hotelName);
        dest.writeString(hotelAddress);
        dest.writeString(imageLink);
        dest.writeString(rate_per_night);
        dest.writeString(currency_code);
        dest.writeString(cancellationPolicy);
        dest.writeString(mealPlan);
        dest.writeString(markUpAmount);
        dest.writeString(markupType);
        dest.writeString(payismPrice);
        dest.writeString(priceReceivedFromOyo);
        dest.writeString(retailerMarkedUpInflatedPrice);
        dest.writeString(retailerMarkedUpPayismPrice);
        dest.writeString(userKey);
        // The five arrays follow all sixteen strings, each written as a length followed by its
        // elements, matching the createStringArray reads in the constructor.
        dest.writeStringArray(restrictionList);
        dest.writeStringArray(policies);
        dest.writeStringArray(amenities);
        dest.writeStringArray(imagesList);
        dest.writeStringArray(notes);
    }

    public String getHotelID() {
        return hotelID;
    }

    public void setHotelID(String hotelID) {
        this.hotelID = hotelID;
    }

    public void setHotelKey(String hotelKey) {
        this.hotelKey = hotelKey;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setRate_per_night(String rate_per_night) {
        this.rate_per_night = rate_per_night;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCancellationPolicy() {
        return cancellationPolicy;
    }

    public void setCancellationPolicy(String cancellationPolicy) {
        this.cancellationPolicy = cancellationPolicy;
    }

    public String getMealPlan() {
        return mealPlan;
    }

    public void setMealPlan(String mealPlan) {
        this.mealPlan = mealPlan;
    }

    public String getMarkUpAmount() {
        return markUpAmount;
    }

    public void setMarkUpAmount(String markUpAmount) {
        this.markUpAmount = markUpAmount;
    }

    public String getMarkupType() {
        return markupType;
    }

    public void setMarkupType(String markupType) {
        this.markupType = markupType;
    }

    public String getPayismPrice() {
        return payismPrice;
    }

    public void setPayismPrice(String payismPrice) {
        this.payismPrice = payismPrice;
    }

    public String getPriceReceivedFromOyo() {
        return priceReceivedFromOyo;
    }

    public void setPriceReceivedFromOyo(String priceReceivedFromOyo) {
        this.priceReceivedFromOyo = priceReceivedFromOyo;
    }

    public String getRetailerMarkedUpInflatedPrice() {
        return retailerMarkedUpInflatedPrice;
    }

    public void setRetailerMarkedUpInflatedPrice(String retailerMarkedUpInflatedPrice) {
        this.retailerMarkedUpInflatedPrice = retailerMarkedUpInflatedPrice;
    }

    public String getRetailerMarkedUpPayismPrice() {
        return retailerMarkedUpPayismPrice;
    }

    public void setRetailerMarkedUpPayismPrice(String retailerMarkedUpPayismPrice) {
        this.retailerMarkedUpPayismPrice = retailerMarkedUpPayismPrice;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object and in anything parcelled from it later.
     */
    public String[] getRestrictionList() {
        return restrictionList;
    }

    /**
     * Stores the given reference as is, including null, which replaces the empty-array default.
     */
    public void setRestrictionList(String[] restrictionList) {
        this.restrictionList = restrictionList;
    }

    public String[] getPolicies() {
        return policies;
    }

    public void setPolicies(String[] policies) {
        this.policies = policies;
    }

    public String[] getAmenities() {
        return amenities;
    }

    public void setAmenities(String[] amenities) {
        this.amenities = amenities;
    }

    public String[] getImagesList() {
        return imagesList;
    }

    public void setImagesList(String[] imagesList) {
        this.imagesList = imagesList;
    }

    public String[] getNotes() {
        return notes;
    }

    public void setNotes(String[] notes) {
        this.notes = notes;
    }
}
