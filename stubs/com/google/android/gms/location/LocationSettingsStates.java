// Plain stand-in for Google Play services location settings, written for this app: whether a
// location provider is on.
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean locationUsable;

    LocationSettingsStates(boolean locationUsable) {
        this.locationUsable = locationUsable;
    }

    public boolean isLocationUsable() {
        return locationUsable;
    }
}
