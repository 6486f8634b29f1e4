/*
 * Holds one product record as nine string fields, each with its own plain setter and getter.
 * Nothing is validated, converted or defaulted, so every value stays exactly the text that was
 * set, and it stays null until set.
 */
package com.bramerel.payism.retailer;

public class Products {
    /**
     * These fields have package access, so code in the same package can read or write them
     * directly without going through the setters.
     */
    String ProdName;
    String ProdType;
    String ProdCategory;
    String AddedOn;
    String ProductMajor;
    String ProdKey;
    String IsActive;
    String OurProdCode;
    String ProdSource;

    public void setAddedOn(String AddedOn){
        this.AddedOn=AddedOn;
    }
    public void setIsActive(String IsActive){
        this.IsActive=IsActive;
    }
    public void setOurProdCode(String OurProdCode){
        this.OurProdCode=OurProdCode;
    }
    public void setProdCategory(String ProdCategory){
        this.ProdCategory=ProdCategory;
    }
    public void setProdKey(String ProdKey){
        this.ProdKey=ProdKey;
    }
    public void setProdName(String ProdName){
        this.ProdName=ProdName;
    }
    public void setProdSource(String ProdSource){
        this.ProdSource=ProdSource;
    }
    public void setProdType(String ProdType){
        this.ProdType=ProdType;
    }
    public void setProductMajor(String ProductMajor){
        this.ProductMajor=ProductMajor;
    }

    public String getAddedOn(){
        return AddedOn;
    }
    public String getIsActive(){
        return IsActive;
    }
    public String getOurProdCode(){
        return OurProdCode;
    }
    public String getProdCategory(){
        return ProdCategory;
    }
    public String getProdKey(){
        return ProdKey;
    }
    public String getProdName(){
        return ProdName;
    }
    public String getProdSource(){
        return ProdSource;
    }
    public String getProdType(){
        return ProdType;
    }
    public String getProductMajor(){
        return ProductMajor;
    }


}
