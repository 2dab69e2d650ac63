/*
 * Holds one price-per-gallon band of a fuel type, built by Parsing.getRangeFuelPrices from each
 * element of "range_fuel_prices"; it is a plain holder with no logic.
 */
package com.welnelor.Model;

public class RangeFuelPrice {

    private int id;
    /**
     * Price per gallon as the reply's text, "" when the key is missing.
     */
    private String ppg;
    /**
     * The band's gallon bounds, kept as text; nothing here orders the bands, checks that they do
     * not overlap, or says whether the ends are included.
     */
    private String gallonStartRange;
    private String gallonEndRange;
    private int fuelTypeId;
    private String createdAt;
    private String updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPpg() {
        return ppg;
    }

    public void setPpg(String ppg) {
        this.ppg = ppg;
    }

    public String getGallonStartRange() {
        return gallonStartRange;
    }

    public void setGallonStartRange(String gallonStartRange) {
        this.gallonStartRange = gallonStartRange;
    }

    public String getGallonEndRange() {
        return gallonEndRange;
    }

    public void setGallonEndRange(String gallonEndRange) {
        this.gallonEndRange = gallonEndRange;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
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
