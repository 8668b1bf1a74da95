package com.dralevan.numbermemory;

/**
 * GameScreen2 reaches this by casting b.a.a.g.a. It covers scores, leaderboards, sign-out and ads.
 */
public interface GameServices {
    void submitScore2(GameConfig.GameMode mode, GameConfig.ScoreKey key, int score);

    long getLeaderboardSize(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    long getPlayerRank(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    long getPlayerScore(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    void submitLeaderboard(GameConfig.GameMode mode, GameConfig.Difficulty difficulty);

    void showLeaderboards();

    long getTopScore(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    String getPlayerId();

    String getPlayerName();

    void signOut();

    boolean isConnecting();

    void showInterstitialAd();

    boolean isAdLoaded();

    void refreshAd();
}
