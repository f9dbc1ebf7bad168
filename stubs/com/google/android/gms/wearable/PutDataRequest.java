package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' PutDataRequest, which no registry here serves: the type of a
 * DrawWatchFace field. The wearable link is not rebuilt.
 */
public class PutDataRequest {
}
