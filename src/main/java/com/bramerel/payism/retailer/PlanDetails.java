/*
 * Holds one plan record as thirteen strings, set and read through matching setters and getters,
 * with no checks or conversions.
 */
package com.bramerel.payism.retailer;

public class PlanDetails {
    /**
     * These fields are package-private, so code in this package can also read them directly
     * without the getters.
     */
    String Id;
    String OperatorId;
    String CircleId;
    String PlanType;
    String PlanCode;
    /**
     * Amount, Talktime and Validity are kept as text, so any arithmetic on them needs parsing by
     * the caller.
     */
    String Amount;
    String Talktime;
    String Validity;
    String PlanName;
    String PlanDescription;
    /**
     * The flags are plain strings; nothing here fixes which values mean true.
     */
    String IsPopular;
    String IsPromoted;
    String IsHidden;

    /**
     * Each setter stores the value as given, including null, and a later call overwrites it.
     */
    public void setId(String id) {
        Id = id;
    }

    public void setOperatorId(String operatorId) {
        OperatorId = operatorId;
    }

    public void setCircleId(String circleId) {
        CircleId = circleId;
    }

    public void setPlanType(String planType) {
        PlanType = planType;
    }

    public void setPlanCode(String planCode) {
        PlanCode = planCode;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setTalktime(String talktime) {
        Talktime = talktime;
    }

    public void setValidity(String validity) {
        Validity = validity;
    }

    public void setPlanName(String planName) {
        PlanName = planName;
    }

    public void setPlanDescription(String planDescription) {
        PlanDescription = planDescription;
    }

    public void setIsPopular(String isPopular) {
        IsPopular = isPopular;
    }

    public void setIsPromoted(String isPromoted) {
        IsPromoted = isPromoted;
    }

    public void setIsHidden(String isHidden) {
        IsHidden = isHidden;
    }

    public String getId() {
        return Id;
    }

    public String getAmount() {
        return Amount;
    }

    public String getCircleId() {
        return CircleId;
    }

    public String getIsHidden() {
        return IsHidden;
    }

    public String getIsPopular() {
        return IsPopular;
    }

    public String getIsPromoted() {
        return IsPromoted;
    }

    public String getOperatorId() {
        return OperatorId;
    }

    public String getPlanCode() {
        return PlanCode;
    }

    public String getPlanDescription() {
        return PlanDescription;
    }

    public String getPlanName() {
        return PlanName;
    }

    public String getPlanType() {
        return PlanType;
    }

    public String getTalktime() {
        return Talktime;
    }

    public String getValidity() {
        return Validity;
    }
}
