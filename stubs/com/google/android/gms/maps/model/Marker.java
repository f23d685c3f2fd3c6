package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a point on the stand-in map that shows its info window when
 * tapped. What showing and hiding it does is up to the map that made it.
 */
public final class Marker {
    /** The map's side of a marker: shows or hides its info window. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final LatLng position;
    private final Host host;

    public Marker(LatLng position, Host host) {
        this.position = position;
        this.host = host;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }
}
