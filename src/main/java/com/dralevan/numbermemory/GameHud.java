/*
 * Draws the 2D overlay for the number game in a 540×960 extended viewport centred on the origin,
 * and counts each HUD creation as one play in the stored settings. While playing or at game over
 * it draws lives, level, round, an optional stopwatch and FPS on the left. On the right it draws
 * the player name and score, a best score that cycles through score types with a fade, and the
 * leaderboard rank with a medal for the top three. It then draws the numbers of the cells added by
 * addCell at their screen positions. In the exit-confirmation state it draws a two-button dialog,
 * and pickIndex maps touches to its buttons. resize must run before render because the view edges
 * are computed there.
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.FontSize;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Renders the HUD.
 */
public class GameHud implements Disposable {

    private Viewport viewport;
    private OrthographicCamera camera;

    private SpriteBatch batch;
    /**
     * Medal sprites for ranks 1 to 3, loaded from rank_1.png to rank_3.png; the index is the rank
     * minus one.
     */
    private Sprite rankImages[] = new Sprite[3];

    /**
     * Reused each frame to unproject cell screen positions without allocating.
     */
    private Vector2 tmpVector = new Vector2();

    private Vector3 touchPoint = new Vector3();
    /**
     * Alpha of the right-column best-score text: 1 between the 1 s and 9 s marks, and a fade
     * around a switch of rankType.
     */
    private float rankScale = 1f;
    private GameConfig.ScoreKey rankType = GameConfig.ScoreKey.BEST_SCORE;
    /**
     * Seconds since rankType last changed, clamped at 10. Starting at 1 skips the fade-in of the
     * first score type.
     */
    private float rankAnimTime = 1f;

    private GameConfig.GameMode mode;
    private int score;

    private GameConfig.Difficulty difficulty;
    private GameAssets settings = GameAssets.getInstance();

    private ShapeRenderer shapeRenderer;

    /**
     * Phase in radians of the medal's alpha pulse; it grows by 3 per second while a medal is
     * drawn.
     */
    private float spin;

    private List<Cell> numberTiles = new ArrayList<>();

    /**
     * Scale of the round number; render lowers it by 2 per second and never lets it go below 1.
     */
    private float roundFlash;
    /**
     * The name with ":" appended, or null, in which case the name and score lines are skipped.
     */
    private String namePrefix;

    /**
     * Read during field initialisation, before the constructor body stores it plus one.
     */
    private int gamePlayCount = settings.getInt("game_play_count", 0);
    private I18NBundle textBundle;

    private Environment environment;

    /**
     * Seconds shown on the game-over screen; render subtracts the frame time from it on each
     * game-over frame.
     */
    private float countdown;

