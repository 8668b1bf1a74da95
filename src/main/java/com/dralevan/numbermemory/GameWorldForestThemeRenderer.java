/*
 * Builds the forest scene: a flipped terrain of randomly tinted earth colors and a pair of
 * blinking eyes. Both are made once in createSpheres with the shared modelBuilder, repositioned in
 * updateSpheres and drawn in renderSpheres, which passes only the terrain to the batch.
 * createSpheres must run before the first update or render, because both read terrainInstance and
 * eyeInstance. loadModels and loadExtraModels pull five props and a bird from the preloaded assets
 * by index into ASSET_NAMES. createSphereModel, getSpherePosition and the count methods then
 * decide which of them appear and where.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.dralevan.numbermemory.GameConfig.GameMode;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class GameWorldForestThemeRenderer extends NumberMemoryScene {
    /**
     * Paths are read back through assets.getAsset by index: 0 is the particle effect, 1 to 5 go to
     * loadModels and 6 to loadExtraModels, so reordering entries changes which model each method
     * loads.
     */
    public static final String[] ASSET_NAMES = {
            "particles/explosion.pfx",
            "houses/2/model.g3dj",
            "vehicles/1/model.g3dj",
            "trees/8/model_2.g3dj", "trees/7/model.g3dj", "trees/8/model_1.g3dj",
            "birds/1/model.g3dj",
    };

    /**
     * Built in createSpheres and disposed in disposeSpheres; the instance's transform is rewritten
     * on every update.
     */
    private Model terrainModel;
    private ModelInstance terrainInstance;

    private ParticleEffect explosionEffect;

    /**
     * Built from four filled ellipses in createSpheres and disposed in disposeSpheres.
     */
    private Model eyeModel;
    private ModelInstance eyeInstance;

    /**
     * Phase of the eye blink. It is advanced in updateSpheres and fed to the opacity each frame.
     */
    private float blinkPhase = 1;

    public GameWorldForestThemeRenderer(GameMode gameMode) {
        // Unlike the sky, space and undersea themes, no background shader names are passed here;
        // only the music file is set.
        super(gameMode, 0.5f, null, null, "forest_bg.mp3");
    }

    @Override
    protected void renderSpheres(float deltaTime) {
        // The terrain gets its own begin/end pass with the scene camera and environment;
        // eyeInstance is not drawn here.
        modelBatch.begin(camera);
        modelBatch.render(terrainInstance, environment);
        modelBatch.end();
    }

    @Override
    protected void updateSpheres(float deltaTime) {
        // The transform is reset and rebuilt each frame rather than adjusted, so no rotation or
        // drift builds up across frames.
        Matrix4 terrainTransform = terrainInstance.transform;
        // A rotation of zero radians makes this an identity reset.
        terrainTransform.setToRotationRad(Vector3.Y, 0);

        // A half turn about X maps y to -y and z to -z, and translate then applies in that rotated
        // frame, so (0, 20, 50) puts the upside-down terrain at (0, -20, -50) in world space.
        terrainTransform.rotateRad(Vector3.X, MathUtils.PI);
        terrainTransform.translate(0, 20, 50);

        Matrix4 eyeTransform = eyeInstance.transform;
        // Reset to identity, then moved to (-30, 10, -70) with no rotation.
        eyeTransform.setToRotationRad(Vector3.Y, 0);
        eyeTransform.translate(-30, 10, -70);
        // fade the eyes in and out so they blink
        ((BlendingAttribute)(eyeInstance.nodes.get(0).parts.get(0).material.get(BlendingAttribute.Type))).opacity = Math.abs(MathUtils.sin(blinkPhase));

        // The opacity set above uses the phase before this step, so the first frame shows |sin 1|
        // ≈ 0.84. The phase grows by 3 per second and |sin| repeats every π, so one fade out and
        // back in takes about π/3 ≈ 1.05 seconds.
        blinkPhase += deltaTime * 3.0f;
    }

    @Override
    protected void createSpheres() {
        // Taken from the preloaded assets and released in disposeSpheres.
        explosionEffect = assets.getAsset("particles/explosion.pfx");
        new ParticleEffectHolder(explosionEffect);

        TerrainGrid terrain = new TerrainGrid(32, 32, 4, 4);
        // Color.toFloatBits packs each RGBA color into one float, the form a ColorPacked attribute
        // stores.
        float[] colors = new float[] {
                Color.toFloatBits(0.60784316f, 0.4627451f, 0.3254902f, 1),
                Color.toFloatBits(0.4862745f, 0.36862746f, 0.25882354f, 1),
                Color.toFloatBits(0.4627451f, 0.36862746f, 0.28235295f, 1),
        };
        // give every vertex one of the earth colors at random
        for (int i = 3; i < terrain.vertices.length; i+= 4) {
            // Index 3 of each four-float group is the packed color slot of a Position (three
            // floats) plus ColorPacked (one float) vertex. MathUtils.random(2) returns 0, 1 or 2
            // inclusive, so each palette entry can be picked.
            terrain.vertices[i] = colors[MathUtils.random(2)];
        }
        Mesh terrainMesh = terrain.createMesh();
        modelBuilder.begin();
        // These attribute flags must match the four-float layout written into terrain.vertices
        // above, or positions and colors would be read from the wrong floats.
        modelBuilder.part("terrain", GL20.GL_TRIANGLES,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked,
                new Material()).addMesh(terrainMesh);
        // The part copies the mesh's vertices, so the mesh itself is freed at once.
        terrainMesh.dispose();
        terrainModel = modelBuilder.end();
        terrainInstance = new ModelInstance(terrainModel);

        modelBuilder.begin();
        // position is reused as the center of all four ellipses and reset with set before each
        // build. cameraPosition is a copy of the camera position, used as every ellipse's normal,
        // so the discs face along that vector as it stood at creation.
        Vector3 position = new Vector3(0, 0, 0);
        Vector3 cameraPosition = new Vector3(camera.position);
        // The BlendingAttribute here is what updateSpheres looks up to change opacity; without it
        // the cast there would have nothing to read.
        MeshPartBuilder whitePart = modelBuilder.part("blinking_eye_white", GL20.GL_TRIANGLES,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal,
                new Material(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                        ColorAttribute.createDiffuse(Color.WHITE)));
        // Zero inner width and height give a filled ellipse, 1 wide and 1.5 tall with 50
        // divisions; this first one is centered at the origin.
        EllipseShapeBuilder.build(whitePart, 1f, 1.5f,
                0, 0,
                50, position, cameraPosition);

        // The second white sits 1.1 to the right; with half-widths of 0.5, the edges are at 0.5
        // and 0.6, leaving a 0.1 gap.
        position.set(1.1f, 0, 0);
        EllipseShapeBuilder.build(whitePart, 1f, 1.5f,
                0, 0,
                50, position, cameraPosition);

        MeshPartBuilder blackPart = modelBuilder.part("blinking_eye_black", GL20.GL_TRIANGLES,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal,
                new Material(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                        ColorAttribute.createDiffuse(Color.BLACK)));
        // Each pupil is a 0.5 circle 0.4 below its white's center, spanning -0.65 to -0.15, inside
        // the white's bottom edge at -0.75.
        position.set(0, -0.4f, 0);
        EllipseShapeBuilder.build(blackPart, 0.5f, 0.5f,
                0, 0,
                50, position, cameraPosition);
        position.set(1.1f, -0.4f, 0);
        EllipseShapeBuilder.build(blackPart, 0.5f, 0.5f,
                0, 0,
                50, position, cameraPosition);

        eyeModel = modelBuilder.end();
        eyeInstance = new ModelInstance(eyeModel);
    }

    @Override
    protected void disposeSpheres() {
        // Releases each resource set up in createSpheres, so it must not run before createSpheres.
        explosionEffect.dispose();
        terrainModel.dispose();
        eyeModel.dispose();
    }

    @Override
    protected Color getBackgroundColor() {
        // A new Color is returned on every call, so a caller that changes it does not alter later
        // results.
        return new Color(0x3366FF);
    }

    @Override
    protected int getSphereTotal() {
        // Seven at the lowest graphics detail ordinal and three more per step, so ordinal 2 gives 13.
        return graphicsDetail.ordinal() * 3 + 7;
    }

    @Override
    protected int getMaxSpheres() {
        // One more per graphics detail step, so ordinal 0 gives 1.
        return graphicsDetail.ordinal() + 1;
    }

    @Override
    protected Vector3 getSpherePosition(int i) {
        // The array is rebuilt on every call from the current screen size. x is width/50 times its
        // factor and y is height/100 times its percentage, so on a 1000×800 screen entry 0 is
        // (800, 520, 70). Factors above 50 put x past the right edge. i must be 0 to 17, or the
        // lookup throws.
        Vector3[] positions = {
                new Vector3(Gdx.graphics.getWidth()/50f*40f, Gdx.graphics.getHeight()/100f*65f, 70f),
                new Vector3(Gdx.graphics.getWidth()/50f*15f, Gdx.graphics.getHeight()/100f*70f, 50f),

                new Vector3(Gdx.graphics.getWidth()/50f*10f, Gdx.graphics.getHeight()/100f*70f, 90f),
                new Vector3(Gdx.graphics.getWidth()/50f*15f, Gdx.graphics.getHeight()/100f*75f, 70f),
                new Vector3(Gdx.graphics.getWidth()/50f*50f, Gdx.graphics.getHeight()/100f*75f, 60f),

                new Vector3(Gdx.graphics.getWidth()/50f*0f, Gdx.graphics.getHeight()/100f*70f, 60f),
                new Vector3(Gdx.graphics.getWidth()/50f*45f, Gdx.graphics.getHeight()/100f*70f, 70f),

                new Vector3(Gdx.graphics.getWidth()/50f*40f, Gdx.graphics.getHeight()/100f*75f, 80f),
                new Vector3(Gdx.graphics.getWidth()/50f*25f, Gdx.graphics.getHeight()/100f*70f, 90f),
                new Vector3(Gdx.graphics.getWidth()/50f*20f, Gdx.graphics.getHeight()/100f*70f, 90f),
                new Vector3(Gdx.graphics.getWidth()/50f*10f, Gdx.graphics.getHeight()/100f*75f, 80f),
                new Vector3(Gdx.graphics.getWidth()/50f*15f, Gdx.graphics.getHeight()/100f*85f, 80f),

                new Vector3(Gdx.graphics.getWidth()/50f*40f, Gdx.graphics.getHeight()/100f*70f, 40f),
                new Vector3(Gdx.graphics.getWidth()/50f*40f, Gdx.graphics.getHeight()/100f*75f, 50f),

        new Vector3(Gdx.graphics.getWidth()/50f*30f, Gdx.graphics.getHeight()/100f*70f, 90f),
        new Vector3(Gdx.graphics.getWidth()/50f*70f, Gdx.graphics.getHeight()/100f*70f, 90f),
                new Vector3(Gdx.graphics.getWidth()/50f*35f, Gdx.graphics.getHeight()/100f*55f, 90f),
                new Vector3(Gdx.graphics.getWidth()/50f*35f, Gdx.graphics.getHeight()/100f*55f, 90f),
        };

        return positions[i];
    }

    /**
     * A camera.far of 1000 gives 400, and the int cast drops any fraction.
     */
    @Override
    protected int getSpawnDistance(int modelIndex) {
        // modelIndex is not used; the result depends only on the camera.
        return (int) (camera.far - 600.0F);
    }

    @Override
    protected void loadModels(Array<Model> models) {
        // When models starts empty, these five take indices 0 to 4, so createSphereModel's indices
        // 0 and 1 are the first two here.
        models.add(assets.getAsset(ASSET_NAMES[1]));
        models.add(assets.getAsset(ASSET_NAMES[2]));
        models.add(assets.getAsset(ASSET_NAMES[3]));
        models.add(assets.getAsset(ASSET_NAMES[4]));
        models.add(assets.getAsset(ASSET_NAMES[5]));
    }

    @Override
    protected void loadExtraModels(Array<Model> models) {
        // The bird is the only extra model for this theme.
        models.add(assets.getAsset(ASSET_NAMES[6]));
    }

    @Override
    protected ModelInstance createSphereModel(Array<Model> models, int i) {
        // Indices 0 and 1 map one-to-one; higher indices cycle over the rest. With five models, i
        // = 2, 3, 4, 5 give 4, 2, 3, 4. At least three models are needed, since two would make the
        // modulus zero.
        if (i <= 1) {
            return new ModelInstance(models.get(i));
        } else {
            return new ModelInstance(models.get(i % (models.size - 2) + 2));
        }
    }

    @Override
    protected String getSphereLabel(int i) {
        // Every sphere gets the same label whatever its index.
        return "Fly";
    }

    @Override
    protected Vector3 getStartPosition(int i) {
        return new Vector3(0, 0, 0);
    }

    @Override
    protected Vector3 getRandomOffset(int i) {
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
