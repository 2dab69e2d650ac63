/*
 * Holds one cylinder entry at a delivery address. parseAddress fills it from "cylinder_tanks",
 * while parseOrder fills only the id, address id and quantity from an order line item. Identity is
 * the id alone, so list lookups and hash sets treat two objects with the same id as one row.
 */
package com.welnelor.Model;

/**
 * A propane cylinder kept at an address, with its quantity.
 */
public class TankCylinder {

    private int id;
    private int propaneCylinderId;
    private int addressId;
    private String quantity;
    private String tankSize;
    /**
     * Filled from the cylinder's "price" key.
     */
    private String fuelTypePrice;
    private String createdAt;
    private String updatedAt;
    /**
     * Not filled by parsing and not part of equals; starts false.
     */
    private boolean remove;

    /**
     * Two objects are the same cylinder row when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        // Example: objects with id 5 and quantities "2" and "3" are equal; every object whose id
        // is still 0 equals every other such object.
        return this == o || (o instanceof TankCylinder && id == ((TankCylinder) o).id);
    }

    @Override
    public int hashCode() {
        // Returns the id so that equal objects share a hash, which HashSet and HashMap need.
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPropaneCylinderId() {
        return propaneCylinderId;
    }

    public void setPropaneCylinderId(int propaneCylinderId) {
        this.propaneCylinderId = propaneCylinderId;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public void setFuelTypePrice(String fuelTypePrice) {
        this.fuelTypePrice = fuelTypePrice;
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

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
