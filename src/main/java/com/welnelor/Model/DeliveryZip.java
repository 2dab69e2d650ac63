/*
 * Holds one delivery zip code and its id.
 */
package com.welnelor.Model;

/**
 * A zip code the company delivers to. An empty zip code means "not served".
 */
public class DeliveryZip {

    private int id;
    private String zipCode;

    /**
     * Shown and filtered by the zip auto-complete.
     */
    @Override
    public String toString() {
        // Returns "" for a null zip, so list filtering and display never receive null.
        return zipCode == null ? "" : zipCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
