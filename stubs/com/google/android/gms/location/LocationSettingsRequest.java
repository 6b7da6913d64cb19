// Plain stand-in for Google Play services location settings, written for this app: the request
// the app builds (nothing reads it).
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
