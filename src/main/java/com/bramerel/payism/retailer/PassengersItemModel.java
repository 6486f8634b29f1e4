/*
 * Holds one passenger's booking details, namely type, names, gender, date of birth, country,
 * passport data and meal and seat preferences, plus a filled flag and a position. Because it
 * implements Serializable, a whole object can be put into an Intent extra or Bundle. Three
 * package-private constructors build a complete record, a placeholder with only flag, type and
 * position, or an empty object that the setters then fill.
 */
package com.bramerel.payism.retailer;

import java.io.Serializable;

public class PassengersItemModel implements Serializable {

    /**
     * The fields are package-private, so code in this package can read or write them directly as
     * well as through the getters and setters.
     */
    String passType;
    String passFirstName;
    String passLastName;
    String passGender;
    String dob;
    String country;
    String passportNo;
    String passportExp;
    String mealPref;
    String seatPref;
    /**
     * A primitive, so it is false unless a constructor or setFilled sets it.
     */
    boolean isFilled;
    /**
     * Boxed Integer, so it stays null after the empty constructor and getPassPos can return null;
     * unboxing that value throws, so callers must check first.
     */
    Integer passPos;

    /* Full bean Constructor */
    PassengersItemModel(String passType, String passFirstName, String passLastName, String passGender, String dob, String country,
                        String passportNo, String passportExp, String mealPref, String seatPref, boolean isFilled, Integer passPos) {
        this.passType = passType;
        this.passFirstName = passFirstName;
        this.passLastName = passLastName;
        this.passGender = passGender;
        this.dob = dob;
        this.country = country;
        this.passportNo = passportNo;
        this.passportExp = passportExp;
        this.mealPref = mealPref;
        this.seatPref = seatPref;
        this.isFilled = isFilled;
        this.passPos = passPos;
    }

    /**
     * Placeholder form: every text field except passType stays null until the setters fill it.
     */
    PassengersItemModel(boolean isFilled, String passType, Integer passPos) {
        this.isFilled = isFilled;
        this.passType = passType;
        this.passPos = passPos;
    }

    /**
     * empty constructor
     */
    PassengersItemModel() {

    }

    public String getPassType() {
        return passType;
    }

    public void setPassType(String passType) {
        this.passType = passType;
    }

    public String getPassFirstName() {
        return passFirstName;
    }

    public void setPassFirstName(String passFirstName) {
        this.passFirstName = passFirstName;
    }

    public String getPassLastName() {
        return passLastName;
    }

    public void setPassLastName(String passLastName) {
        this.passLastName = passLastName;
    }

    public String getPassGender() {
        return passGender;
    }

    public void setPassGender(String passGender) {
        this.passGender = passGender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public String getPassportExp() {
        return passportExp;
    }

    public void setPassportExp(String passportExp) {
        this.passportExp = passportExp;
    }

    public String getMealPref() {
        return mealPref;
    }

    public void setMealPref(String mealPref) {
        this.mealPref = mealPref;
    }

    public String getSeatPref() {
        return seatPref;
    }

    public void setSeatPref(String seatPref) {
        this.seatPref = seatPref;
    }

    /**
     * Named in bean style, so the flag's getter is isFilled() and its setter is setFilled.
     */
    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean filled) {
        isFilled = filled;
    }

    public Integer getPassPos() {
        return passPos;
    }

    public void setPassPos(Integer passPos) {
        this.passPos = passPos;
    }
}
