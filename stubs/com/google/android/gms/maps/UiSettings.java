package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: keeps which map controls are asked for.
 */
public final class UiSettings {
    boolean zoomControlsEnabled;
    boolean compassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
