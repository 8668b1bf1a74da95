/*
 * Builds a game from a theme-specific scene, the HUD and a controller, then drives them each frame
 * through the shared GameConfig.GameState.state. Back or Escape during play opens the exit dialog,
 * which is cancelled or confirmed by key or touch. Game over ends when the HUD countdown runs out
 * or on any input. Either exit moves to GameScreen3. Each drawn frame clears the screen, updates
 * the controller unless the exit dialog is open, then updates and renders the scene and draws the
 * HUD over it.
 */
package com.dralevan.numbermemory;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;

/**
 * GameScreen handles setting up the model and view, and starting the game
 */
public class GameScreen extends ScreenAdapter {
    private GameScreen2 controller;
    private NumberMemoryScene world;
    private GameHud hud;
    private Game game;

    /**
     * Null until the first pause, so a resume without a pause leaves the state unchanged.
     */
    private GameConfig.GameState previousState;
    private GameAssets assets = GameAssets.getInstance();

    private boolean disposed;

    public GameScreen(GameConfig.GameMode mode, Game game) {
        this.game = game;
        try {
            String themeString = assets.getTheme();
            try {
                // The theme's class must have a public constructor taking a GameMode. Any failure,
                // including a wrong type, falls back to the theme-less renderer given the theme
                // name.
                world = (NumberMemoryScene) Class.forName(ThemeNames.getRendererClassName(themeString)).getConstructor(GameConfig.GameMode.class).newInstance(mode);
            } catch (Exception e) {
                world = GameWorldNoneThemeRenderer.class.getConstructor(GameConfig.GameMode.class, String.class).newInstance(mode, themeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Last fallback, used when even the two-argument constructor fails.
            world = new GameWorldNoneThemeRenderer(mode);
        }
        // A null label makes the HUD skip its name and score lines.
        hud = new GameHud(mode, world.getLabelText());
        controller = new GameScreen2(mode, world, hud);
        controller.restartGame();
    }

    @Override
    public void hide() {
        world.stopSound();
    }

    @Override
    public void dispose() {
        // Set first so that render(float) returns at once for any frame rendered after disposal.
        disposed = true;
        hud.dispose();
        world.dispose();
        controller.dispose();
    }

    @Override
    public void pause() {
        world.stopSound();
        previousState = GameConfig.GameState.state;
        // With PAUSED set, render neither handles input nor draws until resume restores the saved
        // state.
        GameConfig.GameState.state = GameConfig.GameState.PAUSED;
    }

    @Override
    public void resume() {
        world.playSound();
        if (previousState != null) {
            GameConfig.GameState.state = previousState;
        }
    }

    @Override
    public void show() {
        world.playSound();
        // Forces PLAYING whatever state the previous screen left.
        GameConfig.GameState.state = GameConfig.GameState.PLAYING;
    }

    @Override
    public void render(float deltaTime) {
        if (disposed) {
            return;
        }
        // At most one transition per frame, and the new state already decides what gets drawn
        // below in the same frame.
        if (GameConfig.GameState.state == GameConfig.GameState.PLAYING) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
                GameConfig.GameState.state = GameConfig.GameState.ASKING_TO_EXIT;
            }
        } else if (GameConfig.GameState.state == GameConfig.GameState.ASKING_TO_EXIT) {
            // Button index 1 is cancel and index 0 is exit, matching the order of the strings
            // passed to ThemeNames.draw in GameHud.render.
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || (Gdx.input.justTouched() && hud.pickIndex(Gdx.input.getX(), Gdx.input.getY()) == 1)) {
                GameConfig.GameState.state = GameConfig.GameState.PLAYING;
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER) || (Gdx.input.justTouched() && hud.pickIndex(Gdx.input.getX(), Gdx.input.getY()) == 0)) {
                // WAITING_FOR_TAP is not one of the drawn states, so nothing more of this screen
                // is drawn this frame.
                GameConfig.GameState.state = GameConfig.GameState.WAITING_FOR_TAP;
                game.setScreen(new GameScreen3(game));
            }
        } else if (GameConfig.GameState.state == GameConfig.GameState.GAME_OVER) {
            // The countdown only decreases while the HUD renders game over.
            if (hud.getCountdown() <= 0f || Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || Gdx.input.justTouched()) {
                GameConfig.GameState.state = GameConfig.GameState.WAITING_FOR_TAP;
                assets.stopSound(GameConfig.SoundEffect.GAME_OVER);
                game.setScreen(new GameScreen3(game));
            }
        }

        if (GameConfig.GameState.state == GameConfig.GameState.PLAYING || GameConfig.GameState.state == GameConfig.GameState.GAME_OVER || GameConfig.GameState.state == GameConfig.GameState.ASKING_TO_EXIT) {
            // The GL viewport is set to the HUD viewport's screen area before clearing.
            Gdx.gl.glViewport(hud.getViewport().getScreenX(), hud.getViewport().getScreenY(), hud.getViewport().getScreenWidth(), hud.getViewport().getScreenHeight());
            // color and depth buffer bits, plus the coverage buffer bit when coverage sampling is on
            int mask = GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT;
            if (Gdx.graphics.getBufferFormat().coverageSampling) {
                mask |= GL20.GL_COVERAGE_BUFFER_BIT_NV;
            }

            Gdx.gl.glClear(mask);

            // The game is frozen while the dialog is open, but the scene still animates and
            // renders behind it.
            if (GameConfig.GameState.state != GameConfig.GameState.ASKING_TO_EXIT) {
                controller.update(deltaTime);
            }

            world.update(deltaTime);
            world.render(deltaTime);
            // The HUD is drawn last so it covers the scene.
            hud.render(deltaTime);
        }
    }

    @Override
    public void resize(int width, int height) {
        world.resize(width, height);
        hud.resize(width, height);
        // Cell positions are recomputed for the new screen size after the scene and HUD are
        // resized.
        controller.updateCellPositions();
    }
}
