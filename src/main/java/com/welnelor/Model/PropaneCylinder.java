/*
 * Holds one propane cylinder type with its size, price and colour code, as
 * Parsing.parsePropaneCylinder builds it from each element of the "propane_cylinders" reply; it is
 * a plain holder with no logic, read and written only through its accessors.
 */
package com.welnelor.Model;

public class PropaneCylinder {

    private int id;
    /**
     * Size, price, colour code and timestamps are the reply's text as given; optString leaves ""
     * for a missing key, so a caller that turns them into numbers must handle empty text.
     */
    private String tankSize;
    private String quantity;
    private String price;
    private String colorCode;
    private String createdAt;
    private String updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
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
