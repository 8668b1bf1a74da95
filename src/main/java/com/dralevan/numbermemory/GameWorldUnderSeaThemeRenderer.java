/*
 * Undersea scene with no models, labels or music. Both load methods add nothing, and
 * getSphereTotal and getMaxSpheres return 0, so its look comes from the undersea background shader
 * named in the constructor. createSpheres loads the explosion effect and disposeSpheres releases
 * it; it is the only resource this theme holds.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class GameWorldUnderSeaThemeRenderer extends NumberMemoryScene {
    public static final String[] ASSET_NAMES = {
            "particles/explosion.pfx",
    };

    private ParticleEffect explosionEffect;

    public GameWorldUnderSeaThemeRenderer(GameMode gameMode) {
        super(gameMode, 0.33f,
                "default_bg.vertex.glsl",
                "undersea_bg.fragment.glsl",
                null);
    }

    @Override
    protected int getSpawnDistance(int modelIndex) {
        // Subtracts 800, the largest offset among these themes, so a far plane of 1000 gives 200.
        return (int) (camera.far - 800.0F);
    }

    @Override
    protected void loadModels(Array<Model> models) {
    }

    @Override
    protected void loadExtraModels(Array<Model> models) {
    }

    @Override
    protected Vector3 getStartPosition(int i) {
        return new Vector3(0, 0, 0);
    }

    @Override
    protected void renderSpheres(float deltaTime) {
    }

    @Override
    protected void updateSpheres(float deltaTime) {
    }

    @Override
    protected void createSpheres() {
        explosionEffect = assets.getAsset(ASSET_NAMES[0]);
        new ParticleEffectHolder(explosionEffect);
    }

    @Override
    protected void disposeSpheres() {
        explosionEffect.dispose();
    }

    @Override
    protected int getMaxSpheres() {
        // Zero here, where the other themes allow one more per graphics detail step.
        return 0;
    }

    @Override
    protected Vector3 getSpherePosition(int i) {
        // Three entries, so i must be 0 to 2. Entry 0 is nearer than in the sky and space themes:
        // on a 1000×800 screen it is (800, 80, 100).
        Vector3[] positions = {
                new Vector3(Gdx.graphics.getWidth()/50f*40f, Gdx.graphics.getHeight()/100f*10f, 100f),
                new Vector3(Gdx.graphics.getWidth()/50f*5f, Gdx.graphics.getHeight()/100f*60f, 500f),
                new Vector3(Gdx.graphics.getWidth()/50f*45f, Gdx.graphics.getHeight()/100f*80f, 700f),
        };

        return positions[i];
    }

    @Override
    protected ModelInstance createSphereModel(Array<Model> models, int i) {
        // models must hold at least one entry, or i % models.size divides by zero.
        return new ModelInstance(models.get(i % models.size));
    }

    @Override
    protected boolean isSphereInFront(int i) {
        return true;
    }

    @Override
    protected String getSphereLabel(int i) {
        // Returns null, where the forest and sky themes label each sphere "Fly".
        return null;
    }

    @Override
    protected Vector3 getRandomOffset(int i) {
        return null;
    }

    @Override
    protected int getSphereTotal() {
        return 0;
    }

    @Override
    protected String getLabelText() {
        return null;
    }
}
