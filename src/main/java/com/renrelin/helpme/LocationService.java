/*
 * Picks the most accurate last-known location across the device's enabled providers. It is built
 * directly with a Context rather than started as a service, registers itself as a listener only
 * while findBestLocation runs, and its listener callbacks do nothing.
 */
package com.renrelin.helpme;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public class LocationService extends Service implements LocationListener
{
    protected LocationManager locationManager;

    public LocationService(Context context)
    {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location findBestLocation()
    {
        List<String> matchingProviders = locationManager.getProviders(true);
        Location bestLocation = null;

        for (String provider : matchingProviders) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }

            // Registers for updates (10 s, 100 m) on each provider before reading its cached fix;
            // every registration is undone by removeUpdates after the loop.
            locationManager.requestLocationUpdates(provider, 10000l, 100.0f, this);

            Location l = locationManager.getLastKnownLocation(provider);

            if (l == null)
                continue;

            // A lower accuracy value means a smaller error radius, so a 20 m fix replaces a 50 m
            // one; null is returned when no provider has a cached fix.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
            {
                bestLocation = l;
            }
        }

        locationManager.removeUpdates(this);

        return bestLocation;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onLocationChanged(Location location)
    {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    @Override
    public void onProviderEnabled(String s) { }

    @Override
    public void onProviderDisabled(String s) { }
}
