/*
 * Drives the menu screen through touches at points derived from its layout. It checks the settings
 * panel and the stored preferences, the help actions, and the rating prompt over several app
 * starts. It also checks BACK handling, pause and resume, theme unlocking, and that the hit areas
 * match the drawn controls. Layout helpers rebuild the 540 x 960 extended world with
 * AppDriver.hudViewport, and the other tests reuse them.
 */
package com.dralevan.numbermemory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    static SharedPreferences preferences() {
        // The same preferences file the app reads and writes, so the tests can seed it or inspect
        // it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("numbermemory_preferences", Context.MODE_PRIVATE);
    }

    static float medium() {
        return GameAssets.getInstance().getFontHeight(GameConfig.FontSize.MEDIUM);
    }

    /** The centre of a settings row (1 to 3) in the left (-1) or right (1) column, below the top icons. */
    static void touchSetting(AppDriver app, int row, int column) {
        Viewport viewport = AppDriver.hudViewport();
        // Each row is medium + 20 tall, starting 48 + 40 below the top; the touch goes to the
        // middle of the row.
        float top = viewport.getWorldHeight() / 2 - 48 - 40 - (row - 1) * (medium() + 20);
        // In a world 540 wide, column -1 is x = -135 and column 1 is x = 135.
        app.touchWorld(column * viewport.getWorldWidth() / 4, top - (medium() + 20) / 2);
    }

    static void touchIcon(AppDriver app, int column) {
        Viewport viewport = AppDriver.hudViewport();
        // Column -1 is settings, 0 is leaderboards and 1 is help, each 50 in from its edge and 44
        // below the top.
        app.touchWorld(column * (viewport.getWorldWidth() / 2 - 50), viewport.getWorldHeight() / 2 - 44);
    }

    /** The centre of dialog button index of count, as ThemeNames lays them out. */
    static void touchDialogButton(AppDriver app, int index, int count) {
        float worldWidth = AppDriver.hudViewport().getWorldWidth();
        // This repeats ThemeNames' layout: two 40 margins, count + 1 gaps of 20, and buttons 80
        // tall starting 180 + 20 below the centre. For a width of 540 and 2 buttons, each button
        // is 200 wide and button 1 centres at x = 110, y = -120.
        float width = (worldWidth - 80 - 20 * (count + 1)) / count;
        app.touchWorld(-worldWidth / 2 + 60 + index * (width + 20) + width / 2, -180 + 20 + 40);
    }

    @Test
    public void settingsCycleAndAreStored() {
        AppDriver app = new AppDriver();
        touchIcon(app, -1);
        MenuView menu = AppDriver.field(app.screen(), "menu");
        // State 1 is the settings panel, 2 is help and 0 is none.
        assertEquals(1, menu.getState());
        touchSetting(app, 1, -1);
        assertEquals(GameConfig.GraphicsDetail.MEDIUM.ordinal(), preferences().getInt("setting_graphic_details", -1));
        touchSetting(app, 1, 1);
        assertEquals(GameConfig.MusicSetting.OFF.ordinal(), preferences().getInt("setting_music", -1));
        touchSetting(app, 2, -1);
        assertEquals(GameConfig.Difficulty.HARD.ordinal(), preferences().getInt("setting_difficulty", -1));
        GameScreen3 screen = (GameScreen3) app.screen();
        touchSetting(app, 2, 1);
        assertEquals("colored", preferences().getString("setting_colors", null));
        // Changing the colour scheme recolours the menu's tiles at once.
        for (Cell tile : screen.tiles.keySet()) assertNotEquals(GameConfig.ColorScheme.DEFAULT.getColor(), tile.getColor());
        touchSetting(app, 3, -1);
        assertEquals("space", preferences().getString("setting_theme", null));
        assertEquals("space", preferences().getString("setting_theme_old", null));
        touchSetting(app, 3, -1);
        // forest is not enabled without its key. setting_theme_old stays at space, the last theme
        // that was enabled.
        assertEquals("forest", preferences().getString("setting_theme", null));
        assertEquals("space", preferences().getString("setting_theme_old", null));
        touchIcon(app, -1);
        assertEquals(0, menu.getState());
    }

    @Test
    public void helpRatesMailsAndShowsTheVersion() {
        AppDriver app = new AppDriver();
        touchIcon(app, 1);
        // The rate and mail links sit on one line near the bottom of the help text; left is rate,
        // right is mail.
        float rateY = AppDriver.hudViewport().getWorldHeight() / 2 - 48 - medium() - 20 - medium() * 27 + 24;
        app.touchWorld(-AppDriver.hudViewport().getWorldWidth() / 4, rateY);
        Intent rate = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(GameConfig.PLAY_STORE_URL, rate.getDataString());
        touchIcon(app, 1);
        app.touchWorld(AppDriver.hudViewport().getWorldWidth() / 4, rateY);
        Intent mail = shadowOf(app.activity).getNextStartedActivity();
        assertTrue(mail.getDataString().startsWith("mailto:"));
        // The version string comes from the app's GameServices.
        assertEquals("Number Memory v1.0 (1)", ((GameServices) Gdx.app).getAppVersion());
    }

    @Test
    public void ratingPromptAsksAfterMoreThanTenGamesUntilAnswered() {
        // More than ten games played makes the next start ask for a rating.
        preferences().edit().putInt("game_play_count", 11).commit();
        AppDriver app = new AppDriver();
        assertEquals(GameConfig.GameState.ASKING_FOR_RATING, GameConfig.GameState.state);
        touchDialogButton(app, 2, 3);
        assertEquals(GameConfig.GameState.WAITING_FOR_TAP, GameConfig.GameState.state);
        // The rightmost button defers the prompt and stores the play count it was shown at. The
        // same count does not ask again, but 22 does.
        assertEquals(11, preferences().getInt("afr_asked_count", 0));
        app.close();

        app = new AppDriver();
        assertEquals(GameConfig.GameState.WAITING_FOR_TAP, GameConfig.GameState.state);
        app.close();

        preferences().edit().putInt("game_play_count", 22).commit();
        app = new AppDriver();
        assertEquals(GameConfig.GameState.ASKING_FOR_RATING, GameConfig.GameState.state);
        touchDialogButton(app, 0, 3);
        assertEquals(-1, preferences().getInt("afr_asked_count", 0));
        assertEquals(GameConfig.PLAY_STORE_URL, shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.close();

        preferences().edit().putInt("game_play_count", 100).commit();
        app = new AppDriver();
        assertEquals(GameConfig.GameState.WAITING_FOR_TAP, GameConfig.GameState.state);
        app.close();

        preferences().edit().putInt("afr_asked_count", 0).commit();
        app = new AppDriver();
        shadowOf(app.activity).clearNextStartedActivities();
        touchDialogButton(app, 1, 3);
        assertEquals(-1, preferences().getInt("afr_asked_count", 0));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void backClosesTheOpenPanelThenExits() {
        AppDriver app = new AppDriver();
        touchIcon(app, 1);
        MenuView menu = AppDriver.field(app.screen(), "menu");
        assertEquals(2, menu.getState());
        app.back();
        assertEquals(0, menu.getState());
        assertFalse(app.activity.isFinishing());
        app.back();
        // With no panel open, BACK finishes the activity.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void pauseAndResumeKeepTheState() {
        preferences().edit().putInt("game_play_count", 11).commit();
        AppDriver app = new AppDriver();
        app.controller.pause();
        assertEquals(GameConfig.GameState.PAUSED, GameConfig.GameState.state);
        app.controller.resume();
        app.run(0.1f);
        // Resume brings back the state held before the pause, not a fresh menu.
        assertEquals(GameConfig.GameState.ASKING_FOR_RATING, GameConfig.GameState.state);
    }

    @Test
    public void themesAreEnabledWhenUnlistedOrKeylessButNotWithAWrongKey() {
        new AppDriver();
        GameAssets assets = GameAssets.getInstance();
        assertTrue(assets.isThemeEnabled("space"));
        assertTrue(assets.isThemeEnabled("not_a_listed_theme"));
        assertFalse(assets.isThemeEnabled("forest"));
        assets.setString("theme_enabled_forest", "a wrong key");
        // A stored key that does not match the theme's entry does not enable it.
        assertFalse(assets.isThemeEnabled("forest"));
    }

    @Test
    public void hitAreasCoverWhereTheControlsAreDrawn() {
        new AppDriver();
        MenuView menu = new MenuView();
        menu.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        com.badlogic.gdx.graphics.g2d.Sprite[] icons = {AppDriver.field(menu, "settingsButton"), AppDriver.field(menu, "leaderboardsButton"), AppDriver.field(menu, "helpButton")};
        for (int i = 0; i < icons.length; i++) {
            // 24 is taken as the icon's half size, so the point is at its centre; each centre must
            // hit its own button and no other.
            com.badlogic.gdx.math.Vector3 centre = AppDriver.toScreen(icons[i].getX() + 24, icons[i].getY() + 24);
            int x = (int) centre.x, y = (int) centre.y;
            assertEquals(i == 0, menu.onSettingsButton(x, y));
            assertEquals(i == 1, menu.onLeaderboardsButton(x, y));
            assertEquals(i == 2, menu.onHelpButton(x, y));
        }
        // a game-type row's text is drawn across its rounded rectangle: the last mode is the bottom row
        for (GameConfig.GameMode mode : GameConfig.GameMode.values()) {
            com.badlogic.gdx.math.Vector3 centre = AppDriver.toScreen(0, GameTest.gameRowY(mode));
            int x = (int) centre.x, y = (int) centre.y;
            assertTrue(menu.onGameTypeButton(x, y));
            assertEquals(mode, menu.getTouchedGameType(x, y));
        }
    }
}
