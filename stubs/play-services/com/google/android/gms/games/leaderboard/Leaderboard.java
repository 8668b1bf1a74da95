/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class Leaderboard {
    private final ArrayList<LeaderboardVariant> variants;

    public Leaderboard(ArrayList<LeaderboardVariant> variants) {
        this.variants = variants;
    }

    public ArrayList<LeaderboardVariant> getVariants() {
        return variants;
    }
}
