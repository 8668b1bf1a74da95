/*
 * Unit checks of the GameConfig enums and tables, with no app running. They cover wrap-around
 * cycling of the settings, theme lookup, and score key names. They also cover phase lengths, which
 * read the static GameState.round, so that test sets the round first.
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameConfigTest {
    @Test
    public void settingsCycleForwardAndBackAcrossTheEnds() {
        // next(true) wraps from the last constant to the first, and next(false) wraps the other
        // way.
        assertEquals(GraphicsDetail.LOW, GraphicsDetail.ULTRA_HIGH.next(true));
        assertEquals(GraphicsDetail.ULTRA_HIGH, GraphicsDetail.LOW.next(false));
        assertEquals(MusicSetting.ON, MusicSetting.ONLY_EFFECTS.next(true));
        assertEquals(Difficulty.EASY, Difficulty.HARD.next(true));
        assertEquals(Difficulty.NORMAL, Difficulty.EASY.next(true));
        assertEquals(ColorScheme.PASTEL, ColorScheme.DEFAULT.next(false));
        // Upper-casing getName gives back the constant's own name for valueOf.
        assertEquals(ColorScheme.DEFAULT, ColorScheme.valueOf(ColorScheme.PASTEL.next(true).getName().toUpperCase()));
    }

    @Test
    public void themesAreFoundByNameOrEntry() {
        assertEquals(2, GameConfig.THEMES.indexOf("forest"));
        // Given an entry, indexOf matches on its first element alone; "any key" is not the stored
        // second element, yet the result is still 4.
        assertEquals(4, GameConfig.THEMES.indexOf(new String[]{"sky", "any key"}));
        assertEquals(-1, GameConfig.THEMES.indexOf("under_sea"));
        assertEquals(-1, GameConfig.THEMES.indexOf("unknown"));
        // Only these themes are enabled without a stored key.
        assertEquals(java.util.Arrays.asList("none", "space"), GameConfig.themesWithoutKey);
    }

    @Test
    public void scoresAreStoredPerModeAndDifficulty() {
        assertEquals("best_score_hide_seek_1", ScoreKey.BEST_SCORE.formatKey(GameMode.HIDE_SEEK, Difficulty.NORMAL));
        assertEquals("best_score_one_to_fifty_2", ScoreKey.BEST_SCORE.formatKey(GameMode.ONE_TO_FIFTY, Difficulty.HARD));
        assertEquals("game_ui_best_score", ScoreKey.BEST_SCORE.key());
    }

    @Test
    public void memorisingGrowsWithTheRoundAndOtherPhasesAreFixed() {
        GameState.round = 16;
        // The memorising phase grows with the round: 4 s at round 1 and 7 s at round 16. The other
        // phases are fixed.
        assertEquals(7f, Phase.INITIAL.getDuration(), 0.001f);
        GameState.round = 1;
        assertEquals(4f, Phase.INITIAL.getDuration(), 0.001f);
        assertEquals(1f, Phase.SUCCESS.getDuration(), 0f);
        assertEquals(1f, Phase.FAIL.getDuration(), 0f);
        // PLAY has no practical time limit.
        assertTrue(Phase.PLAY.getDuration() > 1e18f);
    }
}
