/*
 * Declares the platform calls the game makes: leaderboard size, rank, player and top score lookups
 * keyed by mode, score key and difficulty, plus score submission, achievements, app name and
 * version, and interstitial, rewarded-video and banner ads.
 */
package com.dralevan.numbermemory;

/**
 * The screens reach this by casting Gdx.app. It covers scores, leaderboards, achievements and ads.
 */
public interface GameServices {
    void unlockAchievements(GameConfig.GameMode mode, GameConfig.ScoreKey key, int score);

    long getLeaderboardSize(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    long getPlayerRank(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    long getPlayerScore(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    /**
     * Takes no score: GameScreen2 calls it only right after saving a new best score with setInt.
     */
    void submitLeaderboard(GameConfig.GameMode mode, GameConfig.Difficulty difficulty);

    void showRewardedVideoAd();

    long getTopScore(GameConfig.GameMode mode, GameConfig.ScoreKey key, GameConfig.Difficulty difficulty);

    String getAppVersion();

    String getAppName();

    void showLeaderboards();

    boolean isRewardedVideoLoaded();

    void showInterstitialAd();

    boolean isBannerVisible();

    void toggleBanner();
}
