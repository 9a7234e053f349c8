package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result; the local services never fail.
 */
public class ConnectionResult {
}
