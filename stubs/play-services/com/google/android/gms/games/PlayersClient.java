/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return new Task<>(new Player(), null);
    }
}
