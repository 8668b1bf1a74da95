/*
 * Draws and animates a 3D backdrop for a memory game. It layers a background quad with an optional
 * shader and offscreen buffer, a twinkling star field, decorative placed and drifting spheres, one
 * selectable sphere per Cell with links between them, a game-over star row and particle effects.
 * Subclasses supply models, positions and counts through abstract hooks, which the constructor
 * calls in a fixed order. resize must run before the first render and before dispose, because only
 * resize builds backgroundModel and backgroundInstance. Each frame, update rebuilds transforms,
 * opacities and particles, and render then draws them, reading GameState's static phase and
 * phaseTime.
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.GameMode;
import com.dralevan.numbermemory.GameConfig.GameState;
import com.dralevan.numbermemory.GameConfig.GraphicsDetail;
import com.dralevan.numbermemory.GameConfig.MusicSetting;
import com.dralevan.numbermemory.GameConfig.Phase;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BufferedParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Once dispose has run, render and update return at once, so a disposed scene can still be called
 * safely from a frame loop.
 */
public abstract class NumberMemoryScene implements Disposable {
    /**
     * Set only by dispose, and checked first by render and update.
     */
    private boolean disposed;
    private FrameBuffer frameBuffer;
    private TextureRegion frameBufferRegion;
    /**
     * Number of stars in the game-over row. Zero or less draws no row.
     */
    private int gameOverStarCount;
    /**
     * Spin of the game-over stars in radians. It grows by 2 per second only while that row is
     * drawn.
     */
    private float rotationAngle;

    private Model backgroundModel;
    private ModelInstance backgroundInstance;
    /**
     * Null when createShaderEffect finds no shader files, or when resize catches an exception.
     * render then draws the background with the default shader.
     */
    private BackgroundShader shaderEffect;

    /**
     * Seconds until the next drifting sphere may spawn. update counts it down and clamps it at 0.
     */
    private float spawnTimer;
    protected PerspectiveCamera camera;
    protected Viewport spriteBatchViewport;
    protected DirectionalLight light;
    protected ParticleSystem particleSystem;
    protected Environment environment;
    protected ModelBatch modelBatch;
    protected ModelBuilder modelBuilder;
    /**
     * One instance of selectionSphereBlueprint per Cell, added by addSphere. update places and
     * scales each one from its Cell, getSphereAt hit-tests them, and render draws them.
     */
    private HashMap<Cell, ModelInstance> spheres = new HashMap<Cell, ModelInstance>();
    /**
     * Keys of spheres in Cell's natural order. render links neighbours in this order and
     * setTouchPoint reads the depth of entry 0. Only updateSortedSpheres refills it.
     */
    private List<Cell> sortedSpheres = new ArrayList<Cell>();
    /**
     * Scratch vectors that getSphereAt, getSphereDistance, resize and update overwrite, so their
     * values do not survive across those calls.
     */
    protected Vector3 tempVector1 = new Vector3(), tempVector2 = new Vector3();
    protected GameAssets assets;
    protected GraphicsDetail graphicsDetail;
    private SpriteBatch fboSpriteBatch;
    /**
     * Fraction of the viewport size used for the offscreen buffer. Because ordinal + 1 never
     * exceeds the number of detail values, it stays at most 1/3 + 0.2, about 0.53, so the cap at 1
     * is never hit.
     */
    private float frameBufferScale;
    /**
     * Touch point in world space. Float.MAX_VALUE in x and y means no touch, and render then skips
     * the trailing link.
     */
    private Vector3 lastTouchPoint;

    /**
     * Scratch matrix shared by the constructor and placeSphereOnScreen.
     */
    private Matrix4 transformMatrix;

    /**
     * One flag per star: true makes its opacity ease toward 1, false toward 0.
     */
    private boolean[] starFlags;
    private Model starFieldModel;
    private ModelInstance starFieldInstance;
    private ModelInstance gameOverStarInstance;
    /**
     * Unit cylinder that render rescales and reorients for every link it draws, sharing one
     * instance.
     */
    private Model linkModelBlueprint;
    private ModelInstance linkInstance;
    /**
     * Pool that update picks from at random when spawning drifting spheres.
     */
    private Array<Model> spawnModels;
    private Array<Model> placedModels;
    private Array<AnimationController> animations;
    /**
     * Each userData is an Array of position, drift and rotation offset, in that order. update and
     * createSphereInstance rely on these indices.
     */
    private Array<ModelInstance> spawnedSpheres;
    /**
     * Each userData is an Array of position and rotation angles, in that order.
     */
    private Array<ModelInstance> placedSpheres;
    private Music sound;
    private GameMode mode;
    protected String vertexShaderName, fragmentShaderName;
    private String soundName;
    /**
     * One sphere mesh shared by every instance that addSphere creates. Its material carries the
     * BlendingAttribute that update changes.
     */
    private Model selectionSphereBlueprint;

