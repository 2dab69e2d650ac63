/*
 * Carries one surcharge band for a fuel type, filled field by field by Parsing.getProptionalPrices
 * from each element of "propotional_fuel_prices"; there is no logic here.
 */
package com.welnelor.Model;

/**
 * Tiered price of a fuel type.
 */
public class PropotionalPrice {

    private int id;
    /**
     * Links the band to a fuel type by id; optInt makes it 0 when the reply has no usable
     * fuel_type_id.
     */
    private int fuelTypeId;
    /**
     * All five amounts stay as the reply's text, "" when absent; nothing here checks that the
     * minimum is below the maximum.
     */
    private String minPrice;
    private String maxPrice;
    private String steadyPrice;
    private String minimumSurcharge;
    private String maximumSurcharge;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getSteadyPrice() {
        return steadyPrice;
    }

    public void setSteadyPrice(String steadyPrice) {
        this.steadyPrice = steadyPrice;
    }

    public String getMinimumSurcharge() {
        return minimumSurcharge;
    }

    public void setMinimumSurcharge(String minimumSurcharge) {
        this.minimumSurcharge = minimumSurcharge;
    }

    public String getMaximumSurcharge() {
        return maximumSurcharge;
    }

    public void setMaximumSurcharge(String maximumSurcharge) {
        this.maximumSurcharge = maximumSurcharge;
    }
}
