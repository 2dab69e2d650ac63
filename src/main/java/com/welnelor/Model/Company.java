/*
 * Holds one company's contact details and location, with every value except id kept as a string.
 */
package com.welnelor.Model;

public class Company {

    private int id;
    private String name;
    private String phoneNumber;
    private String streetAddress;
    private String city;
    private String state;
    private String email;
    /**
     * Both coordinates stay strings here, so any parsing into numbers falls to the code that reads
     * them.
     */
    private String latititue;
    private String longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLatititue() {
        return latititue;
    }

    public void setLatititue(String latititue) {
        this.latititue = latititue;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
