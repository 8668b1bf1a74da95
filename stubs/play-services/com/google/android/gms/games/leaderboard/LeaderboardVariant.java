/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
    private final int timeSpan, collection;
    private final long numScores;

    public LeaderboardVariant(int timeSpan, int collection, long numScores) {
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.numScores = numScores;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public int getCollection() {
        return collection;
    }

    public long getNumScores() {
        return numScores;
    }
}
