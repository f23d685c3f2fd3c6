package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (the served Maps SDK needs Google Play services,
 * which a JVM host has not): told once the stand-in map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
