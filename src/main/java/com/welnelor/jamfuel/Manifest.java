/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package com.welnelor.jamfuel;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.welnelor.jamfuel.androidmapsv2.permission.MAPS_RECEIVE";
    }
}
