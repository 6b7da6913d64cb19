// Plain stand-in for Google Play services location, written for this app: only the type the
// app's callback names.
package com.google.android.gms.location;

public class LocationAvailability {
}
