/*
 * A theme with no scene content: every sphere hook does nothing or returns zero, null or true, and
 * only the constructor carries theme data. The one-argument constructor passes a null theme, which
 * leaves the fragment shader and music names null. A theme name picks its own files; "sky" gives
 * "sky_bg.fragment.glsl" and "sky_bg.mp3".
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.GameMode;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class GameWorldNoneThemeRenderer extends NumberMemoryScene {
    /**
     * Empty because this theme reads no assets.
     */
    public static final String[] ASSET_NAMES = {
    };

    public GameWorldNoneThemeRenderer(GameMode gameMode) {
        this(gameMode, null);
    }

    public GameWorldNoneThemeRenderer(GameMode gameMode, String theme) {
        // The vertex shader is the default whatever the theme.
        super(gameMode, 0,
                "default_bg.vertex.glsl",
                theme == null ? null : theme + "_bg.fragment.glsl",
                theme == null ? null : theme + "_bg.mp3");
    }

    @Override
    protected void renderSpheres(float deltaTime) {

    }

    @Override
    protected void updateSpheres(float deltaTime) {

    }

    @Override
    protected void createSpheres() {

    }

    @Override
    protected void disposeSpheres() {

    }

    @Override
    protected int getSphereTotal() {
        return 0;
    }

    @Override
    protected int getMaxSpheres() {
        return 0;
    }

    @Override
    protected Vector3 getSpherePosition(int i) {
        return null;
    }

    @Override
    protected int getSpawnDistance(int modelIndex) {
        return 0;
    }

    @Override
    protected void loadModels(Array<Model> models) {

    }

    @Override
    protected void loadExtraModels(Array<Model> models) {

    }

    @Override
    protected ModelInstance createSphereModel(Array<Model> models, int i) {
        // Returns null, matching the zero sphere counts from getSphereTotal and getMaxSpheres.
        return null;
    }

    @Override
    protected boolean isSphereInFront(int i) {
        return true;
    }

    @Override
    protected String getLabelText() {
        return null;
    }
}
