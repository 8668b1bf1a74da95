/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

/** Records unlocks (true) and the steps of incremental achievements in the application's preferences "games_achievements". */
public class AchievementsClient {
    private final SharedPreferences achievements;

    AchievementsClient(Context context) {
        achievements = context.getSharedPreferences("games_achievements", Context.MODE_PRIVATE);
    }

    public void unlock(String id) {
        achievements.edit().putBoolean(id, true).commit();
    }

    public void increment(String id, int steps) {
        achievements.edit().putInt(id, achievements.getInt(id, 0) + steps).commit();
    }
}
