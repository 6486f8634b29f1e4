/*
 * Holds one plan entry as eight strings. PlansActivity reads these entries from
 * AppManager.planTypesList and groups them by getPlanName into tabs.
 */
package com.bramerel.payism.retailer;

public class PlanType {

    /**
     * The fields are package-private and stay null until their setters are called.
     */
    String special, amount, planDescription, planName, planType,planCode,stringTalktime,validityInDays;

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public void setStringTalktime(String stringTalktime) {
        this.stringTalktime = stringTalktime;
    }

    public void setValidityInDays(String validityInDays) {
        this.validityInDays = validityInDays;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getStringTalktime() {
        return stringTalktime;
    }

    public String getValidityInDays() {
        return validityInDays;
    }

    /**
     * The constructor sets nothing, so every value comes from the setters after construction.
     */
    public PlanType(){
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getAmount() {
        return amount;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanType() {
        return planType;
    }

    public String getSpecial() {
        return special;
    }
}
