/*
 * Keeps the last order form in a private preferences file separate from the app's default
 * preferences, one key per field, so a later order screen can read it back. Every setter opens its
 * own editor and applies it, while setPreviousForm batches the saved flag with the form's kind.
 * That kind is derived from the company's fuelCylindeTank_ value in the default preferences, and
 * in "both" mode from the IS_FUEL_CYLINDER flag. So setIsFuelCylinder must be called before
 * setPreviousForm(true) for the kind to match the form. Getters fall back to "" or false for keys
 * never written.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The order form last previewed (its "previous form"), kept in its own preferences file so that a
 * later order can offer to refill it, plus the refill state the order screen and its address list
 * share. Unset strings read as "" and unset flags as false.
 */
public class SharedPrefDelivery {

    /**
     * Name of this class's own preferences file; the company setting read in setPreviousForm lives
     * in the default preferences instead.
     */
    private static final String PREF_NAME = "delivery_previous_form";

    private static final String DIALOG_VALUE = "dialog_value";
    private static final String FUEL_CYLINDER_BOTH = "fuel_cylinder_both";
    private static final String IS_PREVIOUS_FORM = "is_previous_form";
    private static final String IS_PREVIOUS_FORM_FOR_ADDRESS = "is_previous_form_for_address";
    private static final String IS_SAME_AS_BILLING_ADDRESS_CHECK = "is_same_as_billing_address_check";
    private static final String IS_FUEL_CYLINDER = "is_fuel_cylinder";

    private SharedPreferences preferences;
    /**
     * Kept only so setPreviousForm can open the default preferences later.
     */
    private Context context;

    public SharedPrefDelivery(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One editor per key: a run of setters issues one asynchronous write each, and since apply
     * updates the in-memory values at once, a getter called right after already sees the new
     * value.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * "yes" while the order screen shows a refilled form, "no" otherwise.
     */
    public void setDialogValue(String value) {
        put(DIALOG_VALUE, value);
    }

    /**
     * Returns "" until setDialogValue has run once, so a check for "yes" or for "no" both fail on
     * a fresh install.
     */
    public String getDiaogValue() {
        return preferences.getString(DIALOG_VALUE, "");
    }

    /**
     * The kind of the saved form: "FuelTank", "CylinderTank", or "" (fuel tanks) as the company's
     * fuelCylindeTank_ setting was when it was saved; in "both" mode, the kind its radio chose.
     */
    public String getFuelCylinderBoth() {
        return preferences.getString(FUEL_CYLINDER_BOTH, "");
    }

    public boolean getIsPreviousForm() {
        return preferences.getBoolean(IS_PREVIOUS_FORM, false);
    }

    /**
     * Marks that a form is saved; when true, also records its kind (see getFuelCylinderBoth), so
     * setIsFuelCylinder must come first.
     */
    public void setPreviousForm(boolean previousForm) {
        // The flag and the kind go through one editor, so they are applied together and a reader
        // never sees the new flag with the old kind.
        SharedPreferences.Editor editor = preferences.edit().putBoolean(IS_PREVIOUS_FORM, previousForm);
        // When false only the flag is cleared; the kind stored by an earlier save stays in the
        // file.
        if (previousForm) {
            String kind = PreferenceManager.getDefaultSharedPreferences(context).getString("fuelCylindeTank_", "");
            // Example: company setting "Both" with IS_FUEL_CYLINDER true stores "FuelTank", with
            // it false "CylinderTank"; a setting of "CylinderTank" is stored as is, and an unset
            // one stores "".
            if (kind.equalsIgnoreCase("both"))
                kind = getIsFuelCylinder() ? "FuelTank" : "CylinderTank";
            editor.putString(FUEL_CYLINDER_BOTH, kind);
        }
        editor.apply();
    }

    public boolean getIsPreviousFormForAddress() {
        return preferences.getBoolean(IS_PREVIOUS_FORM_FOR_ADDRESS, false);
    }

    public void setPreviousFormForAddress(boolean previousFormForAddress) {
        put(IS_PREVIOUS_FORM_FOR_ADDRESS, previousFormForAddress);
    }

    public boolean getIS_SAME_AS_BILLING_ADDRESS_CHECK() {
        return preferences.getBoolean(IS_SAME_AS_BILLING_ADDRESS_CHECK, false);
    }

    public void setIS_SAME_AS_BILLING_ADDRESS_CHECK(boolean checked) {
        put(IS_SAME_AS_BILLING_ADDRESS_CHECK, checked);
    }

    /**
     * Whether the saved form had the fuel-tank radio checked.
     */
    public boolean getIsFuelCylinder() {
        return preferences.getBoolean(IS_FUEL_CYLINDER, false);
    }

    /**
     * Stored under IS_FUEL_CYLINDER; in "both" mode setPreviousForm reads this to choose the kind,
     * so the flag must be current before that call.
     */
    public void setIsFuelCylinder(boolean isFuelTank) {
        put(IS_FUEL_CYLINDER, isFuelTank);
    }

    /**
     * None of these user, billing, address or payment keys is read in this class, so any reader
     * must use the same literal key names.
     */
    public void setUser_NAME(String value) {
        put("user_name", value);
    }

    public void setUSER_EMAIL(String value) {
        put("user_email", value);
    }

    public void setUSER_COMPANY_NAME(String value) {
        put("user_company_name", value);
    }

    public void setUSER_PHONE(String value) {
        put("user_phone", value);
    }

    public void setBILLING_ADDRESS(String value) {
        put("billing_address", value);
    }

    public void setBILLING_CITY(String value) {
        put("billing_city", value);
    }

    public void setBILLING_STATE(String value) {
        put("billing_state", value);
    }

    public void setBILLING_ZIP(String value) {
        put("billing_zip", value);
    }

    /**
     * Ids of the selected addresses, e.g. "12,14,".
     */
    public void setDELIVERY_ADDRESS_SELECTED(String value) {
        put("delivery_address_selected", value);
    }

    /**
     * Per selected address: its id, each tank's reading kind, then "/", e.g. "12,gallon,tank_reading,/".
     */
    public void setRADIO_BTN_TYPE(String value) {
        put("radio_btn_type", value);
    }

    /**
     * Per selected address: its id, each tank's amount, then "/", e.g. "12,50.0,30.0,/".
     */
    public void setGALLON_VAL(String value) {
        put("gallon_val", value);
    }

    public void setPAYMENT_TYPE(String value) {
        put("payment_type", value);
    }

    public void setDELIVERY_ACCOUNT_NUMBER(String value) {
        put("delivery_account_number", value);
    }
}
