/*
 * Plain holder for one log record's eight text fields, set and read one at a time with no checks
 * or conversion.
 */
package com.bramerel.payism;

public class AppLogDetails {
    /**
     * Every value, including Amount and Date, is kept as a String exactly as set; a field that was
     * never set reads back as null.
     */
    String ID,Operator,TopSpecial,PrePost,Mobile,Amount,Response,Date;

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public void setTopSpecial(String topSpecial) {
        TopSpecial = topSpecial;
    }

    public void setPrePost(String prePost) {
        PrePost = prePost;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getID() {
        return ID;
    }
    public String getOperator() {
        return Operator;
    }

    public String getTopSpecial() {
        return TopSpecial;
    }

    public String getPrePost() {
        return PrePost;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getAmount() {
        return Amount;
    }

    public String getResponse() {
        return Response;
    }

    public String getDate() {
        return Date;
    }
}
