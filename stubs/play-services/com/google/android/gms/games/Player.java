/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games;

public class Player {
    public String getDisplayName() {
        return "Player";
    }
}
