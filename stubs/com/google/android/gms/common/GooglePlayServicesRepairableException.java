// Plain stand-in for Google Play services' common API, written for this app: declared by the place picker.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
