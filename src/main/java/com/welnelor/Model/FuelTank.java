/*
 * Holds one fuel tank at an address along with the values entered for an order on it. Identity
 * depends on the String id alone: equals and hashCode both use it, and they fall back to object
 * identity when id is null.
 */
package com.welnelor.Model;

/**
 * A fuel tank at an address. tankGauge, readingValue ("gallon" | "tank_reading"), quantity and
 * estimateCost are order-form values; fuelTypeName/fuelTypePrice come from the tank's fuel type.
 */
public class FuelTank {

    /**
     * Held as a String, so equality is an exact text match; "07" and "7" count as different tanks.
     */
    private String id;
    private int addressId;
    private int fuelTypeId;
    private String tankSize;
    private String tankGauge;
    private String readingValue;
    private String quantity;
    private String fuelTypeName;
    private String fuelTypePrice;
    private String estimateCost;
    /**
     * An int, whereas Address keeps its isPrevious flag as a boolean.
     */
    private int isPrevious;

    /**
     * Two objects are the same tank when their ids match (a tank without an id equals only itself),
     * so a HashSet of a previous order's tanks keeps one per tank.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (id != null && o instanceof FuelTank && id.equals(((FuelTank) o).id));
    }

    @Override
    public int hashCode() {
        // Consistent with equals, so two tanks with id "7" share a hash. Changing id after a tank
        // is put in a HashSet moves its hash and stops the set from finding it.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getTankGauge() {
        return tankGauge;
    }

    public void setTankGauge(String tankGauge) {
        this.tankGauge = tankGauge;
    }

    public String getReadingValue() {
        return readingValue;
    }

    public void setReadingValue(String readingValue) {
        this.readingValue = readingValue;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFuelTypeName() {
        return fuelTypeName;
    }

    public void setFuelTypeName(String fuelTypeName) {
        this.fuelTypeName = fuelTypeName;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public void setFuelTypePrice(String fuelTypePrice) {
        this.fuelTypePrice = fuelTypePrice;
    }

    public void setEstimateCost(String estimateCost) {
        this.estimateCost = estimateCost;
    }

    public int getIsPrevious() {
        return isPrevious;
    }

    public void setIsPrevious(int isPrevious) {
        this.isPrevious = isPrevious;
    }
}
