/*
 * Shows a map with a fixed set of markers, centres it on the device's first GPS fix, and opens a
 * detail screen when a marker's info window is tapped. onCreate requests the map asynchronously;
 * onMapReady then installs the info-window adapter, starts GPS updates, places markers and sets
 * the camera. The map field is shared with onLocationChanged, which recenters only once, guarded
 * by firstFix. onDestroy unregisters the location listener.
 */
package com.renrelin.cash;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.BaseActivity;

import java.util.ArrayList;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {

    private GoogleMap map;
    /**
     * True until the first location update recenters the camera; later fixes are ignored so they
     * do not pull the view away from where the user panned.
     */
    private boolean firstFix = true;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindow = getLayoutInflater().inflate(R.layout.teller_window_layout, null);
                infoWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Returning null here makes the map draw its default window frame and ask
                // getInfoContents for the body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View infoWindow = getLayoutInflater().inflate(R.layout.teller_window_layout, null);

                return infoWindow;
            }
        });

        LocationManager locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Minimum time 0 and distance 0 request every fix. Updates arrive on this thread's
            // looper, so none can be delivered before onMapReady returns and sets map below, which
            // onLocationChanged relies on.
            locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0F, this);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no GPS: the camera stays on the default point.
        }
        
        this.map = googleMap;
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(MapsActivity.this, SingleFragmentActivity.class);
                intent.putExtra("fragment", TellerDetailFragment.class.getName());
                startActivity(intent);
                // Hidden after launching so the window is closed when the user comes back to the
                // map.
                marker.hideInfoWindow();
            }
        });

        Location lastFix = this.getCurrentLocation();

        LatLng sydney;
        if (lastFix != null) {
            sydney = new LatLng(lastFix.getLatitude(), lastFix.getLongitude());
        } else {
            sydney = new LatLng(21.017, 105.811);
        }

        // Eleven fixed marker positions, added without titles or snippets; tapping one shows the
        // inflated teller layout as its info window.
        ArrayList<LatLng> coords = new ArrayList<>();
        coords.add(new LatLng(21.017, 105.810));
        coords.add(new LatLng(21.013, 105.817));
        coords.add(new LatLng(21.014, 105.815));
        coords.add(new LatLng(21.015, 105.812));
        coords.add(new LatLng(21.018, 105.817));
        coords.add(new LatLng(21.019, 105.816));
        coords.add(new LatLng(21.012, 105.816));
        coords.add(new LatLng(21.015, 105.814));
        coords.add(new LatLng(21.016, 105.812));
        coords.add(new LatLng(21.012, 105.813));
        coords.add(new LatLng(21.015, 105.816));
        for (LatLng coord : coords) {
            this.map.addMarker(new MarkerOptions().position(coord));
        }

        // The move is instant and the zoom is animated, so the camera jumps to the centre and then
        // zooms to level 17 around it.
        this.map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
        this.map.animateCamera(CameraUpdateFactory.zoomTo(17.0F));
        this.map.setMyLocationEnabled(true);
        UiSettings settings = this.map.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        this.map.setMapType(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("Tìm điểm giao dịch");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        // Removing updates before teardown stops the location manager from calling back into this
        // destroyed activity.
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (firstFix) {
            LatLng sydney = new LatLng(location.getLatitude(), location.getLongitude());
            this.map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
            this.map.animateCamera(CameraUpdateFactory.zoomTo(17.0F));
            firstFix = false;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private Location getCurrentLocation() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The home button is shown as up by the action bar setup in onCreate; pressing it just
        // finishes this activity.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        
        return super.onOptionsItemSelected(menuItem);
    }

}
