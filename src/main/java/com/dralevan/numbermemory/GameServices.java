package com.dralevan.numbermemory;

/**
 * GameScreen2 reaches this by casting b.a.a.g.a. It covers scores, leaderboards, sign-out and ads.
 */
public interface GameServices {
    void submitScore2(GameConfig.GameMode mode, GameConfig.ScoreKey key, int score);

    long getBestTime(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    long getBestMoves(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    long getBestCount(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    void submitLeaderboard(GameConfig.GameMode mode, GameConfig.Difficulty difficulty);

    void showLeaderboards();

    long getScore(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    String getPlayerId();

    String getPlayerName();

    void signOut();

    boolean isConnecting();

    void showInterstitialAd();

    boolean isAdLoaded();

    void refreshAd();
}
