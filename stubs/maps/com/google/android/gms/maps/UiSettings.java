/* Stand-in for play-services-maps' UiSettings (see SupportMapFragment). */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;

    /**
     * No setter here, so this is always false; the public class has setZoomControlsEnabled.
     */
    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
