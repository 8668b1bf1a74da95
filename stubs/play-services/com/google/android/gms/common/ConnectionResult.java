/* Stand-in for Google Play services (common), which no reachable registry serves: called members only. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
