/*
 * The constructor does all the work, once: it tries GPS first and then the network provider, and
 * takes the first enabled provider that has a cached fix. No location updates are requested, so
 * the values never change after construction. Without a fix, canGetLocation stays false and both
 * coordinates read 0.0.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known location, from the GPS or the network provider, where either has one. */
public final class GPSTracker {
    boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    canGetLocation = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            canGetLocation = false;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
