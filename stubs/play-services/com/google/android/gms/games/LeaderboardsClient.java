/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Boards of one player, the signed-in one: each board id keeps the last score submitted to it, in
 * the application's preferences "games_leaderboards", and answers every load from it.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private final SharedPreferences boards;

    LeaderboardsClient(Context context) {
        boards = context.getSharedPreferences("games_leaderboards", Context.MODE_PRIVATE);
    }

    /**
     * Every submit overwrites the stored score, lower or not, unlike Play Games, which keeps the
     * player's best score.
     */
    public void submitScore(String leaderboardId, long score) {
        boards.edit().putLong(leaderboardId, score).commit();
    }

    /**
     * Time span and collection are ignored in this stub, unlike Play Games, which answers per span
     * and collection.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        return new Task<>(new AnnotatedData<>(boards.contains(leaderboardId) ? new LeaderboardScore(1, boards.getLong(leaderboardId, 0)) : null), null);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        List<LeaderboardScore> scores = new ArrayList<>();
        if (boards.contains(leaderboardId) && maxResults > 0) scores.add(new LeaderboardScore(1, boards.getLong(leaderboardId, 0)));
        return new Task<>(new AnnotatedData<>(new LeaderboardScores(scores)), null);
    }

    public Task<AnnotatedData<Leaderboard>> loadLeaderboardMetadata(String leaderboardId, boolean forceReload) {
        ArrayList<LeaderboardVariant> variants = new ArrayList<>();
        variants.add(new LeaderboardVariant(LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, boards.contains(leaderboardId) ? 1 : 0));
        return new Task<>(new AnnotatedData<>(new Leaderboard(variants)), null);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARDS), null);
    }

    public static class LeaderboardScores {
        private final List<LeaderboardScore> scores;

        LeaderboardScores(List<LeaderboardScore> scores) {
            this.scores = scores;
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }

        public void release() {
            scores.clear();
        }
    }
}
