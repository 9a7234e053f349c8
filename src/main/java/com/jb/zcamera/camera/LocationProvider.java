/*
 * Follows the device location for the camera while started. start checks the position setting and
 * the fine location permission, seeds the stored fix with the newer of the network and GPS last
 * known fixes, and registers one listener for every provider the device has. The listener simply
 * replaces the stored fix with each update, without comparing time or accuracy. stop removes the
 * listener, and getLocation answers null until start has succeeded.
 */
package com.jb.zcamera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The location photos are tagged with, while the camera is on screen and the user allowed it
 * (the position setting and the location permission). Keeps the newest fix from GPS or the
 * network.
 */
public class LocationProvider {

    /**
     * A hint of at most one update per second per provider; the zero distance asks for updates
     * even when the device does not move.
     */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 0;

    private final Activity activity;
    private final LocationManager locationManager;
    private Location location;
    private boolean started;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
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
    };

    public LocationProvider(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        // Returns quietly when already started, so the listener is never registered twice. It also
        // returns when a condition is missing; started then stays false, so a later start call
        // checks again.
        if (started || locationManager == null || !CameraFeatures.isPositionEnabled()
                || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        started = true;
        // Network is checked first, then GPS. A GPS last fix replaces the network one only if its
        // time is strictly later; for example, a network fix at time 2000 beats a GPS fix at 1500.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // stop does not clear location, so a fix kept from an earlier start also takes
                // part in this comparison.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
                // Without a Looper argument, updates are delivered on the calling thread, so start
                // must run on a thread that has a Looper, such as the main thread.
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
            }
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(listener);
            started = false;
        }
    }

    /** The newest fix since start, or null. */
    public Location getLocation() {
        // Returns null while stopped, even though the last fix is still held.
        return started ? location : null;
    }
}
