/*
 * Plays whole games through AppDriver, touching the menu row of a game mode and then tapping cells
 * at their stored screen points. The cells come from the live list in the screen's controller, so
 * asserts see it change between rounds. The tests check phases, lives, stored best scores, the
 * exit dialog, the game-over return, sounds and pause. GameState is static, so each test reads the
 * state left by the screen it drives.
 */
package com.dralevan.numbermemory;

import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.dralevan.numbermemory.GameConfig.GameState;
import com.dralevan.numbermemory.GameConfig.Phase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** Touches the menu's row of the game type and waits for the game. */
    static void startGame(AppDriver app, GameMode mode) {
        startGameTouch(app, mode);
        // startGameTouch alone does not wait for the screen, so callers that expect a dialog
        // instead can use it.
        app.waitFor(() -> app.screen() instanceof GameScreen);
    }

    static void startGameTouch(AppDriver app, GameMode mode) {
        app.waitFor(() -> GameState.state == GameState.WAITING_FOR_TAP);
        app.touchWorld(0, gameRowY(mode));
    }

    /** The middle of the menu's row of a game type: the last mode is the bottom row. */
    static float gameRowY(GameMode mode) {
        float xxLarge = GameAssets.getInstance().getFontHeight(GameConfig.FontSize.XX_LARGE);
        int index = GameMode.values().length - 1 - mode.ordinal();
        // Rows are counted from the bottom. The last mode gets index 0, with its centre at the
        // bottom edge + 30 + medium + xxLarge, and each row above adds (30 + xxLarge) * 2.
        return -AppDriver.hudViewport().getWorldHeight() / 2 + 30 + MenuTest.medium() + xxLarge + index * (30 + xxLarge) * 2;
    }

    static List<Cell> cells(AppDriver app) {
        // Returns the controller's own list, not a copy, so later rounds show up in it.
        return AppDriver.field(AppDriver.field(app.screen(), "controller"), "cells");
    }

    static void tap(AppDriver app, Cell cell) {
        // Uses the cell's stored screen point, not its world position.
        app.touchScreen(cell.getScreenX(), cell.getScreenY());
    }

    static int soundsPlayed() {
        SoundPool pool = AppDriver.field(Gdx.audio, "soundPool");
        // Robolectric's shadow of the backend's SoundPool records each play.
        List<?> played = AppDriver.field(shadowOf(pool), "playedSounds");
        return played.size();
    }

    @Test
    public void hideAndSeekRoundsLivesAndGameOver() {
        AppDriver app = new AppDriver();
        startGame(app, GameMode.HIDE_SEEK);
        assertEquals(GameState.PLAYING, GameState.state);
        assertEquals(Phase.INITIAL, GameState.phase);
        List<Cell> cells = cells(app);
        assertEquals(2, cells.size());
        // A tap during memorising ends it early and hides the cells.
        tap(app, cells.get(1));
        assertEquals(Phase.PLAY, GameState.phase);
        assertTrue(cells.get(1).isHidden());
        // Tapping in list order is the right order here; the copy keeps the loop off the list that
        // the controller changes.
        for (Cell cell : new ArrayList<>(cells)) tap(app, cell);
        assertEquals(Phase.SUCCESS, GameState.phase);
        // 1.2 s outlasts the 1 s SUCCESS phase.
        app.run(1.2f);
        assertEquals(2, GameState.round);
        assertEquals(3, cells.size());
        assertEquals(4, GameState.lives);
        app.run(Phase.INITIAL.getDuration() + 0.2f);
        assertEquals(Phase.PLAY, GameState.phase);
        for (Cell cell : new ArrayList<>(cells)) tap(app, cell);
        app.run(1.2f);
        assertEquals(3, GameState.round);
        // Lives go from 4 to 5 on reaching round 3.
        assertEquals("a life every second round", 5, GameState.lives);

        List<Cell> board = new ArrayList<>(cells);
        for (int lives = 4; lives >= 0; lives--) {
            tap(app, cells.get(0));
            assertEquals(Phase.PLAY, GameState.phase);
            // Skipping the second cell makes this a wrong tap, which marks the cell and fails the
            // round.
            tap(app, cells.get(2));
            assertTrue(cells.get(2).isMarked());
            assertEquals(Phase.FAIL, GameState.phase);
            app.run(1.2f);
            assertEquals(lives, GameState.lives);
            // A failed round keeps the same board and starts over from INITIAL, until lives reach
            // 0.
            assertEquals(board, cells);
            if (lives > 0) {
                assertEquals(Phase.INITIAL, GameState.phase);
                for (Cell cell : cells) assertTrue(cell.isHidden());
            }
        }
        assertEquals(GameState.GAME_OVER, GameState.state);
        // The best score is the round reached, 3, stored under the NORMAL (1) key.
        assertEquals(3, GameAssets.getInstance().getInt("best_score_hide_seek_1", 0));
    }

    @Test
    public void oneToFiftyTapsEveryNumberTwiceAndStoresTheTime() {
        AppDriver app = new AppDriver();
        startGame(app, GameMode.ONE_TO_FIFTY);
        List<Cell> cells = cells(app);
        assertEquals(25, cells.size());
        tap(app, numbered(cells, 2));
        // Tapping 2 before 1 leaves lives at 3 and starts the stopwatch.
        assertEquals(3, GameState.lives);
        assertTrue(GameState.stopwatch > 0);
        for (int number = 1; number <= 50; number++) {
            Cell cell = numbered(cells, number);
            tap(app, cell);
            // Tapping 1 to 25 replaces each number with one above 25, and tapping 26 to 50 hides
            // the cell.
            assertEquals(number <= 25 ? cell.getNumber() > 25 : cell.isHidden(), true);
        }
        assertEquals(GameState.GAME_OVER, GameState.state);
        int best = GameAssets.getInstance().getInt("best_score_one_to_fifty_1", 0);
        // Stored in hundredths of a second, truncated: for example, 12.345 s gives 1234.
        assertEquals((int) (GameState.stopwatch * 100), best);
        assertTrue(best > 0);
    }

    static Cell numbered(List<Cell> cells, int number) {
        // Hidden cells are skipped, so a number still showing is found even if a hidden cell held
        // it.
        for (Cell cell : cells) if (cell.getNumber() == number && !cell.isHidden()) return cell;
        throw new AssertionError("no cell shows " + number);
    }

    @Test
    public void backAsksToExitAndCancelOrExitAnswers() {
        AppDriver app = new AppDriver();
        startGame(app, GameMode.ONE_TO_FIFTY);
        app.back();
        assertEquals(GameState.ASKING_TO_EXIT, GameState.state);
        app.back();
        assertEquals(GameState.PLAYING, GameState.state);
        app.back();
        // Of the two buttons, index 1 cancels and index 0 exits to the menu.
        MenuTest.touchDialogButton(app, 1, 2);
        assertEquals(GameState.PLAYING, GameState.state);
        app.back();
        MenuTest.touchDialogButton(app, 0, 2);
        assertTrue(app.screen() instanceof GameScreen3);
        app.run(0.2f);
        assertEquals(GameState.WAITING_FOR_TAP, GameState.state);
    }

    @Test
    public void gameOverReturnsToTheMenuOnATouchOrAfterTheCountdown() {
        AppDriver app = new AppDriver();
        startGame(app, GameMode.ONE_TO_FIFTY);
        List<Cell> cells = cells(app);
        for (int i = 0; i < 4; i++) tap(app, numbered(cells, 25 - i));
        assertEquals(GameState.GAME_OVER, GameState.state);
        // The countdown ends between 9.5 s and 10.2 s after game over.
        app.run(9.5f);
        assertTrue(app.screen() instanceof GameScreen);
        app.run(0.7f);
        assertTrue(app.screen() instanceof GameScreen3);

        startGame(app, GameMode.ONE_TO_FIFTY);
        cells = cells(app);
        for (int i = 0; i < 4; i++) tap(app, numbered(cells, 25 - i));
        app.touchScreen(10, 10);
        assertTrue(app.screen() instanceof GameScreen3);
    }

    @Test
    public void soundsPlayForRightTapsUnlessTheMusicIsOff() {
        AppDriver app = new AppDriver();
        startGame(app, GameMode.ONE_TO_FIFTY);
        List<Cell> cells = cells(app);
        int before = soundsPlayed();
        tap(app, numbered(cells, 1));
        assertEquals(before + 1, soundsPlayed());
        GameAssets.getInstance().setInt("setting_music", GameConfig.MusicSetting.OFF.ordinal());
        tap(app, numbered(cells, 2));
        // With music OFF, no effects play either.
        tap(app, numbered(cells, 4));
        assertEquals(before + 1, soundsPlayed());
    }

    @Test
    public void pauseStopsTheMusicAndResumeKeepsTheGameAndPlaysIt() {
        // space needs no key, so the game opens without the unlock dialog.
        MenuTest.preferences().edit().putString("setting_theme", "space").commit();
        AppDriver app = new AppDriver();
        startGame(app, GameMode.HIDE_SEEK);
        com.badlogic.gdx.audio.Music music = AppDriver.field(AppDriver.field(app.screen(), "world"), "sound");
        assertTrue(music.isPlaying());
        app.controller.pause();
        assertFalse(music.isPlaying());
        assertEquals(GameState.PAUSED, GameState.state);
        app.controller.resume();
        app.run(0.1f);
        assertEquals(GameState.PLAYING, GameState.state);
        assertTrue(music.isPlaying());
    }
}
