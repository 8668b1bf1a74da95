/*
 * Sky scene whose only model is a bird added by loadExtraModels; its look comes from a custom
 * background shader. createShaderEffect wraps BackgroundShader in an anonymous subclass that finds
 * the u_sunpos uniform once in init. On each render, that subclass moves a sun height down from 1
 * to 0 and back up, flipping direction and resetting the inherited time at each end. createSpheres
 * loads the explosion effect that disposeSpheres releases, and the per-frame hooks do nothing.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class GameWorldSkyThemeRenderer extends NumberMemoryScene {
    /**
     * Index 0 is read in createSpheres and index 1 in loadExtraModels.
     */
    public static final String[] ASSET_NAMES = {
            "particles/explosion.pfx",
            "birds/1/model.g3dj",
    };

    private ParticleEffect explosionEffect;

    public GameWorldSkyThemeRenderer(GameMode gameMode) {
        super(gameMode, 0.33f,
                "default_bg.vertex.glsl",
                "sky_bg.fragment.glsl",
                "sky_bg.mp3");
    }

    @Override
    protected int getSpawnDistance(int modelIndex) {
        // The same 600 offset as the forest theme, so a far plane of 1000 gives 400.
        return (int) (camera.far - 600.0F);
    }

    @Override
    protected void loadModels(Array<Model> models) {
    }

    @Override
    protected void loadExtraModels(Array<Model> models) {
        models.add(assets.getAsset(ASSET_NAMES[1]));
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
    protected BackgroundShader createShaderEffect() {
        // Built from the scene's graphics detail, viewport screen size and the shader names passed
        // to the constructor.
        return new BackgroundShader(graphicsDetail, spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight(),
                vertexShaderName, fragmentShaderName) {
            // Looked up in init and read in render, so init must run first.
            private int sunPosUniform;

            @Override
            public void init() {
                super.init();

                sunPosUniform = shader.getUniformLocation("u_sunpos");
            }

            // Starts false, so the sun begins at height 1 and moves down.
            private boolean reversed;

            @Override
            public void render(Renderable renderable) {
                // move the sun down and back up, turning around at either end
                float sunYPos;
                // Going down with time 25 gives 1 - 25/50 = 0.5; either leg crosses its bound once
                // time passes 50.
                if (reversed) {
                    sunYPos = 0 + time / 50f;
                } else {
                    sunYPos = 1 - time / 50f;
                }
                // The frame that crosses a bound still sends its out-of-range value, such as
                // -0.02. Resetting time makes the next frame restart from that same end in the
                // other direction.
                if (!reversed && sunYPos < 0 || reversed && sunYPos > 1) {
                    reversed = !reversed;
                    time = 0;
                }
                // Only the height moves; x stays 0 and z stays -1.5.
                shader.setUniformf(sunPosUniform, 0.0f, sunYPos, -1.5f);

                super.render(renderable);
            }
        };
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
        // Ordinal 0 gives 1, and each detail step adds one.
        return graphicsDetail.ordinal() + 1;
    }

    @Override
    protected Vector3 getSpherePosition(int i) {
        // Three entries, so i must be 0 to 2. On a 1000×800 screen entry 0 is (800, 80, 300).
        Vector3[] positions = {
                new Vector3(Gdx.graphics.getWidth()/50f*40f, Gdx.graphics.getHeight()/100f*10f, 300f),
                new Vector3(Gdx.graphics.getWidth()/50f*5f, Gdx.graphics.getHeight()/100f*60f, 500f),
                new Vector3(Gdx.graphics.getWidth()/50f*45f, Gdx.graphics.getHeight()/100f*80f, 700f),
        };

        return positions[i];
    }

    @Override
    protected ModelInstance createSphereModel(Array<Model> models, int i) {
        // With only the bird in models, every index gives the bird; an empty list would make the
        // modulus zero.
        return new ModelInstance(models.get(i % models.size));
    }

    @Override
    protected boolean isSphereInFront(int i) {
        return true;
    }

    @Override
    protected String getSphereLabel(int i) {
        return "Fly";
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
