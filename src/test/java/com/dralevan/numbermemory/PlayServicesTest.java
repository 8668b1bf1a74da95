/*
 * Exercises sign-in, leaderboards, achievements, ads and rewarded theme unlocks through the
 * running app. Scores and achievements are checked in the games_leaderboards and
 * games_achievements preference files. Sign-in is completed by answering the started sign-in
 * activity with RESULT_OK, and later calls go through GameServices on Gdx.app.
 */
package com.dralevan.numbermemory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;
import com.dralevan.numbermemory.GameConfig.Difficulty;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.dralevan.numbermemory.GameConfig.GameState;
import com.dralevan.numbermemory.GameConfig.ScoreKey;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    static SharedPreferences store(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Answers the sign-in screen that the app started, as the user signing in would. */
    static void signIn(AppDriver app) {
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        // Answering with RESULT_OK completes sign-in; run lets the app handle the result.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        app.run(0.1f);
    }

    @Test
    public void leaderboardsIconSignsInThenShowsTheBoards() {
        AppDriver app = new AppDriver();
        // Drops the sign-in request made at startup, so the next started activity is the one the
        // icon opens.
        shadowOf(app.activity).clearNextStartedActivities();
        MenuTest.touchIcon(app, 0);
        signIn(app);
        MenuTest.touchIcon(app, 0);
        ShadowActivity.IntentForResult boards = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, boards.intent.getAction());
        assertEquals(0, boards.requestCode);
    }

    @Test
    public void lockedThemeAsksForTheVideoAndTheRewardUnlocksIt() {
        AppDriver app = new AppDriver();
        // The unlock dialog needs a loaded video.
        app.waitFor(((GameServices) Gdx.app)::isRewardedVideoLoaded);
        MenuTest.touchIcon(app, -1);
        MenuTest.touchSetting(app, 3, -1);
        MenuTest.touchSetting(app, 3, -1);
        assertEquals("forest", MenuTest.preferences().getString("setting_theme", null));
        // While the settings panel is open, a touch at the centre with forest chosen opens the
        // ENABLE_THEME dialog.
        app.touchWorld(0, 0);
        assertEquals(GameState.ENABLE_THEME, GameState.state);
        MenuTest.touchDialogButton(app, 1, 2);
        assertEquals(GameState.WAITING_FOR_TAP, GameState.state);
        // Declining, with button 1, reverts to the last enabled theme.
        assertEquals("space", MenuTest.preferences().getString("setting_theme", null));

        MenuTest.preferences().edit().putString("setting_theme", "forest").commit();
        GameTest.startGameTouch(app, GameMode.HIDE_SEEK);
        assertEquals(GameState.ENABLE_THEME, GameState.state);
        // Button 0 asks for the video; the theme stays chosen until the reward arrives.
        MenuTest.touchDialogButton(app, 0, 2);
        assertEquals(GameState.WAITING_FOR_TAP, GameState.state);
        assertEquals("forest", MenuTest.preferences().getString("setting_theme", null));
        app.activity.onRewarded(new RewardItem() {
        });
        // The reward stores the theme's key, the second element of its THEMES entry.
        assertEquals(GameConfig.THEMES.get(2)[1], MenuTest.preferences().getString("theme_enabled_forest", null));
        GameTest.startGame(app, GameMode.HIDE_SEEK);
        // The renderer class is named from the theme through ThemeNames.getRendererClassName.
        assertTrue(AppDriver.field(app.screen(), "world") instanceof GameWorldForestThemeRenderer);
    }

    @Test
    public void adsLoadAndLoadAgainAfterTheyClose() {
        AppDriver app = new AppDriver();
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0);
        AdView banner = (AdView) layout.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's tag becomes TRUE once it has loaded.
        app.waitFor(() -> Boolean.TRUE.equals(banner.getTag()));
        assertTrue(banner.getHeight() > 0);
        // The banner sits above the game view in the same LinearLayout.
        assertTrue(banner.getBottom() <= layout.getChildAt(1).getTop());
        InterstitialAd interstitial = AppDriver.field(app.activity, "interstitialAd");
        RewardedVideoAd video = AppDriver.field(app.activity, "rewardedVideoAd");
        assertTrue(interstitial.isLoaded());
        assertTrue(video.isLoaded());
        ((GameServices) Gdx.app).showInterstitialAd();
        ((GameServices) Gdx.app).showRewardedVideoAd();
        app.run(0.1f);
        // Showing an interstitial or a video starts a new load, so both report loaded again.
        assertTrue(interstitial.isLoaded());
        assertTrue(video.isLoaded());
        ((GameServices) Gdx.app).toggleBanner();
        app.run(0.1f);
        assertFalse(((GameServices) Gdx.app).isBannerVisible());
    }

    @Test
    public void signedInScoresAreSubmittedCachedAndCountForAchievements() {
        MenuTest.preferences().edit().putInt("best_score_hide_seek_1", 7).putInt("best_score_one_to_fifty_2", 2345).commit();
        AppDriver app = new AppDriver();
        signIn(app);
        // Signing in submits the stored best scores to the boards with these names.
        assertEquals(7, store("games_leaderboards").getLong("leaderboard_highest_level_hideseek", 0));
        assertEquals(2345, store("games_leaderboards").getLong("leaderboard_best_time_1to50", 0));
        app.controller.pause();
        app.controller.resume();
        app.run(0.1f);
        GameServices services = (GameServices) Gdx.app;
        assertEquals(7, services.getPlayerScore(GameMode.HIDE_SEEK, ScoreKey.BEST_SCORE, Difficulty.NORMAL));
        assertEquals(2345, services.getPlayerScore(GameMode.ONE_TO_FIFTY, ScoreKey.BEST_SCORE, Difficulty.HARD));
        // The test expects the HIDE_SEEK board to give 7 for EASY as well, though the score was
        // stored under NORMAL.
        assertEquals(7, services.getTopScore(GameMode.HIDE_SEEK, ScoreKey.BEST_SCORE, Difficulty.EASY));
        assertEquals(1, services.getPlayerRank(GameMode.HIDE_SEEK, ScoreKey.BEST_SCORE, Difficulty.NORMAL));
        assertEquals(1, services.getLeaderboardSize(GameMode.ONE_TO_FIFTY, ScoreKey.BEST_SCORE, Difficulty.EASY));

        GameTest.startGame(app, GameMode.HIDE_SEEK);
        List<Cell> cells = GameTest.cells(app);
        // Plays up to ten rounds, tapping two cells per round, until the game ends.
        for (int round = 0; round < 10 && GameState.state != GameState.GAME_OVER; round++) {
            GameTest.tap(app, cells.get(0));
            GameTest.tap(app, cells.get(1));
            app.run(1.2f);
        }
        assertEquals(GameState.GAME_OVER, GameState.state);
        // Incremental achievements are stored as step counts; each ended game adds one.
        assertEquals(1, store("games_achievements").getInt("achievement_like_it", 0));
        assertEquals(1, store("games_achievements").getInt("achievement_die_for_it", 0));
        assertFalse(store("games_achievements").contains("achievement_average"));
    }

    @Test
    public void achievementsUnlockOnlyOnTheirExactScore() {
        AppDriver app = new AppDriver();
        signIn(app);
        GameServices services = (GameServices) Gdx.app;
        services.unlockAchievements(GameMode.HIDE_SEEK, ScoreKey.BEST_SCORE, 6);
        // Counts the unlocked achievements, stored as Booleans; a score of 6 unlocks none.
        assertEquals(0, store("games_achievements").getAll().keySet().stream().filter(key -> store("games_achievements").getAll().get(key) instanceof Boolean).count());
        services.unlockAchievements(GameMode.HIDE_SEEK, ScoreKey.BEST_SCORE, 5);
        services.unlockAchievements(GameMode.HIDE_SEEK, ScoreKey.BEST_SCORE, 50);
        services.unlockAchievements(GameMode.ONE_TO_FIFTY, ScoreKey.BEST_SCORE, 20);
        assertTrue(store("games_achievements").getBoolean("achievement_average", false));
        assertTrue(store("games_achievements").getBoolean("achievement_impossible", false));
        assertFalse(store("games_achievements").contains("achievement_genius"));
        // love_it counts one step per call, giving 3 after three calls.
        assertEquals(3, store("games_achievements").getInt("achievement_love_it", 0));
    }

    @Test
    public void signInIsAskedOnTheFirstTwoStartsOnly() {
        for (int start = 1; start <= 3; start++) {
            AppDriver app = new AppDriver();
            shadowOf(app.activity).clearNextStartedActivities();
            app.close();
        }
        // The ask count stops at 2 over three starts.
        assertEquals(2, MenuTest.preferences().getInt("gms_signin_ask_count", 0));
    }

    @Test
    public void aRewardEnablesTheThemeBeingShown() {
        AppDriver app = new AppDriver();
        GameAssets.getInstance().setString("setting_theme", "sky");
        app.activity.onRewarded(new RewardItem() {
        });
        assertEquals(GameConfig.THEMES.get(4)[1], MenuTest.preferences().getString("theme_enabled_sky", null));
        // The reward also makes sky the last enabled theme.
        assertEquals("sky", MenuTest.preferences().getString("setting_theme_old", null));
        assertTrue(GameAssets.getInstance().isThemeEnabled("sky"));
    }
}
