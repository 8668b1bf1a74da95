/*
 * Drives the app through AppDriver theme by theme and checks, by reading private fields, which
 * scene class each theme gets and that its shader, particle effects and placed spheres exist. It
 * also checks that a disposed game screen leaves the managed counts unchanged, and how theme names
 * turn into renderer class names, queued assets and resolved paths.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Each pair is a setting_theme value and the simple class name its scene must have; sunset is
     * held to GameWorldNoneThemeRenderer.
     */
    static final String[][] THEMES = {
            {"none", "GameWorldNoneThemeRenderer"}, {"space", "GameWorldSpaceThemeRenderer"},
            {"forest", "GameWorldForestThemeRenderer"}, {"fantastic_forest", "GameWorldFantasticForestThemeRenderer"},
            {"sky", "GameWorldSkyThemeRenderer"}, {"under_sea", "GameWorldUnderSeaThemeRenderer"},
            {"sunset", "GameWorldNoneThemeRenderer"}};

    @Test
    public void eachThemeBuildsItsSceneInTheMenuAndInBothGames() {
        for (String[] theme : THEMES) {
            AppDriver app = startWithTheme(theme[0]);
            checkScene(AppDriver.field(app.screen(), "renderer"), theme);
            // Each game mode is started from the menu, checked, run with app.run(2) and then left
            // by back plus the dialog button touched at (0, 2). The menu must come back, because
            // the next mode is started from it.
            for (GameMode mode : GameMode.values()) {
                GameTest.startGame(app, mode);
                checkScene(AppDriver.field(app.screen(), "world"), theme);
                app.run(2);
                app.back();
                MenuTest.touchDialogButton(app, 0, 2);
                assertTrue(app.screen() instanceof GameScreen3);
            }
        }
    }

    /** Starts the app on the theme's menu; a locked theme is unlocked by its video's reward, granted by the test's own call. */
    static AppDriver startWithTheme(String theme) {
        // no rating prompt between these games
        MenuTest.preferences().edit().putString("setting_theme", theme).putInt("game_play_count", 0).commit();
        AppDriver app = new AppDriver();
        if (!GameAssets.getInstance().isThemeEnabled(theme)) {
            // The theme is written through GameAssets before onRewarded is called, and a fresh
            // AppDriver then starts the app over with it.
            GameAssets.getInstance().setString("setting_theme", theme);
            app.activity.onRewarded(new RewardItem() {
            });
            app = new AppDriver();
        }
        app.waitFor(() -> GameConfig.GameState.state == GameConfig.GameState.WAITING_FOR_TAP);
        return app;
    }

    @Test
    public void aDisposedGameScreenLeavesNoMeshesTexturesOrShadersBehind() {
        // the forest scene builds models of its own; the HUD loads the rank images
        startWithTheme("forest");
        // The counts are taken once the forest menu is up. The asserts hold only if dispose frees
        // as many managed textures and shaders as the new GameScreen made, and leaves the mesh
        // status text as it was.
        int textures = Texture.getNumManagedTextures();
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        String meshes = Mesh.getManagedStatus();
        new GameScreen(GameMode.HIDE_SEEK, (Game) Gdx.app.getApplicationListener()).dispose();
        assertEquals(textures, Texture.getNumManagedTextures());
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
        assertEquals(meshes, Mesh.getManagedStatus());
    }

    static void checkScene(NumberMemoryScene scene, String[] theme) {
        assertEquals(theme[0], theme[1], scene.getClass().getSimpleName());
        // A scene must hold a shaderEffect exactly when shaders/ plus its fragmentShaderName
        // exists among the internal files; theme[0] labels each failure.
        boolean shaderFile = Gdx.files.internal("shaders/" + scene.fragmentShaderName).exists();
        assertEquals(theme[0], shaderFile, AppDriver.field(scene, "shaderEffect") != null);
        // the scene's two effects and the theme's explosion
        Array<?> effects = AppDriver.field(AppDriver.field(scene, "particleSystem"), "effects");
        assertEquals(theme[0], scene instanceof GameWorldNoneThemeRenderer ? 2 : 3, effects.size);
        Array<?> placed = AppDriver.field(scene, "placedSpheres");
        // Math.max turns a negative getSphereTotal into 0, so a scene reporting -1 must have
        // placed no spheres.
        assertEquals(theme[0], placed.size, Math.max(0, scene.getSphereTotal()));
    }

    @Test
    public void themeNamesGiveRendererClassNames() {
        // As these cases show, underscores split the name and each part is capitalised between
        // GameWorld and ThemeRenderer; lights_in_smoke gives a name although it is not in THEMES.
        assertEquals("com.dralevan.numbermemory.GameWorldNoneThemeRenderer", ThemeNames.getRendererClassName("none"));
        assertEquals("com.dralevan.numbermemory.GameWorldFantasticForestThemeRenderer", ThemeNames.getRendererClassName("fantastic_forest"));
        assertEquals("com.dralevan.numbermemory.GameWorldLightsInSmokeThemeRenderer", ThemeNames.getRendererClassName("lights_in_smoke"));
    }

    @Test
    public void aThemeWithoutItsOwnClassPlaysOnThePlainSceneWithItsOwnFiles() {
        // space_like is not in THEMES, yet the plain renderer must take its shader and sound file
        // names from it plus _bg.
        MenuTest.preferences().edit().putString("setting_theme", "space_like").commit();
        AppDriver app = new AppDriver();
        GameTest.startGame(app, GameMode.HIDE_SEEK);
        NumberMemoryScene world = AppDriver.field(app.screen(), "world");
        assertTrue(world instanceof GameWorldNoneThemeRenderer);
        assertEquals("space_like_bg.fragment.glsl", world.fragmentShaderName);
        assertEquals("space_like_bg.mp3", AppDriver.field(world, "soundName"));
    }

    @Test
    public void assetNamesOfAThemeAreQueuedAndUnknownThemesQueueNone() {
        new AppDriver();
        GameAssets assets = GameAssets.getInstance();
        AssetManager manager = AppDriver.field(assets, "assetManager");
        assets.loadAssetNames("not_a_theme");
        assertEquals(0, manager.getQueuedAssets());
        assets.loadAssetNames("space");
        // Read before finishLoading, this 6 is what loadAssetNames("space") queued, since the
        // unknown theme left the queue at 0.
        assertEquals(6, manager.getQueuedAssets());
        assertTrue(manager.isLoaded("particles/comet.pfx"));
        manager.finishLoading();
        assertTrue(manager.get("planets/1/model.g3dj") instanceof Model);
    }

    @Test
    public void parentPathsAreResolvedBeforeTheFileIsOpened() {
        new AppDriver();
        // ParentPathResolver is an inner class, so it is built from the GameAssets instance. Each
        // ".." drops the folder before it, so a/b/../c.png becomes a/c.png, and a path without
        // ".." comes back unchanged.
        GameAssets.ParentPathResolver resolver = GameAssets.getInstance().new ParentPathResolver();
        assertEquals("a/c.png", resolver.resolve("a/b/../c.png").path());
        assertEquals("c.png", resolver.resolve("b/../c.png").path());
        assertEquals("x/y/z.png", resolver.resolve("x/y/z.png").path());
    }
}