    /**
     * modelScreenSpace is the fraction of screen height, measured from the top, in which stars are
     * scattered. A value of 0 or less builds no star field. The camera is set up before the stars
     * and placed spheres because both use its pick rays.
     */
    public NumberMemoryScene(GameMode mode, float modelScreenSpace, String vertexShaderName, String fragmentShaderName, String soundName){
        light=new DirectionalLight();
        light.setColor(1, 1, 1, 1);

        graphicsDetail=(assets = GameAssets.getInstance()).getGraphicDetails();
        fboSpriteBatch = new SpriteBatch();
        // With three detail values, ordinal 0 gives 1/9 + 0.2, about 0.31, and ordinal 2 gives 3/9
        // + 0.2, about 0.53.
        frameBufferScale = Math.min((graphicsDetail.ordinal() + 1f) / (GraphicsDetail.values().length * 3) + 0.2f, 1);
        // Starts in the no-touch state that render checks for.
        lastTouchPoint = new Vector3(Float.MAX_VALUE, Float.MAX_VALUE, 0f);
        transformMatrix=new Matrix4();

        this.mode=mode;
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
        this.soundName = soundName;

        // The 540 by 960 size matches the ExtendViewport below, which takes over this camera.
        this.camera=new PerspectiveCamera(67,540,960);
        camera.position.set(0, 0, 30);
        camera.lookAt(0, 0, 0);
        camera.near = 1;
        camera.far = 1000;
        camera.update();
        light.setDirection(0, -1, -3);

        // The viewport shares the camera, so viewport.update in resize also refreshes the camera
        // that the pick rays use.
        spriteBatchViewport=new ExtendViewport(540,960, camera);
        particleSystem=new ParticleSystem();
        // Each batch is cast to BufferedParticleBatch to receive the camera. A batch of any other
        // type throws ClassCastException here.
        for (ParticleBatch particleBatch : assets.getParticleBatches()) {
            ((BufferedParticleBatch) particleBatch).setCamera(camera);
            particleSystem.add(particleBatch);
        }
        // The holders are not kept. Each constructor call leaves a running copy of the effect
        // inside particleSystem.
        new ParticleEffectHolder(assets.getAsset("particles/destroy_bw.pfx"));
        new ParticleEffectHolder(assets.getAsset("particles/block_explosion.pfx"));

        environment =new Environment();
        // Low ambient light, so the directional light shapes the spheres.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight,0.2F,0.2F,0.2F, 1f));
        environment.add(light);

        modelBatch =new ModelBatch();
        modelBuilder =new ModelBuilder();

        Vector3 starPosition=new Vector3(0,0,0);
        Vector3 normal=new Vector3(0,1,0);

        if (modelScreenSpace > 0) {
            // This makes 150 stars per detail level: 150 at ordinal 0, 450 at ordinal 2. When
            // modelScreenSpace <= 0 there are no flags and no starFieldInstance, and render and
            // update skip the star field.
            starFlags = new boolean[150*(graphicsDetail.ordinal()+1)];
            modelBuilder.begin();
            // The disc normal points at the camera position (0, 0, 30), so each star faces roughly
            // back along the view axis.
            normal.set(camera.position);
            MeshPartBuilder part;
            for (int i = 0; i < starFlags.length; i++) {
                // Screen y runs down from the top, so with modelScreenSpace 0.5 stars only come
                // from the upper half of the screen.
                Ray ray=camera.getPickRay(MathUtils.random(Gdx.graphics.getWidth()), MathUtils.random(Gdx.graphics.getHeight() * modelScreenSpace));
                float pointZ=camera.far;
                // Each star sits 950 to 990 units along its ray, just inside the far plane at
                // 1000.
                ray.getEndPoint(starPosition, MathUtils.random(pointZ - 50, pointZ - 10));
                // The flag also sets the starting opacity: 0.05 for true so it fades in, 0.95 for
                // false so it fades out.
                starFlags[i] = MathUtils.randomBoolean();
                part = modelBuilder.part("star_"+i, GL20.GL_TRIANGLES, Usage.Position | Usage.Normal,
                        new Material(new BlendingAttribute(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA,(starFlags[i])?0.05f:0.95f),
                                ColorAttribute.createDiffuse(Color.WHITE),
                                ColorAttribute.createSpecular(Color.WHITE)));
                // Radius is 5 * scale, so it stays under 5 and shrinks for stars whose z lies
                // nearer the origin.
                float scale = MathUtils.random(0, Math.abs(starPosition.z)/camera.far);
                // Inner width and height 0 make a filled disc, and 5 divisions make it a pentagon.
                EllipseShapeBuilder.build(part, 5 * scale, 5 * scale, 0, 0, 5, starPosition, normal);
            }
            starFieldModel = modelBuilder.end();
            starFieldInstance = new ModelInstance(starFieldModel);
        }

        // One instance, moved and drawn once per star in the game-over row.
        gameOverStarInstance = new ModelInstance((Model) assets.getAsset("star.g3db"));

        // The cylinder is one unit tall along y, so render's y scale sets link length directly.
        linkModelBlueprint = modelBuilder.createCylinder(1, 1, 1,50, new Material(ColorAttribute.createDiffuse(GameConfig.highlightColor),
                new BlendingAttribute(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA)), Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates);
        linkInstance = new ModelInstance(linkModelBlueprint);

        spawnModels=new Array<Model>();
        placedModels=new Array<Model>();
        animations=new Array<AnimationController>();
        spawnedSpheres=new Array<ModelInstance>();
        placedSpheres=new Array<ModelInstance>();

        // The subclass fills placedModels. The loop below builds getSphereTotal() instances from
        // it.
        loadModels(placedModels);
        // Nothing is placed when loadModels adds no models. placedSpheres.size equals i on
        // every pass, since each pass adds exactly one instance.
        for (int i = 0; placedModels.size > 0 && i < getSphereTotal(); i++) {
            // getSpherePosition gives screen x and y plus a depth in z. The next line turns these
            // into a world point that far along the pick ray, reusing the same vector.
            Vector3 position = getSpherePosition(placedSpheres.size);
            camera.getPickRay(position.x, position.y).getEndPoint(position, position.z);
            // These are rotation angles in radians. With the default getStartPosition, i = 0, 1, 2
            // gives y = -1, 0, 1.
            Vector3 start = getStartPosition(i);

            transformMatrix.idt();
            transformMatrix.setToRotationRad(Vector3.Y, 0);
            transformMatrix.translate(position);
            transformMatrix.rotateRad(Vector3.Y, start.y);
            transformMatrix.rotateRad(Vector3.X, start.x);
            transformMatrix.rotateRad(Vector3.Z, start.z);
            transformMatrix.getTranslation(position);

            // The index passed equals i, the number of spheres placed so far.
            ModelInstance instance = createSphereModel(placedModels, placedSpheres.size);

            // user data holds position and rotation
            ((Array) (instance.userData = new Array<Vector3>())).add(position);
            ((Array) instance.userData).add(start);
            placedSpheres.add(instance);
        }

        // Fills the spawn pool. An empty pool means update never spawns.
        loadExtraModels(spawnModels);
        createSpheres();

        sound = createSoundEffect();

        // Sphere segments rise with detail: 10 at ordinal 0, 30 at ordinal 2.
        int divisions=10*(assets.getGraphicDetails().ordinal()+1);
        selectionSphereBlueprint = modelBuilder.createSphere(1, 1, 1, divisions,divisions,
                new Material(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)), Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates
        );
    }

    /**
     * The ray is built against the viewport's screen rectangle. The first Cell whose sphere it
     * hits in HashMap iteration order is returned, which need not be the nearest one. Radius
     * getSize()/2 matches the unit-diameter mesh that update scales by getSize(). Returns null on
     * a miss.
     */
    public Cell getSphereAt(float x, float y){
        if(shaderEffect!=null)shaderEffect.setTapCoords(x,y);
        Ray ray= camera.getPickRay(x,y,spriteBatchViewport.getScreenX(),spriteBatchViewport.getScreenY(),spriteBatchViewport.getScreenWidth(),spriteBatchViewport.getScreenHeight());
        Cell result=null;
        final Set<Cell> keySet = spheres.keySet();
        for (Cell cell : keySet) {
            spheres.get(cell).transform.getTranslation(tempVector1);
            if(Intersector.intersectRaySphere(ray,tempVector1,cell.getSize()/2, null)){
                result=cell;
                break;
            }
        }
        if(result!=null)
            System.out.println("Sphere is tapped!");
        return result;
    }

    /**
     * Builds a drifting sphere from models.get(modelIndex). It starts between getSpawnDistance and
     * that value plus 100 along a random ray, and its drift has length 10. A non-null
     * getSphereLabel adds an endlessly looping animation, which render advances.
     */
    protected ModelInstance createSphereInstance(Array<Model> models, int modelIndex) {
        ModelInstance instance=new ModelInstance(models.get(modelIndex));
        if(getSphereLabel(modelIndex)!=null){
            AnimationController effect=new AnimationController(instance);
            effect.setAnimation(getSphereLabel(modelIndex), -1);
            animations.add(effect);
        }
        Vector3 position=new Vector3();
        Vector3 drift=new Vector3();
        // MathUtils.random(-1, 1) on ints yields -1, 0 or 1 for each axis by default. A zero axis
        // never spins.
        Vector3 startPosition=getRandomOffset(modelIndex);
        placeSphereOnScreen(position, getSpawnDistance(modelIndex), getSpawnDistance(modelIndex)+100, isSphereInFront(modelIndex), drift,10, startPosition);
        ((Array) (instance.userData = new Array<Vector3>())).add(position);
        ((Array) instance.userData).add(drift);
        ((Array) instance.userData).add(startPosition);

        return instance;
    }

    /**
     * Rotation angles for placed sphere modelIndex. Only y varies, cycling -1, 0, 1.
     */
    protected Vector3 getStartPosition(int modelIndex){
        return new Vector3(0, (modelIndex%3)-1, 0);
    }

    @Override
    public void dispose(){
        disposed =true;
        if(frameBuffer!=null)
            frameBuffer.dispose();
        if(fboSpriteBatch!=null)
            fboSpriteBatch.dispose();
        backgroundModel.dispose();
        if(starFieldModel!=null){
            starFieldModel.dispose();
        }
        if(shaderEffect!=null)
            shaderEffect.dispose();
        linkModelBlueprint.dispose();
        selectionSphereBlueprint.dispose();
        modelBatch.dispose();
        if(sound!=null)
            sound.dispose();
        disposeSpheres();
    }

    protected abstract void loadModels(Array<Model> models);
    protected abstract ModelInstance createSphereModel(Array<Model> models, int modelIndex);
    protected abstract Vector3 getSpherePosition(int modelIndex);
    protected abstract void loadExtraModels(Array<Model> models);

    protected Vector3 getRandomOffset(int modelIndex) {
        return new Vector3(MathUtils.random(-1, 1), MathUtils.random(-1, 1), MathUtils.random(-1, 1));
    }
    protected String getSphereLabel(int modelIndex) {
        return null;
    }

    public void setGameOverStarCount(int gameOverStarCount) {
        this.gameOverStarCount = gameOverStarCount;
    }

    /**
     * The track loops at volume 0.2. It returns null when no name is set or sounds/<name> does not
     * exist.
     */
    protected Music createSoundEffect() {
        if(soundName !=null && Gdx.files.internal("sounds/"+ soundName).exists()){
            Music sound=Gdx.audio.newMusic(Gdx.files.internal("sounds/"+soundName));
            sound.setLooping(true);
            sound.setVolume(0.2f);
            return sound;
        }else
            return null;
    }
    /**
     * Both names must be set and both checks under shaders/ must pass. Otherwise it returns null,
     * and render draws the background without a shader.
     */
    protected BackgroundShader createShaderEffect(){
        if(vertexShaderName!=null && fragmentShaderName!=null &&Gdx.files.internal("shaders/"+vertexShaderName).exists()&&Gdx.files.internal("shaders/"+fragmentShaderName).exists())
            return new BackgroundShader(graphicsDetail, spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight(), vertexShaderName, fragmentShaderName);
        else
            return null;
    }

    protected Color getBackgroundColor(){
        return Color.BLACK;
    }

    public Viewport getViewport(){
        return spriteBatchViewport;
    }

    /**
     * Plays only when the music setting is ON. stopSound stops regardless of the setting.
     */
    public void playSound() {
        if(sound!=null&&assets.getMusicSetting()== MusicSetting.ON)
            sound.play();
    }

    /**
     * Collections.sort uses Cell's natural order, so Cell must be Comparable or this throws
     * ClassCastException. Rebuilt on every addSphere.
     */
    public void updateSortedSpheres(){
        sortedSpheres.clear();
        sortedSpheres.addAll(spheres.keySet());
        Collections.sort(sortedSpheres);
    }
    public void stopSound() {
        if(sound!=null)
            sound.stop();
    }

    /**
     * Drawing order is background, then star field, then the subclass's renderSpheres between
     * batches, then cells and links, game-over stars, particles, placed spheres and spawned
     * spheres. Later draws share the depth buffer, so the background and stars sit behind what
     * follows.
     */
    public void render(float deltaTime){
        if(disposed)return;

        // With a frameBuffer, the background pass sits between frameBuffer.begin() and
        // frameBuffer.end(...), and frameBufferRegion is then drawn at the viewport bounds. Without
        // one, the background goes straight to the screen.
        if(frameBuffer !=null){
            frameBuffer.begin();
            Gdx.gl.glViewport(spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight());
            // Only depth and color are cleared, plus the coverage bit when the buffer format uses
            // coverage sampling.
            int mask= GL20.GL_DEPTH_BUFFER_BIT;
            if(Gdx.graphics.getBufferFormat().coverageSampling)mask|=GL20.GL_COVERAGE_BUFFER_BIT_NV;
            Gdx.gl.glClear(mask | GL20.GL_COLOR_BUFFER_BIT);
        }
        // The background is drawn without the environment, so it is unlit.
        modelBatch.begin(camera);
        if(shaderEffect!=null)
            modelBatch.render(backgroundInstance, shaderEffect);
        else
            modelBatch.render(backgroundInstance);
        modelBatch.end();

        if(frameBuffer !=null){
            frameBuffer.end(spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight());

            fboSpriteBatch.begin();
            fboSpriteBatch.draw(frameBufferRegion, spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight());
            fboSpriteBatch.end();
        }

        modelBatch.begin(camera);
        if (starFieldInstance != null)
            modelBatch.render(starFieldInstance, environment);
        modelBatch.end();

        renderSpheres(deltaTime);

        modelBatch.begin(camera);


        if(!spheres.isEmpty()){
            for (ModelInstance currentSphere : spheres.values()) {
                modelBatch.render(currentSphere, environment);
            }
            // Links between cells are drawn only in HIDE_SEEK mode.
            if(mode==GameMode.HIDE_SEEK){
                // linkEnd moves to the last cell a link reaches. The trailing link to the touch
                // point starts from there.
                Cell linkEnd= sortedSpheres.get(0);
                for(int i = 0; i<sortedSpheres.size()-1; i++){
                    Cell cellA= sortedSpheres.get(i);
                    Cell cellB= sortedSpheres.get(i+1);
                    // && binds tighter than ||. In SUCCESS every neighbour pair is linked. In FAIL
                    // or PLAY a link is drawn only when B is not hidden and A is revealed or
                    // marked.
                    if(cellB!=null&&
                            (GameState.phase==Phase.SUCCESS ||
                                    (GameState.phase==Phase.FAIL ||
                                            GameState.phase==Phase.PLAY) &&
                                            !cellB.isHidden()&&
                                            (cellA.isRevealed()||cellA.isMarked())
                            )
                    ){
                        Matrix4 linkTransform=linkInstance.transform;
                        // The cylinder's y axis is turned to point from A to B. With B directly to
                        // the right, atan2(1, 0) is pi/2, and rotating by -pi/2 about Z maps +y to
                        // +x.
                        linkTransform.setToRotationRad(Vector3.Z, -MathUtils.atan2(cellB.x - cellA.x, cellB.y - cellA.y));
                        // The centre goes halfway between the cells, at A's depth.
                        linkTransform.setTranslation((cellA.x + cellB.x) / 2, (cellA.y + cellB.y) / 2, cellA.z);
                        float length = cellA.dst(cellB);
                        // Subtracting the size trims half a sphere at each end. Cells 10 apart
                        // with size 2 give a link of length 8, with thickness 0.5.
                        linkTransform.scale(cellA.getSize()/4, length - cellA.getSize(), cellA.getSize()/4);
                        for (Material linkMaterial : linkInstance.materials) {
                            BlendingAttribute blending = (BlendingAttribute) linkMaterial.get(BlendingAttribute.Type);
                            switch(GameState.phase){
                                case SUCCESS:
                                case FAIL:
                                    // Fades out over the phase: phaseTime 0.25 gives opacity 0.5,
                                    // and it reaches 0 at 0.5.
                                    blending.opacity=Math.max(1-GameState.phaseTime*2,0);
                                    break;
                                default:
                                    blending.opacity =1;break;
                            }
                        }
                        linkEnd=cellB;
                        modelBatch.render(linkInstance, environment);
                    }
                }
                // The trailing link runs at full length to the touch point, because the point has
                // no sphere to trim.
                if (!linkEnd.isHidden() && lastTouchPoint.x!=Float.MAX_VALUE&&lastTouchPoint.y!=Float.MAX_VALUE) {
                    Matrix4 linkTransform = linkInstance.transform;
                    linkTransform.setToRotationRad(Vector3.Z, -MathUtils.atan2(lastTouchPoint.x - linkEnd.x, lastTouchPoint.y - linkEnd.y));
                    linkTransform.setTranslation((linkEnd.x + lastTouchPoint.x) / 2, (linkEnd.y + lastTouchPoint.y) / 2, linkEnd.z);
                    linkTransform.scale(linkEnd.getSize() / 4, linkEnd.dst(lastTouchPoint), linkEnd.getSize() / 4);
                    for (Material linkMaterial : linkInstance.materials) {
                        BlendingAttribute blending = (BlendingAttribute) linkMaterial.get(BlendingAttribute.Type);
                        switch (GameState.phase) {
                            case SUCCESS:
                            case FAIL:
                                blending.opacity = Math.max(1 - GameState.phaseTime * 2, 0);
                                break;
                            default:
                                blending.opacity = 1;
                                break;
                        }
                    }
                    modelBatch.render(linkInstance, environment);
                }
            }
        }
        // The game-over row spreads gameOverStarCount stars evenly from z = -5 to 5, and each star sits
        // 1.5 above or below the one before. With 5 stars the step is 2.5 and the heights run 5,
        // 6.5, 8, 6.5, 5. With 4 stars they run 5, 6.5, 6.5, 5. A single star divides by zero, but
        // the loop stops after z = -5, so the infinite step is never used.
        if(GameState.state==GameState.GAME_OVER&&gameOverStarCount>0){
            float step = 10f/(gameOverStarCount-1);
            float y = 5;
            for (float z = -5, i=0; i < gameOverStarCount; z+= step, i++) {
                Matrix4 transform = gameOverStarInstance.transform;
                transform.setToRotationRad(Vector3.X, MathUtils.HALF_PI);
                transform.rotateRad(Vector3.Z, rotationAngle);
                transform.setTranslation(z, y, 5);
                modelBatch.render(gameOverStarInstance, environment);
                // height of the next star: rising in the first half, falling in the second
                int direction=i+1<gameOverStarCount/2f?1:(gameOverStarCount%2==0 && i+1==gameOverStarCount/2?0:-1);
                y+=direction*1.5f;
            }
            // The spin advances only on frames where the row is drawn.
            rotationAngle+=deltaTime*2;
        }
        // Draws the particles that update advanced, in the same batch.
        modelBatch.render(particleSystem);
        for (ModelInstance sphere:placedSpheres){
            modelBatch.render(sphere, environment);
        }
        for (ModelInstance sphere:spawnedSpheres){
            modelBatch.render(sphere, environment);
        }
        // Animations are advanced here in render, not in update.
        for (AnimationController effect : animations){
            effect.update(deltaTime);
        }
        modelBatch.end();
    }

    /**
     * Rebuilds placed and spawned sphere transforms, spawns and drops drifting spheres, and calls
     * updateSpheres. It then twinkles stars, advances the shader, restyles cell spheres by phase
     * and steps particles. Placed-sphere transforms are rebuilt from scratch each frame from
     * userData.
     */
    public void update(float deltaTime){
        if(disposed)return;
        for(int i=0;i<placedSpheres.size; i++) {
            ModelInstance sphere=placedSpheres.get(i);
            Array<Vector3> sphereData = (Array<Vector3>)sphere.userData;
            Matrix4 transform=sphere.transform;
            // setToRotationRad with angle 0 resets the matrix to identity before translating.
            transform.setToRotationRad(Vector3.Y, 0);
            transform.translate(sphereData.get(0));
            transform.rotateRad(Vector3.Y, sphereData.get(1).y);
            transform.rotateRad(Vector3.X, sphereData.get(1).x);
            transform.rotateRad(Vector3.Z, sphereData.get(1).z);
            // Each nonzero angle grows in size by deltaTime, so the spin speeds up. An angle of -1
            // becomes -3 after 2 seconds, and 0 stays 0.
            sphereData.get(1).set(
                    sphereData.get(1).x==0?0:(sphereData.get(1).x>0?sphereData.get(1).x+deltaTime:sphereData.get(1).x-deltaTime),
                            sphereData.get(1).y==0?0:(sphereData.get(1).y>0?sphereData.get(1).y+deltaTime:sphereData.get(1).y-deltaTime),
                            sphereData.get(1).z==0?0:(sphereData.get(1).z>0?sphereData.get(1).z+deltaTime:sphereData.get(1).z-deltaTime));
        }

        // Spawns at most one sphere per frame, only when the timer has run out, the pool is not
        // empty and fewer than getMaxSpheres() are drifting.
        if(spawnTimer<=0&&spawnModels.size>0&&spawnedSpheres.size<getMaxSpheres()) {
            // The index is inclusive, from 0 to size - 1.
            final int randomSphere = MathUtils.random(spawnModels.size-1);
            ModelInstance spawnedSphere=createSphereInstance(spawnModels, randomSphere);
            spawnedSpheres.add(spawnedSphere);
            // MathUtils.random(10) gives a whole 0 to 10 seconds. 0 allows another spawn on the
            // next frame.
            spawnTimer=MathUtils.random(10);
        }
        for(int i=0;i<spawnedSpheres.size; i++){
            ModelInstance spawnedSphere=spawnedSpheres.get(i);
            Array<Vector3> sphereData=(Array<Vector3>)spawnedSphere.userData;
            Matrix4 sphereTransform=spawnedSphere.transform;
            sphereTransform.setToRotationRad(Vector3.Y, 0);
            sphereTransform.translate(sphereData.get(0));
            // Without an offset, the y angle comes from MathUtils.atan2 of the drift's x and z, and the other
            // two angles are zero.
            sphereTransform.rotateRad(Vector3.Y,  sphereData.get(2)==null?MathUtils.atan2(sphereData.get(1).x, sphereData.get(1).z):sphereData.get(2).y);
            sphereTransform.rotateRad(Vector3.X, sphereData.get(2)==null?0:sphereData.get(2).x);
            sphereTransform.rotateRad(Vector3.Z,  sphereData.get(2)==null?0:sphereData.get(2).z);
            // The offset angles grow like the placed spheres' angles.
            if(sphereData.get(2)!=null) {
                sphereData.get(2).set(
                        sphereData.get(2).x == 0 ? 0 : (sphereData.get(2).x > 0 ? sphereData.get(2).x + deltaTime : sphereData.get(2).x - deltaTime),
                        sphereData.get(2).y == 0 ? 0 : (sphereData.get(2).y > 0 ? sphereData.get(2).y + deltaTime : sphereData.get(2).y - deltaTime),
                        sphereData.get(2).z == 0 ? 0 : (sphereData.get(2).z > 0 ? sphereData.get(2).z + deltaTime : sphereData.get(2).z - deltaTime));
            }
            // Only drift x and y move the sphere, at 3 times the drift per second. A drift of
            // length 10 moves up to 30 units per second, and depth stays fixed.
            sphereData.get(0).add(sphereData.get(1).x*deltaTime*3,sphereData.get(1).y*deltaTime*3,0);
        }
        // drop spawned spheres that left the camera frustum
        for(int i = 0; i< spawnedSpheres.size; i++) {
            ModelInstance sphere=spawnedSpheres.get(i);
            Frustum frustum=camera.frustum;
            sphere.transform.getTranslation(tempVector1);
            if (!frustum.pointInFrustum(tempVector1)){
                // i-- keeps the loop from skipping the element that slides into slot i.
                spawnedSpheres.removeIndex(i);
                // After a removal the wait is 1 to 11 seconds.
                spawnTimer=MathUtils.random(10)+1;
                i--;
            }
        }
        spawnTimer=Math.max(0, spawnTimer-deltaTime);
        // The subclass hook runs after the built-in motion and spawning.
        updateSpheres(deltaTime);

        if(starFieldInstance!=null) {
            // Entry i here is paired with starFlags[i]. That holds because the constructor
            // builds star_i in the same order as the flags.
            Array starParts = starFieldInstance.nodes.get(0).parts;
            for(int i = 0; i<starParts.size; i++) {
                NodePart starPart=(NodePart) starParts.get(i);
                BlendingAttribute blending=(BlendingAttribute)starPart.material.get(BlendingAttribute.Type);
                // A star flips its flag only once its opacity has reached the end it was heading
                // for (at least 0.95 while on, at most 0.05 while off), and then only when
                // MathUtils.randomBoolean(0.1f) passes. After that the opacity eases toward 1 for
                // true and 0 for false, at deltaTime * 0.5.
                if(MathUtils.randomBoolean(0.1f)&&(starFlags[i]&&blending.opacity>=0.95f||!starFlags[i]&&blending.opacity<=0.05f))
                    starFlags[i]=!starFlags[i];
                blending.opacity=MathUtils.lerp(blending.opacity, starFlags[i]?1:0,deltaTime*0.5f);
            }
        }
        if(shaderEffect!=null)
            shaderEffect.advanceTime(deltaTime/2);

        // Each cell sphere is rebuilt from the Cell's own position and size, so earlier transform
        // changes do not last.
        final Set<Cell> keySet = spheres.keySet();
        for (Cell cell : keySet) {
            Matrix4 transform=spheres.get(cell).transform;
            transform.setToTranslation(cell);
            transform.scale(cell.getSize(), cell.getSize(), cell.getSize());
            for (Material sphereMaterial : spheres.get(cell).materials) {
                // Base color: the cell's color when revealed, the accent when marked, otherwise
                // the default background color.
                if(cell.isRevealed()) {
                    sphereMaterial.set(ColorAttribute.createDiffuse(cell.getColor()));
                }else if(cell.isMarked()){
                    sphereMaterial.set(ColorAttribute.createDiffuse(GameConfig.accentColor));
                }else{
                    sphereMaterial.set(ColorAttribute.createDiffuse(GameConfig.defaultBackground));
                }
                // The blueprint's material always has a BlendingAttribute, so this cast finds one.
                BlendingAttribute blending = (BlendingAttribute) sphereMaterial.get(BlendingAttribute.Type);
                // Phases not listed keep the opacity from the previous frame.
                switch(GameState.phase){
                    case SUCCESS:
                        // In SUCCESS every cell shows its own color and fades out.
                        sphereMaterial.set(ColorAttribute.createDiffuse(cell.getColor()));
                        blending.opacity =Math.max(1-GameState.phaseTime*2,0);
                        break;
                    case FAIL:
                        blending.opacity =Math.max(1-GameState.phaseTime*2,0);
                        if(cell.isRevealed())
                            sphereMaterial.set(ColorAttribute.createDiffuse(cell.getColor()));
                        else if(cell.isMarked())
                            sphereMaterial.set(ColorAttribute.createDiffuse(GameConfig.accentColor));
                        else
                            sphereMaterial.set(ColorAttribute.createDiffuse(GameConfig.defaultBackground));
                        break;
                    case INITIAL:
                        sphereMaterial.set(ColorAttribute.createDiffuse(cell.getColor()));
                        // INITIAL fades in over its first 0.5 and out over its last 0.5. With
                        // duration 3, phaseTime 0.1 gives 0.2 and phaseTime 2.8 gives 0.4.
                        if(GameState.phase.getDuration()- GameState.phaseTime <0.5f)
                            blending.opacity =Math.max((GameState.phase.getDuration()-(GameState.phaseTime))*2,0);
                        else
                            blending.opacity =Math.min(GameState.phaseTime*2,1);
                        break;
                    case PLAY:
                        // PLAY fades in over its first 0.5 of phaseTime and then stays opaque.
                        blending.opacity =Math.min(GameState.phaseTime*2,1);
                        if(cell.isRevealed())
                            sphereMaterial.set(ColorAttribute.createDiffuse(cell.getColor()));
                        else if(cell.isMarked())
                            sphereMaterial.set(ColorAttribute.createDiffuse(GameConfig.accentColor));
                        else
                            sphereMaterial.set(ColorAttribute.createDiffuse(GameConfig.defaultBackground));
                        break;
                }
            }
        }
        // Particles are advanced here, and render only hands particleSystem to modelBatch. update
        // must therefore run before render for particles to be current.
        particleSystem.begin();
        particleSystem.updateAndDraw();
        particleSystem.end();
    }
    /**
     * A null position does nothing, a null offset leaves all three angles at zero, and a null drift
     * is skipped.
     */
    protected void placeSphereOnScreen(Vector3 position, float minDistance, float maxDistance, boolean inFront, Vector3 drift, float speed, Vector3 offset) {
        if(position!=null) {
            camera.getPickRay(MathUtils.random(Gdx.graphics.getWidth()), MathUtils.random(Gdx.graphics.getHeight()))
                    .getEndPoint(position, MathUtils.random(minDistance, maxDistance));
            // MathUtils.random on ints is inclusive, so inFront picks plane 2 or 3 (left or right
            // in libGDX's near, far, left, right, top, bottom order). Otherwise it picks any of
            // planes 2 to 5.
            Vector3 planeNormal = new Vector3(camera.frustum.planes[2+MathUtils.random(inFront?1:3)].normal);
            // This removes the part of position along the plane normal. With normal (1, 0, 0), (7,
            // 2, -40) becomes (0, 2, -40).
            Vector3 translation = planeNormal.scl(position.dot(planeNormal));
            position.sub(translation);
            transformMatrix.idt();
            transformMatrix.setToRotationRad(Vector3.Y, 0);
            transformMatrix.translate(position);
            transformMatrix.rotateRad(Vector3.Y,  offset==null?0:offset.y);
            transformMatrix.rotateRad(Vector3.X, offset==null?0:offset.x);
            transformMatrix.rotateRad(Vector3.Z, offset==null?0:offset.z);
            transformMatrix.getTranslation(position);
            if(drift!=null){
                camera.getPickRay(MathUtils.random(Gdx.graphics.getWidth()), MathUtils.random(Gdx.graphics.getHeight()))
                        .getEndPoint(drift, MathUtils.random(minDistance / 2, maxDistance / 2));
                transformMatrix.idt();
                transformMatrix.setToRotationRad(Vector3.Y, 0);
                transformMatrix.translate(drift);
                transformMatrix.rotateRad(Vector3.Y,  offset==null?0:offset.y);
                transformMatrix.rotateRad(Vector3.X, offset==null?0:offset.x);
                transformMatrix.rotateRad(Vector3.Z, offset==null?0:offset.z);
                transformMatrix.getTranslation(drift);
                // drift becomes the direction from position to the second point, scaled to length
                // speed.
                drift.sub(position);
                drift.nor();
                drift.scl(speed);
            }
        }
    }

    /**
     * Called by render between its background and cell batches, so the subclass may open its own
     * batch.
     */
    protected abstract void renderSpheres(float deltaTime);
    protected abstract boolean isSphereInFront(int index);
    /**
     * Called by update after the spawned spheres have moved.
     */
    protected abstract void updateSpheres(float deltaTime);
    /**
     * This returns the world length of radius screen pixels on the plane built from (0,0,1) and 0,
     * measured from the viewport's getScreenX(), getScreenY() corner.
     */
    public float getSphereDistance(float radius){
        Vector3 target=tempVector1.set(0, 0, 1);
        Plane plane=new Plane(target, 0);
        Camera cam=spriteBatchViewport.getCamera();
        Intersector.intersectRayPlane(cam.getPickRay(spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight()), plane, tempVector1);
        Intersector.intersectRayPlane(cam.getPickRay(spriteBatchViewport.getScreenX()+radius, spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight()), plane, tempVector2);
        return tempVector1.dst(tempVector2);
    }
    /**
     * A real touch is mapped to the depth of the first sorted cell, measured as the camera's z
     * minus that cell's z, so at least one cell must have been added. Passing Float.MAX_VALUE
     * for both clears the point.
     */
    public void setTouchPoint(float touchX, float touchY){
        // Both coordinates must equal Float.MAX_VALUE to clear. Any other pair is taken as a
        // touch.
        if(touchX==Float.MAX_VALUE&&touchY==Float.MAX_VALUE){
            lastTouchPoint.set(touchX, touchY, 0);
        }else
            camera.getPickRay(touchX, touchY, spriteBatchViewport.getScreenX(), spriteBatchViewport.getScreenY(), spriteBatchViewport.getScreenWidth(), spriteBatchViewport.getScreenHeight()).getEndPoint(lastTouchPoint, camera.position.z-sortedSpheres.get(0).z);
    }

    /**
     * A Cell already present gets a fresh instance in place of its old one. The sorted list is
     * rebuilt on every call.
     */
    public void addSphere(Cell s){
        ModelInstance instance=new ModelInstance(selectionSphereBlueprint);
        spheres.put(s, instance);
        updateSortedSpheres();
    }

    protected abstract void disposeSpheres();

    protected abstract void createSpheres();

    /**
     * For each controller with a DynamicsInfluencer, every PolarAcceleration gets theta from value
     * to value plus 60 degrees. value is in radians, so pi/2 gives 90 to 150 degrees.
     */
    protected void applyPolarAcceleration(ParticleEffect particle, float value){
        for(int i=0;i<particle.getControllers().size;i++){
            if(particle.getControllers().get(i).findInfluencer(DynamicsInfluencer.class)!=null) {
                DynamicsInfluencer influencer = particle.getControllers().get(i).findInfluencer(DynamicsInfluencer.class);
                for(int j=0;j<influencer.velocities.size;j++) {
                    DynamicsModifier modifier=influencer.velocities.get(j);
                    if (modifier instanceof DynamicsModifier.PolarAcceleration) {
                        // radians to degrees, spread of 60 degrees
                        ((DynamicsModifier.PolarAcceleration) modifier).thetaValue
                                .setHigh(value *MathUtils.radiansToDegrees, (1.0471976F+value)*MathUtils.radiansToDegrees);
                    }
                }
            }
        }
    }
    /**
     * The background quad, the shader and the offscreen buffer are rebuilt for the new size, and
     * each old one is disposed first. The corners come from camera.frustum.planePoints[4] to [7], moved 0.1 in z.
     */
    public void resize(int width, int height) {
        // Updating the viewport first refreshes the camera, so the frustum corners and screen
        // sizes below match the new size.
        spriteBatchViewport.update(width, height);
        if(backgroundModel!=null)
            backgroundModel.dispose();

        modelBuilder.begin();
        MeshPartBuilder bgPart = modelBuilder.part("bg", GL20.GL_TRIANGLES, Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates, new Material());
        MeshPartBuilder.VertexInfo bottomLeft = new MeshPartBuilder.VertexInfo();
        // planePoints 4 to 7 are the far plane corners. Adding 0.1 in z pulls the quad toward the
        // camera so the far plane does not clip it.
        bottomLeft.setPos(tempVector1.set(camera.frustum.planePoints[4]).add(0, 0, 0.1f));
        bottomLeft.setNor(0, 0, 1);
        bottomLeft.setCol(getBackgroundColor());
        // The UVs cover the 0 to 0.5 quarter of the texture range.
        bottomLeft.setUV(0.5f, 0);
        MeshPartBuilder.VertexInfo topLeft = new MeshPartBuilder.VertexInfo();
        topLeft.setPos(tempVector1.set(camera.frustum.planePoints[5]).add(0, 0, 0.1f));
        topLeft.setNor(0, 0, 1);
        topLeft.setCol(getBackgroundColor());
        topLeft.setUV(0, 0);
        MeshPartBuilder.VertexInfo topRight=new MeshPartBuilder.VertexInfo();
        topRight.setPos(tempVector1.set(camera.frustum.planePoints[6]).add(0, 0, 0.1f));
        topRight.setNor(0, 0, 1);
        topRight.setCol(getBackgroundColor());
        topRight.setUV(0, 0.5f);
        MeshPartBuilder.VertexInfo bottomRight=new MeshPartBuilder.VertexInfo();
        bottomRight.setPos(tempVector1.set(camera.frustum.planePoints[7]).add(0, 0, 0.1f));
        bottomRight.setNor(0, 0, 1);
        bottomRight.setCol(getBackgroundColor());
        bottomRight.setUV(0.5f, 0.5f);
        bgPart.rect(bottomLeft, topLeft, topRight, bottomRight);
        backgroundModel = modelBuilder.end();
        backgroundInstance=new ModelInstance(backgroundModel);

        // Exceptions are printed and not rethrown, so resize always returns. The shader and the
        // buffer are then dropped, so render draws without them.
        try{
            if(shaderEffect!=null)
                shaderEffect.dispose();
            shaderEffect=createShaderEffect();
            if(shaderEffect!=null)
                shaderEffect.init();
            if(frameBuffer!=null)
                frameBuffer.dispose();
            // With three detail values at ordinal 0, a 1080 by 1920 viewport gives a buffer of
            // about 336 by 597.
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (spriteBatchViewport.getScreenWidth()*frameBufferScale), (int) (spriteBatchViewport.getScreenHeight()*frameBufferScale), false);
            frameBufferRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
            // Flipping y accounts for OpenGL framebuffer textures starting at the bottom row.
            frameBufferRegion.flip(false, true);

        }catch(Exception e){
            e.printStackTrace();
            shaderEffect=null;
            frameBuffer=null;
        }
    }

    /**
     * Near end of the spawn depth range. The far end is this value plus 100.
     */
    protected abstract int getSpawnDistance(int modelIndex);
    /**
     * Horizontal gives getScreenWidth() / (sqrt(n) + 1), so 540 with 16 spheres gives 540 / 5 = 108. Otherwise
     * it is sqrt(getScreenWidth() * getScreenHeight() / n) / 3: 540 * 960 / 16 = 32400, whose root is 180, giving 60.
     */
    public float getSphereRadius(int sphereCount, boolean horizontal) {
        if(horizontal)
            return (float) (spriteBatchViewport.getScreenWidth()/(Math.sqrt(sphereCount)+1));
        else
            return (float) Math.sqrt(spriteBatchViewport.getScreenWidth()*spriteBatchViewport.getScreenHeight()/sphereCount)/3;
    }

    protected abstract String getLabelText();
    protected abstract int getSphereTotal();
    /**
     * Cap on simultaneously drifting spheres, checked before each spawn.
     */
    protected abstract int getMaxSpheres();

    /**
     * Leaves sortedSpheres unchanged until updateSortedSpheres runs. render reads that list only
     * while spheres is not empty.
     */
    public void clearSpheres() {
        spheres.clear();
    }

    /**
     * Adds a started copy of the effect to the scene's particle system, which update and render
     * draw.
     */
    protected class ParticleEffectHolder {
        public ParticleEffectHolder(ParticleEffect effect) {
            // Starting a copy leaves the loaded asset effect unchanged, and init must come before
            // start.
            ParticleEffect copy = effect.copy();
            copy.init();
            copy.start();
            particleSystem.add(copy);
        }
    }
}
