package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (the served Maps SDK draws through Google Play services,
 * which a JVM host has not). It draws no tiles: its view lists one tappable row per marker with
 * its coordinates; tapping a row shows the marker's info window (from the InfoWindowAdapter)
 * under it, and tapping that window calls the OnInfoWindowClickListener. The camera, map type and
 * my-location layer are kept as asked.
 */
public final class GoogleMap implements Marker.Host {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ViewGroup view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<View> markerRows = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindow;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = 1;
    private boolean myLocationEnabled;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition(), this);
        TextView row = new TextView(view.getContext());
        row.setText(options.getPosition().latitude + ", " + options.getPosition().longitude);
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        markers.add(marker);
        markerRows.add(row);
        view.addView(row);
        return marker;
    }

    @Override
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(marker);
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // Contents from getInfoContents are shown bare here, while Google Maps frames them in its
        // default info-window balloon.
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        // With no adapter view, the stub shows the position text, while Google Maps' default
        // window shows the marker's title and snippet.
        if (window == null) {
            TextView plain = new TextView(view.getContext());
            plain.setText(String.valueOf(marker.getPosition()));
            window = plain;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        view.addView(window, view.indexOfChild(markerRows.get(markers.indexOf(marker))) + 1);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
    }

    /**
     * The camera moves at once here, while Google Maps animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The flag is only recorded here, while Google Maps throws a SecurityException when location
     * permission is not granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }
}
