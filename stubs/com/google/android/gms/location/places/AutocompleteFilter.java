// Plain stand-in for the legacy Places API, written for this app: the filter the app builds
// (nothing reads it).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final class Builder {
        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
