/*
 * Renders the fantastic forest theme as one house model spinning in front of the camera, drawn
 * each frame with the scene's model batch, camera and environment. The sphere hooks inherited from
 * NumberMemoryScene return null, zero or empty results here. createSpheres must run before
 * updateSpheres and renderSpheres, because both use the model instance it creates.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class GameWorldFantasticForestThemeRenderer extends NumberMemoryScene {
    /**
     * createSpheres reads index 1 as the house model. Both paths must be loaded in assets before
     * createSpheres runs.
     */
    public static final String[] ASSET_NAMES = new String[]{"particles/explosion.pfx",  "houses/3/model.g3dj"};

    private ModelInstance modelInstance;

    private ParticleEffect particleEffect;

    private Model houseModel;

    private float positionZ = 20;
    private float velocityY = 5;

    private float time;

    public GameWorldFantasticForestThemeRenderer(GameConfig.GameMode gameMode) {
        super(gameMode, 1, null, null, "fantastic_forest_bg.mp3");
    }

    @Override
    protected int getSpawnDistance(int modelIndex) {
        // Every model index gets the same distance, 500 units short of the camera's far plane; for
        // example a far plane of 1000 gives 500.
        return (int)(camera.far - 500f);
    }

    @Override
    protected void renderSpheres(float delta) {
        modelBatch.begin(camera);

        modelBatch.render(modelInstance, environment);

        modelBatch.end();
    }

    @Override
    protected void updateSpheres(float delta) {
        final Matrix4 transform = modelInstance.transform;

        // The transform is rebuilt from scratch each frame: a quarter turn about Y, a move down 40
        // and out to positionZ, then a spin about Z by time, so no rotation builds up between
        // frames.
        transform.setFromEulerAnglesRad(0, MathUtils.HALF_PI, 0);
        transform.translate(0, -40, positionZ);
        transform.rotateRad(Vector3.Z, time);

        // time grows by one sixth of the frame time, so the house turns one radian every six
        // seconds.
        time += (delta / 6f);

        if(Math.abs(-60) < 0.1) {
            positionZ += (velocityY * delta / 2);

            velocityY += (((1 - positionZ * 1) * 9.8f * delta) / 2);
        }
    }

    @Override
    protected void createSpheres() {
        particleEffect = assets.getAsset("particles/explosion.pfx");

        new ParticleEffectHolder(particleEffect);

        houseModel = assets.getAsset(ASSET_NAMES[1]);

        modelInstance = new ModelInstance(houseModel);
    }

    @Override
    protected void disposeSpheres() {
        // Only the particle effect is disposed here. The house model comes from assets.getAsset.
        particleEffect.dispose();
    }

    @Override
    protected Vector3 getSpherePosition(int i) {
        return null;
    }

    @Override
    protected void loadModels(Array<Model> models) {

    }

    @Override
    protected ModelInstance createSphereModel(Array<Model> effects, int i) {
        return null;
    }

    @Override
    protected void loadExtraModels(Array<Model> models) {

    }

    @Override
    protected boolean isSphereInFront(int index) {
        return true;
    }

    @Override
    protected String getLabelText() {
        return null;
    }

    @Override
    protected int getMaxSpheres() {
        return 0;
    }

    @Override
    protected int getSphereTotal() {
        return 0;
    }
}
