/*
 * Holds shared constants and enums for the game: colors, the theme table with its unlock keys,
 * font sizes, game phases and states, settings, and the sound effects. Several enums keep mutable
 * state: ColorScheme tracks which hues it has used, GameState exposes static fields for the
 * current game that any class can read, and each SoundEffect holds its loaded Sound. Settings
 * enums cycle through their values with next and are saved as ordinals, so the order of their
 * constants matters. THEMES and themesWithoutKey are built once, when the class is first
 * initialized.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameConfig {
	
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + ThemeNames.class.getPackage().getName();

    //  COLORS
    public static final Color defaultBackground = Color.DARK_GRAY;
    public static final Color accentColor = new Color(0xdc381fff);
    private static final Color defaultColor = new Color(0x4e9258ff);
    public static final Color highlightColor = Color.LIGHT_GRAY;
    // Define themes: name and key
    public static final List<String[]> THEMES = new ArrayList<String[]>() {{
        add(new String[]{"none", null});
        add(new String[]{"space", null});
        add(new String[]{"forest", "TSr)1+#-;,:T|NwYgE-nJaENSCXTwO"});
        add(new String[]{"fantastic_forest", "E/|n4R05]EwNmp~P:a0=Mx!l)Z-;sZ"});
        add(new String[]{"sky", "5jYsSb3S<I::4M*7OnX@@q7/s{J<6]"});
        add(new String[]{"sunset", "3TZFZm768`6jH}1S`@-P{'d2[GeuPf"});
        add(new String[]{"fire", "sj1O3\"6s`fJ|O|#zk%u26E3D]5?^[t"});
        add(new String[]{"lights_in_smoke", "sj1O3\"6s`fJ|O|#zk%u26E3D]5?^[t"});
        add(new String[]{"stormy_night", "\"HFc_jKQi7sY]SF]8HA=_L?T7iPQ2x"});
        add(new String[]{"blobs", "I{~X<c,7q8f8ed/}C@vsst=ea(W*R-"});
        add(new String[]{"galaxy", "f33nsb*8PY0IfL/EOF<F]3iXlAi?z+"});
        if (GameState.extendedContent) {
            add(new String[]{"fireworks", "KZEJ$!zE:Xx(teDe0};H%G0'-_~|C]"});
            add(new String[]{"glitters", "s9LSV]z-L:lF/eN(+(80%N~<vLFO>n"});
            add(new String[]{"light_show", "mQE5?{,1'<r9jtz]c>43TO!xg6G(O@"});
            add(new String[]{"under_sea", "a_bW84.Vzc/&WL+51fd(r^r3p23QM/"});
        }
        }

        // matches a theme by its name, given as String or as a theme entry
        @Override
        public int indexOf(Object o) {
            String s;
            if (o == null) {
                for (int i = 0; i < this.size(); i++)
                    if (this.get(i) == null)
                        return i;
            }
            else {
                // Takes either a bare name or a whole entry and compares only the name, so callers
                // can look up a theme by its name alone.
                s = o instanceof String[] ? ((String[])o)[0] : (String)o;
                for (int i = 0; i < this.size(); i++) {
                    if (s.equals(this.get(i)[0]))
                        return i;
                }
            }
            return -1;
        }
    };
    // Themes that needs no key to be enabled in themes
    public static final List<String> themesWithoutKey = new ArrayList<String>() {{
                // Relies on THEMES being declared above, so that it is already filled when this
                // loop runs; with the entries shown, this yields "none" and "space".
                for (String[] themes : GameConfig.THEMES) {
                    if (themes[1] == null) add(themes[0]);
                }
            }
            };

    public enum FontSize {
        /**
         * These values become the pixel size passed to the font generator, one font for each
         * constant.
         */
        XX_SMALL(12), X_SMALL(14), SMALL(16), SMALL_MEDIUM(19), MEDIUM(22), MEDIUM_LARGE(26),
        LARGE(30), X_LARGE(35), XX_LARGE(40);

        private int size;

        private FontSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    public enum CellState {
        HIDDEN, REVEALED, REVEALED_2, ERROR
    }

    public enum ColorScheme {
        DEFAULT, COLORED, PASTEL;

	    
        /**
         * Lower-cased with a fixed locale so that the stored name stays the same on any device;
         * GameAssets upper-cases it back to find the constant.
         */
        private String name = toString().toLowerCase(Locale.ENGLISH);
        // degrees between the hues of one round
        private int hueSteps = 60;
        /**
         * Each constant keeps its own hue state, shared by every caller of getColor on that
         * constant.
         */
        private List<Integer> usedHues = new ArrayList<>();
        private int lastHue = 0;
        // step within the current round of hues
        private float hueOffset = 0;

	    
        private void fillHues() {
            for (int i = 0; i < hueSteps; i++) {
                usedHues.add(i);
            }
        }

        /**
         * Walks a round of hues from a base in steps of 60: with base 0 it returns 0, 60, ... 360,
         * and the next call (420 > 360) starts a new round from a random base between 0 and 59.
         * Bases are drawn without repeats until all 60 have been used, and then the pool is
         * refilled.
         */
        private float nextHue() {
            float hue = hueOffset;
            hue *= hueSteps;
            hue += lastHue;
            hueOffset++;
            if (hue > 360) {
                hueOffset = 0;
                if (usedHues.isEmpty()) fillHues();
                lastHue = usedHues.remove(MathUtils.random(usedHues.size() - 1));
                hue = hueOffset++ * hueSteps + lastHue;
            }
            return hue;
        }

	    
        public Color getColor() {
            switch (this) {
                case DEFAULT:
                    return defaultColor;
                case PASTEL: {
                    float h = nextHue();
                    Color c = new Color(0, 0, 0, 1);
                    // PASTEL uses half saturation and half value; COLORED below uses 0.8 for both,
                    // so it gives stronger colors of the same hue.
                    c.fromHsv(h, 0.50f, 0.50f);
                    return c;
                }
                case COLORED: {
                    float h = nextHue();
                    Color c = new Color(0, 0, 0, 1);
                    c.fromHsv(h, 0.80f, 0.80f);
                    return c;
                }
                default:
                    return Color.WHITE;
            }
        }
        
        public String getName() {
            return name;
        }

        public ColorScheme next(boolean forward) {
            // Adding the length keeps the sum non-negative when stepping back from the first
            // value: DEFAULT backward gives (0 - 1 + 3) % 3 = 2, which is PASTEL.
            return values()[(ordinal() + (forward ? 1 : -1) + values().length) % values().length];
        }

    }
    
    public enum Phase {
        NONE(0.0f),
        INITIAL(3.0f),
        /**
         * Long.MAX_VALUE, stored as a float, is about 9.2e18, so PLAY never runs out by elapsed
         * time the way the other phases do.
         */
        PLAY(Long.MAX_VALUE),
        SUCCESS(1.0f),
        FAIL(1.0f),
        END(3.0f);
        
        private float duration;
        
        private Phase(float duration) {
            this.duration = duration;
        }

        public float getDuration() {
            if (this == INITIAL) {
                // Grows with the square root of the round: round 16 gives 3 + 4 = 7.
                return duration + (float)Math.sqrt(GameState.round);
            }
            return duration;
        }
    }
    
    public enum GameState {
        STARTING, 
        ENABLE_THEME,
        WAITING_FOR_TAP, 
        LOADING, 
        PLAYING, 
        PAUSED, 
        ASKING_TO_EXIT,
	    ASKING_FOR_RATING,
        GAME_OVER;

        /**
         * Static fields hold the state of the current game; the enum constants do not, so every
         * class sees the same values.
         */
        public static int lives;
        public static boolean extendedContent;
        public static int round;
        public static GameState state;
        public static float phaseTime;
        public static float stopwatch;
        /**
         * Starts at NONE, whose duration is zero.
         */
        public static Phase phase = Phase.NONE;

    }


	public enum GameMode {
        HIDE_SEEK, ONE_TO_FIFTY
    }

    public enum GraphicsDetail {
        LOW, MEDIUM,  HIGH, ULTRA_HIGH;

        public GraphicsDetail next(boolean forward) {
            return values()[(ordinal() + (forward ? 1 : -1) + values().length) % values().length];
        }
    }

    public enum ScoreKey {
        BEST_SCORE;

        public ScoreKey next(boolean forward) {
            return values()[(ordinal() + (forward ? 1 : -1) + values().length) % values().length];
        }

        public String formatKey(GameMode gameMode, Difficulty difficulty) {
            // HIDE_SEEK on NORMAL gives "best_score_hide_seek_1"; reordering Difficulty moves
            // saved scores to other keys. Lower-cased with a fixed locale, as ColorScheme's name.
            return String.format(Locale.ENGLISH, "%s_%s_%d", toString().toLowerCase(Locale.ENGLISH), gameMode.name().toLowerCase(Locale.ENGLISH), difficulty.ordinal());
        }

        public String key() {
            // BEST_SCORE gives "game_ui_best_score".
            return String.format(Locale.ENGLISH, "game_ui_%s", toString().toLowerCase());
        }
    }
    public static enum Difficulty {
        /**
         * Saved as an ordinal and also used in score keys, so reordering these constants changes
         * the stored settings and moves saved scores.
         */
        EASY, NORMAL, HARD;

        public Difficulty next(boolean forward) {
            return values()[(ordinal() + (forward ? 1 : -1) + values().length) % values().length];
        }
    }

    public static enum MusicSetting {
        ON, OFF, ONLY_EFFECTS;

        public MusicSetting next(boolean forward) {
            return values()[(ordinal() + (forward ? 1 : -1) + values().length) % values().length];
        }
    }

    // Sound effects
    public enum SoundEffect implements Disposable {
        NOTE_1("sounds/note_1.mp3"), NOTE_2("sounds/note_2.mp3"), NOTE_3("sounds/note_3.mp3"), NOTE_4("sounds/note_4.mp3"),
        NOTE_5("sounds/note_5.mp3"), NOTE_6("sounds/note_6.mp3"), NOTE_7("sounds/note_7.mp3"), SUCCESS("sounds/success.mp3"),
        ERROR("sounds/error.mp3"), GAME_OVER("sounds/game_over.wav"), LEVEL_UP("sounds/level_up.wav");

        private String path;
        private Sound sound;

        private SoundEffect(String path) {
            this.path = path;
        }
        
        public static void disposeAll() {
            for (SoundEffect se : values()) {
                se.dispose();
            }
        }
        
        public static void loadAll() {
            for (SoundEffect se : values()) {
                se.load();
            }
        }
        
        public static void stopAll() {
            for (SoundEffect se : values()) {
                se.stop();
            }
        }

        @Override
        public void dispose() {
            // Clearing the reference lets a later load create the Sound again.
            if (sound != null) {
                sound.dispose();
                sound = null;
            }
        }

        public void load() {
            // Loads only once while no Sound is held, so calling loadAll again does not create a
            // second copy.
            if (sound == null) {
                try {
                    sound = Gdx.audio.newSound(Gdx.files.internal(path));
                }
                catch (Exception e) {
                    // a sound that fails to load stays silent
                }
            }
        }

        public void play() {
            // A sound that never loaded makes play and stop do nothing.
            if (sound != null) sound.play();
        }

        public void stop() {
            if (sound != null) sound.stop();
        }
        
    }
    
}
