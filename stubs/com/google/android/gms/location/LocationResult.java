// Plain stand-in for Google Play services location, written for this app: the locations of one update.
package com.google.android.gms.location;

import android.location.Location;
import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
