/*
 * Holds one order and everything sent with it: customer contact details, delivery and billing
 * addresses, payment and coupon values, and the addresses with their tanks in addressArrayList.
 * The no-argument constructor leaves every int at 0, every String at null apart from the four
 * coupon strings, and the address list empty. The long constructor fills the details of an order
 * made on the device, but never sets id, serverId or progress. A newly built order therefore has
 * progress 0 and serverId 0, which places it in the upload queue.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * A fuel/cylinder order. id is the local row id; serverId the server's id (0 while not uploaded);
 * waiting to be sent while progress is 0 and serverId is 0. discount, couponCode, amount (coupon type or
 * order total text), percentageValue, couponId and retRef are filled when a coupon/payment is applied.
 */
public class OrderDelivery {

    private int id;
    /**
     * Stays 0 until a server id is set. Together with progress 0, that marks the order as waiting.
     */
    private int serverId;
    private int progress;
    private int orderId;
    private int customerId;
    private String userName;
    private String userEmail;
    private String userCompanyName;
    private String phone;
    private String deliveryStreetAddress;
    private String deliveryCity;
    private String deliveryState;
    private String deliveryZip;
    private String billingStreetAddress;
    private String billingCity;
    private String billingState;
    private String billingZip;
    private String orderNote;
    /**
     * point is an int, while most other values here are strings.
     */
    private int point;
    private String createdAt;
    private String updatedAt;
    private String paymentType;
    private String paymentStatus;
    private String userAccountNumber;
    private int couponId;
    /**
     * These four default to "" rather than null, so an order without a coupon holds empty strings.
     */
    private String discount = "";
    private String couponCode = "";
    private String amount = "";
    private String percentageValue = "";
    private String referenceType;
    private String invoice_title;
    private String retRef;
    /**
     * Starts empty, so an order built with either constructor has a list ready to fill.
     */
    private ArrayList<Address> addressArrayList = new ArrayList<>();

    public OrderDelivery() {
    }

    /**
     * A new order made on the device: orderId is the app-made order id, paymentType the chosen
     * payment type, paymentStatus e.g. "Open", referenceType "FuelTank" or "CylinderTank".
     */
    public OrderDelivery(int orderId, int customerId, String userName, String userEmail,
                         String userCompanyName, String phone, String deliveryStreetAddress, String deliveryCity,
                         String deliveryState, String deliveryZip, String billingStreetAddress, String billingCity,
                         String billingState, String billingZip, String orderNote, int point,
                         String createdAt, String updatedAt, String paymentType, String paymentStatus,
                         String userAccountNumber, int couponId, String discount, String couponCode,
                         String amount, String percentageValue, String referenceType, String invoice_title) {
        // Assigns straight from the arguments in the same order they are declared. Many
        // neighbouring parameters are Strings, so passing two in the wrong order compiles without
        // complaint.
        this.orderId = orderId;
        this.customerId = customerId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userCompanyName = userCompanyName;
        this.phone = phone;
        this.deliveryStreetAddress = deliveryStreetAddress;
        this.deliveryCity = deliveryCity;
        this.deliveryState = deliveryState;
        this.deliveryZip = deliveryZip;
        this.billingStreetAddress = billingStreetAddress;
        this.billingCity = billingCity;
        this.billingState = billingState;
        this.billingZip = billingZip;
        this.orderNote = orderNote;
        this.point = point;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.paymentType = paymentType;
        this.paymentStatus = paymentStatus;
        this.userAccountNumber = userAccountNumber;
        this.couponId = couponId;
        // A null argument here replaces the "" default, so these fields can be null after this
        // constructor.
        this.discount = discount;
        this.couponCode = couponCode;
        this.amount = amount;
        this.percentageValue = percentageValue;
        this.referenceType = referenceType;
        this.invoice_title = invoice_title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }

    public void setUserCompanyName(String userCompanyName) {
        this.userCompanyName = userCompanyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBillingStreetAddress() {
        return billingStreetAddress;
    }

    public void setBillingStreetAddress(String billingStreetAddress) {
        this.billingStreetAddress = billingStreetAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getUserAccountNumber() {
        return userAccountNumber;
    }

    public void setUserAccountNumber(String userAccountNumber) {
        this.userAccountNumber = userAccountNumber;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPercentageValue() {
        return percentageValue;
    }

    public void setPercentageValue(String percentageValue) {
        this.percentageValue = percentageValue;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public String getRetRef() {
        return retRef;
    }

    public void setRetRef(String retRef) {
        this.retRef = retRef;
    }

    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }

    /**
     * Replaces the list object itself and accepts null, after which getAddressArrayList returns
     * null.
     */
    public void setAddressArrayList(ArrayList<Address> addressArrayList) {
        this.addressArrayList = addressArrayList;
    }
}
