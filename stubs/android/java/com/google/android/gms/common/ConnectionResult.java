// Stand-in for Google Play services' ConnectionResult (not served): only passed to the failure listener.
package com.google.android.gms.common;

public class ConnectionResult {
}
