/*
 * Holds the fuel type id and the tank size text chosen for one tank.
 */
package com.welnelor.Model;

/**
 * Fuel type and tank size chosen on one tank row of the address dialog.
 */
public class NumberTanks {

    private int fuelTypes;
    private String tankSize;

    public int getFuelTypes() {
        return fuelTypes;
    }

    public void setFuelTypes(int fuelTypes) {
        this.fuelTypes = fuelTypes;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }
}
