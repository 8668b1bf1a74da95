/*
 * Runs the start menu as a state machine held in the static GameConfig.GameState.state, and render
 * polls input and advances it once per frame. STARTING builds the theme renderer once assets are
 * loaded. WAITING_FOR_TAP handles the menu buttons and animates eight decorative cells.
 * ENABLE_THEME and ASKING_FOR_RATING run modal dialogs. LOADING hands control to a GameScreen for
 * the chosen mode. The shared GameAssets singleton holds the settings that the dialogs and menu
 * buttons read and write.
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.CellState;
import com.dralevan.numbermemory.GameConfig.GameState;
import com.dralevan.numbermemory.GameConfig.GameMode;

import java.util.HashMap;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;

public class GameScreen3 extends ScreenAdapter {
    
    private NumberMemoryScene renderer;
    private MenuView menu;
    private Game game;
    private GameAssets settings = GameAssets.getInstance();
    private GameState pausedState;
    private float elapsed;
    private boolean disposed;
    
    /**
     * If the saved theme is not enabled, it is reset to the last enabled one ("setting_theme_old")
     * before its asset names are loaded. Load failures are only printed, so construction always
     * completes.
     */
    public GameScreen3 (Game game) {
        this.game = game;
        String theme = settings.getTheme();
        String oldTheme = settings.getString("setting_theme_old", "none");
        if (!settings.isThemeEnabled(theme)) {
            settings.setString("setting_theme", oldTheme);
        }
        this.menu = new MenuView();
        try {
            settings.loadAssetNames(settings.getTheme());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Maps each decorative cell to the pendulum that moves it. It is filled on the first
     * updateTiles call and kept for the life of the screen.
     */
    HashMap<Cell,SpringPendulum> tiles = new HashMap<Cell,SpringPendulum>(); 
    
    private GameMode gameMode;
    
    private void updateTiles(float delta) {
        // first init tiles
        if (tiles.isEmpty()) {
            // Eight cells are spread evenly around a circle of radius 8, so deltaAngle is PI2/8,
            // or 45 degrees. For t = 2 the angle is PI/2, so sin = 1 and cos = 0, and the pendulum
            // is given the point (8, 0).
            float GAMEOBJECT_COUNT = 8;
            float deltaAngle = MathUtils.PI2 / GAMEOBJECT_COUNT;
            float radius = 8;
            float distance = renderer.getSphereDistance(renderer.getSphereRadius(8, false));
            for (int t = 0; t < GAMEOBJECT_COUNT; t++ ) {
                // tiles.size() equals t here because the put comes later in the loop, so the cells
                // get indices 0 to 7.
                Cell tile = new Cell(0, 0, t, t, 0, distance, tiles.size(), GameAssets.getInstance().getColorScheme().getColor());
                tile.setState(CellState.REVEALED);
                renderer.addSphere(tile);
               
                float angle = deltaAngle * t;
                tiles.put(tile,new SpringPendulum(0,0,MathUtils.sin(angle)*radius,MathUtils.cos(angle)*radius));
            }
            
        }
        
        // The loop runs over a clone of the map, so removing and re-putting each entry does not
        // disturb the iteration. Each cell takes its pendulum's new x/y and keeps its own z.
        for ( Cell tile : ((HashMap<Cell,SpringPendulum>) tiles.clone()).keySet() ) {
            SpringPendulum pendulum = tiles.get(tile);
            tiles.remove(tile);
            pendulum.update(delta);
            tile.set(pendulum.getPosition(),tile.z);
            tiles.put(tile, pendulum);
        }
        
        
        
    }
    
    @Override
    public void render (float delta) {
        // After dispose, render returns at once, so freed menu and renderer objects are not
        // touched.
        if (disposed) return;
        if (GameConfig.GameState.state == GameState.STARTING) {
            if (settings.isLoaded()) {
                try {
                    String theme = settings.getTheme();
                    try {
                        // The renderer class is looked up from the theme name and needs a public
                        // constructor taking a GameMode. If that fails, the fallback renderer gets the
                        // theme name. If that also fails, it is built without one.
                        renderer = (NumberMemoryScene) Class.forName( ThemeNames.getRendererClassName(theme) )
                            .getConstructor ( GameMode.class )
                            .newInstance(gameMode);
                    } catch (Exception e) {
                        renderer = GameWorldNoneThemeRenderer.class
                                .getConstructor ( GameMode.class, String.class )
                                .newInstance(gameMode, theme);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    renderer = new GameWorldNoneThemeRenderer(gameMode);
                }
                // A fresh renderer starts with phase, phase time and round reset.
                GameConfig.GameState.phase = GameConfig.Phase.NONE;
                GameConfig.GameState.phaseTime = 0;
                GameConfig.GameState.round = 0;
                // A negative count turns the rating prompt off for good. Otherwise the prompt
                // appears once plays exceed the count by more than 10, e.g. with a count of 5 it
                // appears at 16 plays.
                if (settings.getInt("afr_asked_count", 0) >= 0 && settings.getInt("game_play_count",0) > settings.getInt("afr_asked_count",0) + 10 ) 
                    GameConfig.GameState.state = GameState.ASKING_FOR_RATING;
                else GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                // The renderer did not exist at the last resize, so it gets the current window
                // size now.
                resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        } else if (GameConfig.GameState.state == GameState.LOADING) {
            if (settings.isLoaded()) {
                
                // gameMode was set by handleTap before the state became LOADING.
                game.setScreen(new GameScreen(gameMode, game));
            }
        } else if ( GameConfig.GameState.state == GameState.ENABLE_THEME || GameConfig.GameState.state == GameState.ASKING_FOR_RATING ) {
            String theme = null;
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
                if (GameConfig.GameState.state == GameState.ENABLE_THEME) {
                    theme = settings.getString("setting_theme_old", "none");
                    settings.setString("setting_theme", theme);
                }
                GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
            }
            if (Gdx.input.justTouched()) {
                if (GameConfig.GameState.state == GameState.ENABLE_THEME) {
                    // Answer 0 plays the rewarded video and keeps the new theme, and answer 1
                    // reverts to the last enabled theme. Any other value leaves the dialog open.
                    if (( (GameServices)Gdx.app ).isRewardedVideoLoaded()) {
                        if (menu.getTouchedDialogAnswer(Gdx.input.getX(), Gdx.input.getY()) == 0) {
                            ( (GameServices)Gdx.app ).showRewardedVideoAd();
                            GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                        } else if (menu.getTouchedDialogAnswer(Gdx.input.getX(), Gdx.input.getY()) == 1) {
                            theme = settings.getString("setting_theme_old", "none");
                            settings.setString("setting_theme", theme);
                            GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                        }
                    } else {
                        // Without a loaded rewarded video, any answer reverts the theme and closes
                        // the dialog.
                        if ( menu.getTouchedDialogAnswer(Gdx.input.getX(), Gdx.input.getY()) >= 0) {
                            theme = settings.getString("setting_theme_old", "none");
                            settings.setString("setting_theme", theme);
                            GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                        }
                    }
                }else {
                    // Answers 0 and 1 set the count to -1, which stops future prompts. Answer 2
                    // sets it to the current play count, so the prompt comes back after 11 more
                    // plays.
                    if (menu.getTouchedDialogAnswer(Gdx.input.getX(), Gdx.input.getY()) == 0) {
                        Gdx.net.openURI(GameConfig.PLAY_STORE_URL);
                        settings.setInt("afr_asked_count", -1);
                        GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                    } else if (menu.getTouchedDialogAnswer(Gdx.input.getX(), Gdx.input.getY()) == 1) {
                        settings.setInt("afr_asked_count", -1);
                        GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                    } else if (menu.getTouchedDialogAnswer(Gdx.input.getX(), Gdx.input.getY()) == 2) {
                        settings.setInt("afr_asked_count", settings.getInt("game_play_count",0));
                        GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                    }
                }
            }
        } else if (GameConfig.GameState.state == GameState.WAITING_FOR_TAP) {
            String theme = settings.getTheme();
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
                // Back or Escape first closes an open submenu. Only from the main menu does it
                // exit the app.
                if (menu.getState() != 0) {
                    menu.setState(0);
                } else {
                    Gdx.app.exit();
                }
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                handleTap(theme);
            }
            if (Gdx.input.justTouched()) {
                // The settings and help buttons toggle their submenu (1 or 2) on and off. Settings
                // buttons are only checked while submenu 1 is open.
                if (menu.onSettingsButton(Gdx.input.getX(), Gdx.input.getY())) {
                    menu.setState(menu.getState() == 1 ? 0 : 1);
                } else if (menu.onHelpButton(Gdx.input.getX(), Gdx.input.getY())) {
                    menu.setState(menu.getState() == 2 ? 0 : 2);
                } else if (menu.onLeaderboardsButton(Gdx.input.getX(), Gdx.input.getY())) {
                    ( (GameServices)Gdx.app ).showLeaderboards();
                } else if (menu.getState() == 1) {
                    GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                    if (menu.onDetailsButton(Gdx.input.getX(), Gdx.input.getY())) {
                        // Each settings button moves to the next value and stores it, as an
                        // ordinal or, for colors, as a name.
                        settings.setInt("setting_graphic_details", settings.getGraphicDetails().next(true).ordinal());
                    } else if (menu.onMusicButton(Gdx.input.getX(), Gdx.input.getY())) {
                        settings.setInt("setting_music", settings.getMusicSetting().next(true).ordinal());
                    } else if (menu.onDifficultyButton(Gdx.input.getX(), Gdx.input.getY())) {
                        settings.setInt("setting_difficulty", settings.getDifficulty().next(true).ordinal());
                    } else if (menu.onColorsButton(Gdx.input.getX(), Gdx.input.getY())) {
                        settings.setString("setting_colors", settings.getColorScheme().next(true).getName());
                        // Cells already on screen are recolored right away with the new scheme.
                        for (Cell tile : tiles.keySet() ) tile.setColors(settings.getColorScheme().getColor());
                    } else if (menu.onThemeButton(Gdx.input.getX(), Gdx.input.getY())) {
                        // themes are stored as arrays whose first entry is the theme name
                        int index = -1;
                        for (int t = 0; t < GameConfig.THEMES.size(); t++) {
                            if (GameConfig.THEMES.get(t)[0].equals(theme)) {
                                index = t;
                                break;
                            }
                        }
                        // If the current theme is not in the list, index stays -1 and the first
                        // theme is chosen. With 3 themes, index 2 wraps to 0.
                        theme = GameConfig.THEMES.get((index+1) % GameConfig.THEMES.size())[0];
                        // Only enabled themes become the fallback. A locked theme is still
                        // selected, so the next start attempt opens the ENABLE_THEME dialog.
                        if (settings.isThemeEnabled(theme))
                                settings.setString("setting_theme_old", theme);
                        settings.setString("setting_theme", theme);
                    } else  handleTap(theme);
                } else if (menu.getState() == 2) {
                    if (menu.onRateButton(Gdx.input.getX(), Gdx.input.getY())) {
                        Gdx.net.openURI(GameConfig.PLAY_STORE_URL);
                    } else if (menu.onFeedbackButton(Gdx.input.getX(), Gdx.input.getY())) {
                        Gdx.net.openURI("mailto:contact@mail.example?subject=About "+((GameServices)Gdx.app).getAppName());
                    }
                    // Any tap inside help, on a button or not, closes it.
                    menu.setState(0);
                    GameConfig.GameState.state = GameState.WAITING_FOR_TAP;
                } else if ( menu.onGameTypeButton(Gdx.input.getX(), Gdx.input.getY()) ) {
                    handleTap(theme);
                }
            }
            updateTiles(delta);
        }
        // While paused, nothing updates or draws and elapsed does not grow. The menu is drawn
        // after the renderer, so it appears over the scene.
        if ( GameConfig.GameState.state != GameState.PAUSED ) {
            settings.updateAssets(delta);
            elapsed += delta;
            
            Gdx.gl.glViewport(menu.getViewport().getScreenX(), menu.getViewport().getScreenY(),menu.getViewport().getScreenWidth(),menu.getViewport().getScreenHeight());
            // clear color and depth buffers, plus the coverage buffer when coverage sampling is on
            Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0 ) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            if (renderer != null) {
                renderer.update(delta);
                renderer.render(delta);
            }
            menu.update(delta);
        }
    }
    
    @Override
    public void dispose() {
        disposed = true;
        menu.dispose();
        if (renderer != null)
            renderer.dispose();
    }

    @Override
    public void pause() {
        // The state is saved so that resume can restore it. Resume does nothing if pause never
        // ran.
        pausedState = GameConfig.GameState.state;
        GameConfig.GameState.state = GameState.PAUSED;
    }

    @Override
    public void resume() {
        if (pausedState != null)
            GameConfig.GameState.state = pausedState;
    }

    @Override
    public void show() {
        GameConfig.GameState.state = GameConfig.GameState.STARTING;
        // The gesture adapter does nothing, and all input is polled in render instead.
        Gdx.input.setInputProcessor(new GestureDetector(new GestureDetector.GestureAdapter()));
    }
    
    private void handleTap(String theme) {
        // A locked theme opens the unlock dialog instead of starting a game.
        if (!settings.isThemeEnabled(theme)) {
            GameConfig.GameState.state = GameState.ENABLE_THEME;
        } else {
            menu.setState(0);
            // The mode comes from the current pointer position, also when called by the Space key.
            // A null result means no mode button was hit, and the menu stays.
            gameMode = menu.getTouchedGameType( Gdx.input.getX() , Gdx.input.getY() );
            if (gameMode != null) {
                settings.loadAssetNames(theme);
                renderer.clearSpheres();
                GameConfig.GameState.state = GameState.LOADING;
            }
        }
    }
    
    @Override
    public void hide() {
        renderer.stopSound();
    }

    @Override
    public void resize(int width, int height) {
            // The null checks are needed because resize can run before STARTING has built the
            // renderer.
            if (renderer != null) renderer.resize(width, height);
            if (menu != null) menu.resize(width, height);
    }
    
}
