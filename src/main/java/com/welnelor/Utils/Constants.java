/*
 * Shared static values: fixed keys and ids, plus two mutable ints that screens set and read at run
 * time; both ints start at 0, so a read before any screen writes them sees 0.
 */
package com.welnelor.Utils;

/**
 * App-wide constants. CURRENT_FRAGMENT and QUANTITY are written by the screens at run time.
 */
public class Constants {

    public static String COMPANY_ID = "1";

    /** Name of the private preferences file that holds the device id and push token. */
    public static String GCM_PREF = "GCM_PREF";
    /**
     * The keys under which the two values are kept inside that file.
     */
    public static String DEVICE_ID = "device_id";
    public static String GCM_DEVICE_TOKEN = "gcm_device_token";

    /** Number of the screen last resumed (1 delivery, 5 contact us, 8 invoice, 10 profile, 11 coupons). */
    public static int CURRENT_FRAGMENT;

    /** Total cylinder quantity of the selected addresses on the delivery screen. */
    public static int QUANTITY;
}
