/*
 * Space scene built from three planets in loadModels and three asteroids in loadExtraModels, over
 * the space2 background shader with space music. createSpheres takes the explosion and comet
 * effects from the preloaded assets, and disposeSpheres releases both, so the two must stay
 * paired. Spheres come from createSphereModel cycling through the model list and are placed at one
 * of three screen-relative positions. Unlike the other themes, isSphereInFront answers false.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class GameWorldSpaceThemeRenderer extends NumberMemoryScene {
    /**
     * Index 0 is the comet, 1 the explosion, 2 to 4 the planets and 5 to 7 the asteroids; the load
     * methods read them by these positions.
     */
    public static final String[] ASSET_NAMES = {
            "particles/comet.pfx",
            "particles/explosion.pfx",
            "planets/1/model.g3dj",
            "planets/2/model.g3dj",
            "planets/3/model.g3dj",
            "asteroids/1/model.g3dj",
            "asteroids/2/model.g3dj",
            "asteroids/3/model.g3dj",
    };

    private ParticleEffect polarEffect;
    private ParticleEffect explosionEffect;
    private ParticleEffect cometEffect;

    public GameWorldSpaceThemeRenderer(GameMode gameMode) {
        super(gameMode, 1f, "default_bg.vertex.glsl", "space2_bg.fragment.glsl", "space_bg.mp3");
    }

    @Override
    protected void loadModels(Array<Model> models) {
        // When models starts empty, the planets take indices 0 to 2.
        models.add(assets.getAsset(ASSET_NAMES[2]));
        models.add(assets.getAsset(ASSET_NAMES[3]));
        models.add(assets.getAsset(ASSET_NAMES[4]));
    }

    @Override
    protected void loadExtraModels(Array<Model> models) {
        models.add(assets.getAsset(ASSET_NAMES[5]));
        models.add(assets.getAsset(ASSET_NAMES[6]));
        models.add(assets.getAsset(ASSET_NAMES[7]));
    }

    @Override
    protected Vector3 getRandomOffset(int i) {
        return super.getRandomOffset(i);
    }

    @Override
    protected void renderSpheres(float deltaTime) {

    }

    @Override
    protected void updateSpheres(float deltaTime) {
        if (polarEffect != null) {
            Matrix4 transform = polarEffect.getControllers().get(0).transform;
            transform.setToRotationRad(Vector3.Y, 0);
            transform.translate(10,10,-100);

            applyPolarAcceleration(polarEffect, 0);
        }

        if (cometEffect != null) {
        }
    }

    @Override
    protected void createSpheres() {
        // Both effects set here are disposed together in disposeSpheres.
        explosionEffect = assets.getAsset(ASSET_NAMES[1]);
        cometEffect = assets.getAsset(ASSET_NAMES[0]);
        new ParticleEffectHolder(explosionEffect);
    }

    @Override
    protected void disposeSpheres() {
        explosionEffect.dispose();
        cometEffect.dispose();
    }

    @Override
    protected int getSphereTotal() {
        // Zero at the lowest graphics detail ordinal and one more per step.
        return graphicsDetail.ordinal();
    }

    @Override
    protected int getMaxSpheres() {
        // Ordinal 0 gives 1, and each detail step adds one.
        return graphicsDetail.ordinal() + 1;
    }

    @Override
    protected int getSpawnDistance(int modelIndex) {
        // modelIndex is not used. The offset here is 300, against 600 in the forest and sky themes.
        return (int) (camera.far - 300.0F);
    }

    @Override
    protected Vector3 getSpherePosition(int i) {
        // Three entries, so i must be 0 to 2. On a 1000×800 screen entry 0 is (700, 80, 300), left
        // of where the sky theme puts its first.
        Vector3[] positions = {
                new Vector3(Gdx.graphics.getWidth()/50f*35f, Gdx.graphics.getHeight()/100f*10f, 300f),
                new Vector3(Gdx.graphics.getWidth()/50f*5f, Gdx.graphics.getHeight()/100f*60f, 500f),
                new Vector3(Gdx.graphics.getWidth()/50f*45f, Gdx.graphics.getHeight()/100f*80f, 700f),
        };

        return positions[i];
    }

    @Override
    protected ModelInstance createSphereModel(Array<Model> models, int i) {
        // With only the three planets, i = 4 gives 4 % 3 = 1, the second planet; if the asteroids
        // are in the list too, the cycle runs over all six.
        return new ModelInstance(models.get(i % models.size));
    }

    @Override
    protected boolean isSphereInFront(int i) {
        // The only theme in this set that answers false for every index.
        return false;
    }

    @Override
    protected String getLabelText() {
        return null;
    }
}
