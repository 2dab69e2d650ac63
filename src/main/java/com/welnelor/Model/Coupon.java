/*
 * Holds one coupon's title, code, terms and type. Discount, limits, amounts and the expiry are all
 * stored as strings, so their format is whatever the source supplied.
 */
package com.welnelor.Model;

public class Coupon {

    private int id;
    private String couponTitle;
    private String couponCode;
    private String description;
    /**
     * Kept as text, so a caller must parse it before doing any arithmetic.
     */
    private String discount;
    private String redemptionLimit;
    /**
     * The expiry is a string, so any comparison with today's date has to parse it first.
     */
    private String validTill;
    private String maxAmount;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setRedemptionLimit(String redemptionLimit) {
        this.redemptionLimit = redemptionLimit;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
