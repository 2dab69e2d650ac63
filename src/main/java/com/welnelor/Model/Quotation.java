/*
 * Holds one quote request, either entered in the app or built by Parsing.parseQuotation from a
 * server reply. It carries contact, address, tank and fuel details, plus the two ids and the
 * progress value that decide whether it still has to be sent. All fields are plain data, and
 * amounts, dates and the fuel type id are kept as the text the server sent.
 */
package com.welnelor.Model;

/**
 * A quote request. id is the local row id; serverId is the server's id (0 while not uploaded).
 * Waiting to be sent while progress is 0 and serverId is 0.
 */
public class Quotation {

    /**
     * Parsing never sets this, so a quote read from the server has id 0 here; only serverId is
     * filled from the reply.
     */
    private int id;
    private int serverId;
    /**
     * Parsing sets 2 for every quote read from the server, so with a nonzero serverId such a quote
     * is never taken as waiting to be sent.
     */
    private int progress;
    /**
     * Filled from the reply's "query" key, not from a key named notes.
     */
    private String userNotes;
    private String name;
    private String emailAddress;
    private String phone;
    /**
     * The street line, from "street"; city, state and zip are separate fields.
     */
    private String address;
    private String city;
    private String state;
    /**
     * Comes from the reply's "zip" key, whereas addresses and customers use "zip_code".
     */
    private String zip;
    private String tankSize;
    /**
     * 1 when the reply's existing_customer is true, otherwise 0, also when the key is missing.
     */
    private int is_customer;
    /**
     * The reply's "remaining_fuel"; scheduleNext is its "return_date".
     */
    private String currentFuel;
    private String scheduleNext;
    private String accountNumber;
    /**
     * Holds the fuel type's id as text (from "fuel_type_id"), not its name.
     */
    private String fuelType;
    /**
     * 0 when the reply carries no customer_id.
     */
    private int customerId;
    /**
     * The reply's "gallon_reading_type".
     */
    private String readingValue;
    private String price;
    private String status;
    private String createdAt;
    private String updatedAt;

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

    public String getUserNotes() {
        return userNotes;
    }

    public void setUserNotes(String userNotes) {
        this.userNotes = userNotes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public int getIs_customer() {
        return is_customer;
    }

    public void setIs_customer(int is_customer) {
        this.is_customer = is_customer;
    }

    public String getCurrentFuel() {
        return currentFuel;
    }

    public void setCurrentFuel(String currentFuel) {
        this.currentFuel = currentFuel;
    }

    public String getScheduleNext() {
        return scheduleNext;
    }

    public void setScheduleNext(String scheduleNext) {
        this.scheduleNext = scheduleNext;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getReadingValue() {
        return readingValue;
    }

    public void setReadingValue(String readingValue) {
        this.readingValue = readingValue;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