    /**
     * Constructor. Sets up variables.
     */
    public GameHud(GameConfig.GameMode mode, String name) {
        // Difficulty is read once, so a later settings change does not reach this HUD.
        difficulty = settings.getDifficulty();
        this.mode = mode;
        this.namePrefix = name == null ? null : (name + ":");

        shapeRenderer = new ShapeRenderer();
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        camera.position.set(0, 0, 0);
        // The camera sits at the origin, so world x runs from -width/2 to +width/2. At least
        // 540×960 units stay visible, and one axis grows to match the screen's aspect ratio.
        viewport = new ExtendViewport(540f, 960f, camera);

        settings.setInt("game_play_count", gamePlayCount + 1);

        textBundle = settings.getAsset("i18n/text_bundle");

        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));
        DirectionalLight light = new DirectionalLight();
        light.set(0.9f, 0.9f, 0.9f, -1, -0f, -1);
        light.setDirection(-1, 0f, -1f);
        environment.add(light);

        for (int i = 0; i < rankImages.length; i++) {
            rankImages[i] = new Sprite(new Texture(Gdx.files.internal("rank_" + (i + 1) + ".png")));
            rankImages[i].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Square sprite one medium-font line high, so it fits between text lines.
            rankImages[i].setSize(settings.getFontHeight(FontSize.MEDIUM), settings.getFontHeight(FontSize.MEDIUM));
        }
    }

    public void addCell(Cell cell) {
        numberTiles.add(cell);
    }

    /**
     * Render elements of the HUD
     */
    public void render(float deltaTime) {
        // sort out coordinates and stuff
        shapeRenderer.setProjectionMatrix(camera.combined);
        // Projections are set every frame because resize can change the camera.
        batch.setProjectionMatrix(camera.combined);

        // Render lives, level, scores and the numbers of the cells
        if (GameConfig.GameState.state == GameConfig.GameState.PLAYING || GameConfig.GameState.state == GameConfig.GameState.GAME_OVER) {
            batch.begin();
            float x = viewLeft + 10f;
            float y = viewTop - 10f;

            // The fonts are shared, so the alpha is reset to opaque before drawing.
            settings.getFont(FontSize.MEDIUM).getColor().a = 1f;
            settings.getFont(FontSize.MEDIUM).draw(batch, textBundle.get("game_ui_lives"), x, y);

            y -= settings.getFontHeight(FontSize.MEDIUM);
            settings.getFont(FontSize.MEDIUM).draw(batch, String.valueOf(GameConfig.GameState.lives), x, y);

            y -= settings.getFontHeight(FontSize.MEDIUM);
            settings.getFont(FontSize.MEDIUM).draw(batch, textBundle.get("game_ui_level"), x, y);

            if (mode == GameConfig.GameMode.ONE_TO_FIFTY) {
                // Drawn on the level line and centred across the whole width. Locale.ENGLISH keeps
                // a dot as the decimal separator whatever the device locale is.
                settings.getFont(FontSize.LARGE).draw(batch, String.format(Locale.ENGLISH, "%.2f", GameConfig.GameState.stopwatch), viewLeft, y, viewport.getWorldWidth(),
                        Align.center, false);
            }

            y -= settings.getFontHeight(FontSize.MEDIUM);
            // Example: 1.5 with a delta of 0.1 gives 1.3; the value settles at 1.
            roundFlash = Math.max(1f, roundFlash - deltaTime * 2f);
            settings.getFont(FontSize.MEDIUM).getData().setScale(roundFlash);
            settings.getFont(FontSize.MEDIUM).draw(batch, String.valueOf(GameConfig.GameState.round), x, y);
            // Scale is restored because later draws use the same font.
            settings.getFont(FontSize.MEDIUM).getData().setScale(1f);
            y -= settings.getFontHeight(FontSize.MEDIUM);

            if (GameConfig.GameState.extendedContent) {
                settings.getFont(FontSize.SMALL).draw(batch, "(FPS: " + Gdx.graphics.getFramesPerSecond() + ")",
                        x, viewBottom + settings.getFontHeight(FontSize.SMALL));

            }

            batch.end();

            batch.begin();

            // Right column: each draw uses target width x from 0 with right alignment, so the text
            // ends 10 units inside the right edge.
            x = viewRight - 10f;
            y = viewTop - 10f;
            if (namePrefix != null) {
                settings.getFont(FontSize.MEDIUM).draw(batch, namePrefix, 0, y, x, Align.right, false);
                y -= settings.getFontHeight(FontSize.MEDIUM);
                settings.getFont(FontSize.MEDIUM).draw(batch, String.valueOf(score), 0, y, x, Align.right, false);
                y -= settings.getFontHeight(FontSize.MEDIUM);
                y -= settings.getFontHeight(FontSize.MEDIUM);
            }

            String curRankText = null;
            // The application object must implement GameServices, or this cast throws.
            GameServices services = (GameServices) Gdx.app;

            rankAnimTime = Math.min(rankAnimTime + deltaTime, 10f);
            GameConfig.ScoreKey nextHighScoreType = rankType.next(true);
            // The fade runs only in the first and last second of the 10 s cycle, and only if the
            // next score type differs and has a local score, an online score or a rank. Example:
            // at t=9.5, rankScale is 10-9.5=0.5. When t is clamped at 10 the type switches and t
            // becomes 0, so the new type fades in from 0 to 1 over the next second.
            if (nextHighScoreType != rankType && ((10 - rankAnimTime) <= 1f || rankAnimTime <= 1f)) {
                if (settings.getInt(nextHighScoreType.formatKey(mode, difficulty), 0) > 0
                        || services.getPlayerScore(mode, nextHighScoreType, difficulty) > 0
                        || services.getPlayerRank(mode, nextHighScoreType, difficulty) > 0) {
                    if (rankAnimTime == 10f) {
                        rankType = nextHighScoreType;
                        rankAnimTime = 0f;
                    }
                    rankScale = rankAnimTime > 1f ? (10 - rankAnimTime) : rankAnimTime;
                }
            } else {
                rankScale = 1f;
            }

            // Locally stored best for the current type, keyed by mode and difficulty.
            int realScore = settings.getInt(rankType.formatKey(mode, difficulty), 0);
            settings.getFont(FontSize.MEDIUM).getColor().a = rankScale;
            if (realScore > 0 || services.getPlayerScore(mode, rankType, difficulty) > 0) {
                String text = textBundle.get(rankType.key());
                settings.getFont(FontSize.MEDIUM).draw(batch, text, 0, y, x, Align.right, false);
                y -= settings.getFontHeight(FontSize.MEDIUM);
                // HIDE_SEEK shows the larger of the local and online scores as an integer, plus
                // "/top" when a top score exists. Example: local 12, online 15, top 30 gives
                // "15/30".
                if (mode == GameConfig.GameMode.HIDE_SEEK) {
                    settings.getFont(FontSize.MEDIUM).draw(batch,
                            ((realScore <= services.getPlayerScore(mode, rankType, difficulty)) ?
                                    services.getPlayerScore(mode, rankType, difficulty) :
                                    realScore) + (services.getTopScore(mode, rankType, difficulty) > 0 ? ("/" + services.getTopScore(mode, rankType, difficulty)) : ""),
                            0, y, x, Align.right, false);
                } else {
                    // Other modes store hundredths and show the smaller of the two when the online
                    // score is nonzero. Example: local 1250, online 1180 gives 11.8.
                    settings.getFont(FontSize.MEDIUM).draw(batch,
                            ((realScore >= services.getPlayerScore(mode, rankType, difficulty) && services.getPlayerScore(mode, rankType, difficulty) != 0) ?
                                    services.getPlayerScore(mode, rankType, difficulty) :
                                    realScore) / 100f + (services.getTopScore(mode, rankType, difficulty) > 0 ? ("/" + services.getTopScore(mode, rankType, difficulty) / 100f) : ""),
                            0, y, x, Align.right, false);
                }
                y -= settings.getFontHeight(FontSize.MEDIUM);
            }

            if (services.getPlayerRank(mode, rankType, difficulty) > 0) {
                settings.getFont(FontSize.MEDIUM).draw(batch, textBundle.get("game_ui_leaderboard_rank"), 0, y, x, Align.right, false);
                y -= settings.getFontHeight(FontSize.MEDIUM);
                curRankText = (services.getPlayerRank(mode, rankType, difficulty) + "/" + services.getLeaderboardSize(mode, rankType, difficulty));
                settings.getFont(FontSize.MEDIUM).draw(batch, curRankText, 0, y, x, Align.right, false);
                y -= settings.getFontHeight(FontSize.MEDIUM);
                // A medal is drawn only for ranks 1 to 3. It is placed below the rank text and
                // centred on it: the text spans x-textWidth to x, so the sprite centre is
                // x-textWidth/2.
                if ((int) services.getPlayerRank(mode, rankType, difficulty) <= rankImages.length) {
                    float textWidth = settings.getTextWidth(FontSize.MEDIUM, curRankText);
                    Sprite rankImage = rankImages[(int) (services.getPlayerRank(mode, rankType, difficulty) - 1)];
                    rankImage.setPosition(x - (textWidth + rankImage.getWidth()) / 2f, y - rankImage.getHeight());
                    // Alpha oscillates between 0.5 and 1.
                    rankImage.draw(batch, Math.abs(MathUtils.sin(spin) / 2f) + 0.5f);
                    spin += 3f * deltaTime;
                }
            }

            // Undoes the rank fade alpha set earlier.
            settings.getFont(FontSize.MEDIUM).getColor().a = 1f;

            if (GameConfig.GameState.state == GameConfig.GameState.GAME_OVER) {
                settings.getFont(FontSize.XX_LARGE).getColor().a = 1f;

                // HIDE_SEEK always ends with the congratulations text. Other modes show it only
                // while lives are left.
                if (mode != GameConfig.GameMode.HIDE_SEEK && GameConfig.GameState.lives <= 0) {
                    settings.getFont(FontSize.XX_LARGE).draw(batch, textBundle.get("game_ui_game_over"), viewLeft, 0, viewport.getWorldWidth(), Align.center, true);
                } else {
                    settings.getFont(FontSize.XX_LARGE).draw(batch, textBundle.get("game_ui_congratulations"), viewLeft, 0, viewport.getWorldWidth(), Align.center, true);
                }

                // Truncated to an int, so 2.7 shows 2, and values from -1 up to 0 show 0.
                settings.getFont(FontSize.MEDIUM).draw(batch, String.valueOf((int) countdown),
                        viewLeft, -2f * settings.getFontHeight(FontSize.LARGE), viewport.getWorldWidth(), Align.center, true);

                countdown -= deltaTime;
            }

            batch.end();

            batch.begin();

            for (Cell cell : numberTiles) {
                // Font size comes from the cell size, clamped to the last FontSize. Example: size
                // 2 gives index 3, or the largest font if fewer exist. This relies on the enum
                // order.
                FontSize font = FontSize.values()[Math.min((int) (cell.getSize() * 1.5f), FontSize.values().length - 1)];
                // During the INITIAL phase every number is shown; otherwise only cells that are
                // not hidden.
                if (GameConfig.GameState.phase == GameConfig.Phase.INITIAL || !cell.isHidden()) {
                    if (mode == GameConfig.GameMode.HIDE_SEEK) {
                        // HIDE_SEEK fades numbers out over the first 0.5 s of FAIL or SUCCESS
                        // (phaseTime 0.2 gives alpha 0.6) and over the last 0.5 s of INITIAL.
                        // Otherwise they fade in over 0.5 s.
                        if (GameConfig.GameState.phase == GameConfig.Phase.FAIL || GameConfig.GameState.phase == GameConfig.Phase.SUCCESS) {
                            settings.getFont(font).getColor().a = Math.max(1f - GameConfig.GameState.phaseTime * 2f, 0f);
                        } else if (GameConfig.GameState.phase == GameConfig.Phase.INITIAL && (GameConfig.GameState.phase.getDuration() - GameConfig.GameState.phaseTime) < 0.5f) {
                            settings.getFont(font).getColor().a = Math.max((GameConfig.GameState.phase.getDuration() - GameConfig.GameState.phaseTime) * 2f, 0f);
                        } else {
                            settings.getFont(font).getColor().a = Math.min(GameConfig.GameState.phaseTime * 2f, 1f);
                        }
                    } else {
                        // In other modes a dimmed cell stays at 0.4 alpha instead of fading in.
                        settings.getFont(font).getColor().a = cell.isDimmed() ? 0.4f : Math.min(GameConfig.GameState.phaseTime * 2f, 1f);
                    }
                    float halfWidth = settings.getTextWidth(font, String.valueOf(cell.getNumber())) / 2;
                    // A quarter of the font height is added because draw places y at the top of
                    // the text, which roughly centres the number vertically.
                    float halfHeight = settings.getFontHeight(font) / 4;
                    // Converts pixel coordinates, with y pointing down, into this viewport's world
                    // units.
                    viewport.unproject(tmpVector.set(cell.getScreenX(), cell.getScreenY()));
                    settings.getFont(font).draw(batch, String.valueOf(cell.getNumber()), tmpVector.x - halfWidth, tmpVector.y + halfHeight);
                }
                // Reset for every cell, since these fonts are shared with the rest of the HUD.
                settings.getFont(font).getColor().a = 1f;
            }

            batch.end();
        } else if (GameConfig.GameState.state == GameConfig.GameState.ASKING_TO_EXIT) {
            // The dialog lists exit then cancel, giving button indexes 0 and 1.
            ThemeNames.
                    draw(shapeRenderer, batch, viewport.getWorldWidth(), textBundle.get("game_ui_are_you_sure_exit"),
                            textBundle.get("dialog_exit"), textBundle.get("dialog_cancel"));
        }
    }

    /**
     * View edges in world units; they stay zero until the first resize.
     */
    private float viewLeft, viewRight, viewTop, viewBottom;

    /**
     * Called when the screen was resized. Updates the viewport and the
     * edges of the view based on the current screen size.
     *
     * @param width  of the screen in pixel
     * @param height of the screen in pixel
     */
    public void resize(int width, int height) {
        viewport.update(width, height);

        // Example: a world of 540×960 gives left -270, right 270, top 480 and bottom -480.
        viewLeft = -viewport.getWorldWidth() / 2f;
        viewRight = viewport.getWorldWidth() / 2f;
        viewTop = viewport.getWorldHeight() / 2f;
        viewBottom = -viewport.getWorldHeight() / 2f;
    }

    public void setCountdown(float countdown) {
        this.countdown = countdown;
    }

    public void clearCells() {
        numberTiles.clear();
    }

    public float getCountdown() {
        return countdown;
    }

    public Viewport getViewport() {
        return viewport;
    }

    @Override
    public void dispose() {
        // Only the sprite textures created here are disposed; fonts and the text bundle come from
        // GameAssets.
        batch.dispose();
        shapeRenderer.dispose();
        for (Sprite rankImage : rankImages) {
            rankImage.getTexture().dispose();
        }
    }

    public int pickIndex(int x, int y) {
        float width = viewport.getWorldWidth();
        viewport.unproject(touchPoint.set(x, y, 0f));
        // Uses the same button count and world width as the dialog drawn in render, so hit areas
        // match what is drawn.
        return ThemeNames.getTouchedButton(2, width, touchPoint);
    }
}
