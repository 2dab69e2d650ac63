/*
 * Holds one address together with its fuel tanks and cylinder tanks, plus order-form values kept
 * on the same object while an order is built. Both tank lists start empty rather than null, so
 * callers can add to them straight away. The setters replace a list with whatever is passed in,
 * including null.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * A customer's delivery address with its fuel tanks and cylinder tanks. selected, isPrevious,
 * total and qty are order-form state only (not stored in the address table).
 */
public class Address {

    private int id;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String subAccountNo;
    /**
     * Starts as an empty list, so reading it before any setter returns no tanks instead of null.
     */
    private ArrayList<FuelTank> fuelTypesArrayList = new ArrayList<>();
    private ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
    /**
     * selected and isPrevious start false, and total and qty start at 0, until the order form sets
     * them.
     */
    private boolean selected;
    private boolean isPrevious;
    /**
     * total and qty are floats, unlike the String quantities kept on FuelTank.
     */
    private float total;
    private float qty;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public String getSubAccountNo() {
        return subAccountNo;
    }

    public void setSubAccountNo(String subAccountNo) {
        this.subAccountNo = subAccountNo;
    }

    public ArrayList<FuelTank> getFuelTypesArrayList() {
        return fuelTypesArrayList;
    }

    public void setFuelTypesArrayList(ArrayList<FuelTank> fuelTypesArrayList) {
        this.fuelTypesArrayList = fuelTypesArrayList;
    }

    public ArrayList<TankCylinder> getTankCylinderArrayList() {
        return tankCylinderArrayList;
    }

    public void setTankCylinderArrayList(ArrayList<TankCylinder> tankCylinderArrayList) {
        this.tankCylinderArrayList = tankCylinderArrayList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The getter keeps the field's name, unlike isSelected above.
     */
    public boolean getIsPrevious() {
        return isPrevious;
    }

    public void setIsPrevious(boolean isPrevious) {
        this.isPrevious = isPrevious;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getQty() {
        return qty;
    }

    public void setQty(float qty) {
        this.qty = qty;
    }
}
