/*
 * Takes a single location snapshot: the constructor asks every enabled provider for its last known
 * fix and keeps the newest by fix time, and no updates are requested afterwards. Call
 * canGetLocation before the getters, since they return 0 when nothing was found.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Takes the freshest last known location from the enabled location providers when created.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // A provider with no fix returns null and is skipped; of two fixes, the later
                // getTime wins whatever its accuracy.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // No location permission: nothing is known.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
