package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, which no registry here serves: the type
 * that DrawWatchFace's onConnectionFailed names. The wearable link is not rebuilt.
 */
public class ConnectionResult {
}
