/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games.event;

public interface Event {
    String getName();

    long getValue();
}
