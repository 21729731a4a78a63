/*
 * Describes one product entry: barcode, name, picture URL, a starred flag, scan date, a type
 * string and an int tag that starts at 0. Every getter returns what its setter last stored.
 * scanDate keeps the Date reference it was given.
 */
package com.pelredor.bdp.bean;

import java.util.Date;

public class ProductInfo {
    private String productBarcode;
    private String productName;
    private String pictureUrl;
    /**
     * The accessors are isStar and setStar, so bean-style tools see the property as star.
     */
    private boolean isStar;
    private Date scanDate;
    private String type;
    /**
     * Set to 0 explicitly, which matches the int default.
     */
    private int tag = 0;
    
    public String getPictureUrl() {
        return pictureUrl;
    }
    public String getProductBarcode() {
        return productBarcode;
    }
    public String getProductName() {
        return productName;
    }
    public Date getScanDate() {
        return scanDate;
    }
    public boolean isStar() {
        return isStar;
    }
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public void setScanDate(Date scanDate) {
        this.scanDate = scanDate;
    }
    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    } 
    public int getTag() {
        return tag;
    }
    public void setTag(int tag) {
        this.tag = tag;
    }
}
