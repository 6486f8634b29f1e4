/*
 * Holds one transaction record as plain strings, with a getter and a setter for each field and no
 * other logic. Nothing is parsed, checked or converted: amounts, balances, margins, status and
 * timestamp are kept exactly as the caller sets them. A field that is never set stays null.
 */
package com.bramerel.payism;

public class TransactionDetails {

    /**
     * The fields have package-private access, so classes in this package can read or write them
     * directly and skip the accessors.
     */
    String UserKey;
    String UserID;
    String TransID;

    String TransCode;
    String CustomerNumber;
    /**
     * Money values are stored as text, so a caller that adds, subtracts or compares them must
     * parse them first, and bad input surfaces only at that point.
     */
    String RechargeAmount;
    String MarginKey;
    String MarginPercent;
    String MarginAmount;
    String AmountDeducted;
    String OperatorID;
    String UserMob;
    /**
     * Before and after balances are stored separately; nothing here checks that they differ by
     * AmountDeducted.
     */
    String UserBalBefore;
    String UserBalAfter;
    String ProdKey;
    String ProdName;
    String OurProdCode;
    String RechargeSource;
    String ProdCodeSend;
    String APIResponse;
    String OurResponse;
    String TimeStamp;
    /**
     * Status and NewStatus are independent fields, and setting one never changes the other.
     */
    String Status;
    String NewStatus;
    String ComingFrom;
    String SNo;
    String SMSKey;


    /**
     * Each setter stores its argument as given, so null or empty strings are accepted and
     * overwrite any earlier value.
     */
    public void setSNo(String SNo) {
        this.SNo = SNo;
    }

    public void setTransID(String transID) {
        TransID = transID;
    }

    public void setTransCode(String transCode) {
        TransCode = transCode;
    }

    public void setCustomerNumber(String customerNumber) {
        CustomerNumber = customerNumber;
    }

    public void setRechargeAmount(String rechargeAmount) {
        RechargeAmount = rechargeAmount;
    }

    public void setMarginKey(String marginKey) {
        MarginKey = marginKey;
    }

    public void setMarginPercent(String marginPercent) {
        MarginPercent = marginPercent;
    }

    public void setMarginAmount(String marginAmount) {
        MarginAmount = marginAmount;
    }

    public void setAmountDeducted(String amountDeducted) {
        AmountDeducted = amountDeducted;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }

    public void setUserMob(String userMob) {
        UserMob = userMob;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setUserBalAfter(String userBalAfter) {
        UserBalAfter = userBalAfter;
    }

    public void setUserBalBefore(String userBalBefore) {
        UserBalBefore = userBalBefore;
    }

    public void setProdKey(String prodKey) {
        ProdKey = prodKey;
    }

    public void setOurProdCode(String ourProdCode) {
        OurProdCode = ourProdCode;
    }

    public void setRechargeSource(String rechargeSource) {
        RechargeSource = rechargeSource;
    }

    public void setProdCodeSend(String prodCodeSend) {
        ProdCodeSend = prodCodeSend;
    }

    public void setAPIResponse(String APIResponse) {
        this.APIResponse = APIResponse;
    }

    public void setOurResponse(String ourResponse) {
        OurResponse = ourResponse;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setComingFrom(String comingFrom) {
        ComingFrom = comingFrom;
    }

    public void setSMSKey(String SMSKey) {
        this.SMSKey = SMSKey;
    }

    public void setProdName(String prodName) {
        ProdName = prodName;
    }

    public void setNewStatus(String newStatus) {
        NewStatus = newStatus;
    }

    public void setOperatorID(String operatorID) {
        OperatorID = operatorID;
    }

    /**
     * Each getter returns the stored reference unchanged, or null if the matching setter was never
     * called.
     */
    public String getSMSKey() {
        return SMSKey;
    }

    public String getAmountDeducted() {
        return AmountDeducted;
    }

    public String getAPIResponse() {
        return APIResponse;
    }

    public String getCustomerNumber() {
        return CustomerNumber;
    }

    public String getMarginAmount() {
        return MarginAmount;
    }

    public String getMarginKey() {
        return MarginKey;
    }

    public String getMarginPercent() {
        return MarginPercent;
    }

    public String getOurProdCode() {
        return OurProdCode;
    }

    public String getOurResponse() {
        return OurResponse;
    }

    public String getProdCodeSend() {
        return ProdCodeSend;
    }

    public String getProdKey() {
        return ProdKey;
    }

    public String getRechargeAmount() {
        return RechargeAmount;
    }

    public String getRechargeSource() {
        return RechargeSource;
    }

    public String getSNo() {
        return SNo;
    }

    public String getComingFrom() {
        return ComingFrom;
    }

    public String getStatus() {
        return Status;
    }

    public String getNewStatus() {
        return NewStatus;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public String getTransCode() {
        return TransCode;
    }

    public String getTransID() {
        return TransID;
    }

    public String getOperatorID() {
        return OperatorID;
    }

    public String getProdName() {
        return ProdName;
    }

    public String getUserBalAfter() {
        return UserBalAfter;
    }

    public String getUserBalBefore() {
        return UserBalBefore;
    }

    public String getUserID() {
        return UserID;
    }

    public String getUserKey() {
        return UserKey;
    }

    public String getUserMob() {
        return UserMob;
    }

}
