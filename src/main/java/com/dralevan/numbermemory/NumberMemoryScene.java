package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.GameMode;
import com.dralevan.numbermemory.GameConfig.GameState;
import com.dralevan.numbermemory.GameConfig.GraphicsDetail;
import com.dralevan.numbermemory.GameConfig.MusicSetting;
import com.dralevan.numbermemory.GameConfig.Phase;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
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

public abstract class NumberMemoryScene implements com.badlogic.gdx.utils.f {
    private boolean disposed;
    private com.badlogic.gdx.graphics.glutils.c frameBuffer;
    private com.badlogic.gdx.graphics.g2d.n frameBufferBatch;
    private int sphereCount;
    private float rotationAngle;

    private com.badlogic.gdx.graphics.s.e backgroundModel;
    private com.badlogic.gdx.graphics.s.g backgroundInstance;
    private BackgroundShader shaderEffect;

    private float spawnTimer;
    protected com.badlogic.gdx.graphics.k camera;
    protected com.badlogic.gdx.utils.t0.b_2 spriteBatchViewport;
    protected com.badlogic.gdx.graphics.s.l.c light;
    protected ParticleSystem particleSystem;
    protected com.badlogic.gdx.graphics.s.c environment;
    protected com.badlogic.gdx.graphics.s.f modelBatch;
    protected com.badlogic.gdx.graphics.s.p.i modelBuilder;
    /**
     * Each Cell maps to its drawn instance. sortedSpheres mirrors these keys and stays stale until
     * updateSortedSpheres runs.
     */
    private HashMap<Cell, com.badlogic.gdx.graphics.s.g> spheres = new HashMap<Cell, com.badlogic.gdx.graphics.s.g>();
    private List<Cell> sortedSpheres = new ArrayList<Cell>();
    /**
     * These are scratch vectors. getSphereAt, update, resize and getSphereDistance overwrite them,
     * so they must not hold values across calls.
     */
    protected com.badlogic.gdx.math.m tempVector1 = new com.badlogic.gdx.math.m(), tempVector2 = new com.badlogic.gdx.math.m();
    protected GameAssets assets;
    protected GraphicsDetail difficulty;
    private com.badlogic.gdx.graphics.g2d.l fboSpriteBatch;
    private float frameBufferScale;
    private com.badlogic.gdx.math.m lastTouchPoint;

    private Matrix4 transformMatrix;

    private boolean[] sphereFlags;
    private com.badlogic.gdx.graphics.s.e sphereModel;
    private com.badlogic.gdx.graphics.s.g sphereInstance;
    private com.badlogic.gdx.graphics.s.g gameOverStarInstance;
    private com.badlogic.gdx.graphics.s.e starModelBlueprint;
    private com.badlogic.gdx.graphics.s.g starInstance;
    private com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e> unusedSpheres;
    private com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e> numberModels;
    private com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.p.a_2> numberEffects;
    private com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.g> spawnedSpheres;
    private com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.g> placedSpheres;
    private b.a.a.r.a_2 sound;
    private GameMode mode;
    protected String vertexShaderName, fragmentShaderName;
    private String soundName;
    private com.badlogic.gdx.graphics.s.e selectionSphereBlueprint;

    public NumberMemoryScene(GameMode mode, float modelScreenSpace, String vertexShaderName, String fragmentShaderName, String soundName){
        light=new com.badlogic.gdx.graphics.s.l.c();
        light.a(1, 1, 1, 1);

        difficulty=(assets = GameAssets.getInstance()).getGraphicDetails();
        fboSpriteBatch = new com.badlogic.gdx.graphics.g2d.l();
        // ordinal + 1 is at most values().length, so the result lies between 0.2 and 1/3 + 0.2,
        // about 0.53. With three levels, ordinal 0 gives 1/9 + 0.2, about 0.31.
        frameBufferScale = Math.min((difficulty.ordinal() + 1f) / (GraphicsDetail.values().length * 3) + 0.2f, 1);
        lastTouchPoint = new com.badlogic.gdx.math.m(Float.MAX_VALUE, Float.MAX_VALUE, 0f);
        new com.badlogic.gdx.math.l();
        transformMatrix=new Matrix4();
        new com.badlogic.gdx.math.m();

        this.mode=mode;
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
        this.soundName = soundName;

        this.camera=new com.badlogic.gdx.graphics.k(67,540,960);
        camera.a.e(0, 0, 30);
        camera.a(0, 0, 0);
        camera.h = 1;
        camera.i = 1000;
        camera.b();
        light.a(0, -1, -3);

        spriteBatchViewport=new com.badlogic.gdx.utils.t0.a_2(540,960, camera);
        particleSystem=new ParticleSystem();
        for (ParticleBatch particleBatch : assets.getParticleBatches()) {
            ((BufferedParticleBatch) particleBatch).setCamera(camera);
            particleSystem.add(particleBatch);
        }
        new ParticleEffectHolder((ParticleEffect) assets.getAsset("particles/destroy_bw.pfx"));
        new ParticleEffectHolder((ParticleEffect) assets.getAsset("particles/block_explosion.pfx"));

        environment =new com.badlogic.gdx.graphics.s.c();
        environment.a(new com.badlogic.gdx.graphics.s.k.b_2(com.badlogic.gdx.graphics.s.k.b_2.j,0.2F,0.2F,0.2F, 1f));
        environment.a(light);

        modelBatch =new com.badlogic.gdx.graphics.s.f();
        modelBuilder =new com.badlogic.gdx.graphics.s.p.i();

        com.badlogic.gdx.math.m starPosition=new com.badlogic.gdx.math.m(0,0,0);
        com.badlogic.gdx.math.m normal=new com.badlogic.gdx.math.m(0,1,0);

        if (modelScreenSpace > 0) {
            // This makes 150 stars per detail level: 150 at ordinal 0, 450 at ordinal 2. When
            // modelScreenSpace <= 0 there are no flags and no sphereInstance, and render2 and
            // update skip the star field.
            sphereFlags = new boolean[150*(difficulty.ordinal()+1)];
            modelBuilder.a();
            normal.f(camera.a);
            com.badlogic.gdx.graphics.s.p.h part;
            for (int i = 0; i < sphereFlags.length; i++) {
                com.badlogic.gdx.math.o.b_2 ray=camera.a(com.badlogic.gdx.math.f.c(b.a.a.g.b.getWidth()), com.badlogic.gdx.math.f.e(b.a.a.g.b.getHeight() * modelScreenSpace));
                float pointZ=camera.i;
                ray.a(starPosition, com.badlogic.gdx.math.f.c(pointZ - 50, pointZ - 10));
                // Each star starts at the far end from its flag's target. True starts at 0.05 and
                // heads for 1; false starts at 0.95 and heads for 0.
                sphereFlags[i] = com.badlogic.gdx.math.f.b();
                // 4: triangles, 9: position and normal, 770/771: src alpha, one minus src alpha
                part = modelBuilder.a("star_"+i, 4, 9L,
                        new com.badlogic.gdx.graphics.s.d(new com.badlogic.gdx.graphics.s.k.a_2(770,771,(sphereFlags[i])?0.05f:0.95f),
                                com.badlogic.gdx.graphics.s.k.b_2.a(com.badlogic.gdx.graphics.b_2.e),
                                com.badlogic.gdx.graphics.s.k.b_2.b(com.badlogic.gdx.graphics.b_2.e)));
                float scale = com.badlogic.gdx.math.f.c(0, Math.abs(starPosition.c_3)/camera.i);
                com.badlogic.gdx.graphics.s.p.p.c.a(part, 5 * scale, 5 * scale, 0, 0, 5, starPosition, normal);
            }
            sphereModel = modelBuilder.b();
            sphereInstance = new com.badlogic.gdx.graphics.s.g(sphereModel);
        }

        gameOverStarInstance = new com.badlogic.gdx.graphics.s.g((com.badlogic.gdx.graphics.s.e) assets.getAsset("star.g3db"));

        starModelBlueprint = modelBuilder.a(1, 1, 1,50, new com.badlogic.gdx.graphics.s.d(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.highlightColor),
                new com.badlogic.gdx.graphics.s.k.a_2(770,771)), 27L);
        starInstance = new com.badlogic.gdx.graphics.s.g(starModelBlueprint);

        unusedSpheres=new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e>();
        numberModels=new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e>();
        numberEffects=new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.p.a_2>();
        spawnedSpheres=new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.g>();
        placedSpheres=new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.g>();

        loadSphereModels(numberModels);
        // Nothing is placed when loadSphereModels adds no models. placedSpheres.b equals i on
        // every pass, since each pass adds exactly one instance.
        for (int i = 0; numberModels.b > 0 && i < getSphereTotal(); i++) {
            com.badlogic.gdx.math.m position = getSpherePosition(placedSpheres.b);
            camera.a(position.a, position.b).a(position, position.c_3);
            // getStartPosition gives y values of -1, 0, 1 in turn. The middle one never spins,
            // because update keeps zero components at zero.
            com.badlogic.gdx.math.m start = getStartPosition(i);

            transformMatrix.i();
            transformMatrix.c(com.badlogic.gdx.math.m.e, 0);
            transformMatrix.e(position);
            transformMatrix.b(com.badlogic.gdx.math.m.e, start.b);
            transformMatrix.b(com.badlogic.gdx.math.m.d, start.a);
            transformMatrix.b(com.badlogic.gdx.math.m.f, start.c_3);
            transformMatrix.b(position);

            com.badlogic.gdx.graphics.s.g instance = createSphereModel(numberModels, placedSpheres.b);

            // user data holds position and rotation
            ((com.badlogic.gdx.utils.a_2) (instance.e = new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.math.m>())).add(position);
            ((com.badlogic.gdx.utils.a_2) instance.e).add(start);
            placedSpheres.add(instance);
        }

        loadSphereEffects(unusedSpheres);
        createSpheres();

        sound = createSoundEffect();

        // This gives 10 divisions per detail level each way: 10, 20, 30. The blueprint has unit
        // size and update scales it by cell.getSize(), so getSize() is the diameter, matching the
        // getSize() / 2 hit radius in getSphereAt.
        int divisions=10*(assets.getGraphicDetails().ordinal()+1);
        selectionSphereBlueprint = modelBuilder.b(1, 1, 1, divisions,divisions,
                new com.badlogic.gdx.graphics.s.d(new com.badlogic.gdx.graphics.s.k.a_2(770, 771)), 27L
        );
    }

    /**
     * Every touch is forwarded to the shader, whether or not it hits. The method returns the first
     * cell whose centre, with radius getSize() / 2, passes the ray test. When spheres overlap,
     * HashMap order decides which one is returned.
     */
    public Cell getSphereAt(float x, float y){
        if(shaderEffect!=null)shaderEffect.onTouch(x,y);
        com.badlogic.gdx.math.o.b_2 ray= camera.a(x,y,spriteBatchViewport.d(),spriteBatchViewport.e(),spriteBatchViewport.c(),spriteBatchViewport.b());
        Cell result=null;
        final Set<Cell> keySet = spheres.keySet();
        for (Cell cell : keySet) {
            spheres.get(cell).d.b(tempVector1);
            if(com.badlogic.gdx.math.e.a(ray,tempVector1,cell.getSize()/2, null)){
                result=cell;
                break;
            }
        }
        if(result!=null)
            System.out.println("Sphere is tapped!");
        return result;
    }

    protected com.badlogic.gdx.graphics.s.g createSphereInstance(com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e> models, int modelIndex) {
        com.badlogic.gdx.graphics.s.g instance=new com.badlogic.gdx.graphics.s.g(models.get(modelIndex));
        if(getSphereLabel(modelIndex)!=null){
            com.badlogic.gdx.graphics.s.p.a_2 effect=new com.badlogic.gdx.graphics.s.p.a_2(instance);
            effect.a(getSphereLabel(modelIndex), -1);
            numberEffects.add(effect);
        }
        com.badlogic.gdx.math.m position=new com.badlogic.gdx.math.m();
        com.badlogic.gdx.math.m positionBounds=new com.badlogic.gdx.math.m();
        com.badlogic.gdx.math.m startPosition=getRandomOffset(modelIndex);
        placeSphereOnScreen(position, getSphereCountForLevel(modelIndex), getSphereCountForLevel(modelIndex)+100, isSphereSelected(modelIndex), positionBounds,10, startPosition);
        ((com.badlogic.gdx.utils.a_2) (instance.e = new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.math.m>())).add(position);
        ((com.badlogic.gdx.utils.a_2) instance.e).add(positionBounds);
        ((com.badlogic.gdx.utils.a_2) instance.e).add(startPosition);

        return instance;
    }

    protected com.badlogic.gdx.math.m getStartPosition(int modelIndex){
        return new com.badlogic.gdx.math.m(0, (modelIndex%3)-1, 0);
    }

    @Override
    public void dispose(){
        disposed =true;
        if(frameBuffer!=null)
            frameBuffer.dispose();
        if(fboSpriteBatch!=null)
            fboSpriteBatch.dispose();
        backgroundModel.dispose();
        if(sphereModel!=null){
            sphereModel.dispose();
        }
        if(shaderEffect!=null)
            shaderEffect.dispose();
        disposeSpheres();
    }

    protected abstract void loadSphereModels(com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e> models);
    protected abstract com.badlogic.gdx.graphics.s.g createSphereModel(com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e> models, int modelIndex);
    protected abstract com.badlogic.gdx.math.m getSpherePosition(int modelIndex);
    protected abstract void loadSphereEffects(com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.s.e> models);

    protected com.badlogic.gdx.math.m getRandomOffset(int modelIndex) {
        return new com.badlogic.gdx.math.m(com.badlogic.gdx.math.f.a(-1, 1), com.badlogic.gdx.math.f.a(-1, 1), com.badlogic.gdx.math.f.a(-1, 1));
    }
    protected String getSphereLabel(int modelIndex) {
        return null;
    }

    public void setSphereCount(int sphereCount) {
        this.sphereCount = sphereCount;
    }

    /**
     * This returns null when soundName is null or the check on sounds/soundName fails. playSound
     * and stopSound both handle null.
     */
    protected b.a.a.r.a_2 createSoundEffect() {
        if(soundName !=null && b.a.a.g.e.b("sounds/"+ soundName).a()){
            b.a.a.r.a_2 sound=b.a.a.g.c.b(b.a.a.g.e.b("sounds/"+soundName));
            sound.a(true);
            sound.a(0.2f);
            return sound;
        }else
            return null;
    }
    /**
     * Both names must be set and both checks under shaders/ must pass. Otherwise it returns null,
     * and render2 draws the background without a shader.
     */
    protected BackgroundShader createShaderEffect(){
        if(vertexShaderName!=null && fragmentShaderName!=null &&b.a.a.g.e.b("shaders/"+vertexShaderName).a()&&b.a.a.g.e.b("shaders/"+fragmentShaderName).a())
            return new BackgroundShader(difficulty, spriteBatchViewport.c(), spriteBatchViewport.b(), vertexShaderName, fragmentShaderName);
        else
            return null;
    }

    protected com.badlogic.gdx.graphics.b_2 getBackgroundColor(){
        return com.badlogic.gdx.graphics.b_2.i;
    }

    public com.badlogic.gdx.utils.t0.b_2 getViewport(){
        return spriteBatchViewport;
    }

    /**
     * Sound plays only while MusicSetting is ON.
     */
    public void playSound() {
        if(sound!=null&&assets.getMusicSetting()== MusicSetting.ON)
            sound.play();
    }

    /**
     * This must run whenever spheres changes. The order follows Cell's natural ordering, which
     * also sets the link order in HIDE_SEEK.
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
     * The draw order is background, star field, renderSpheres, cells and links, game-over row,
     * particles, then placed and spawned spheres. The method returns at once after dispose. resize
     * must have run first, since it creates backgroundInstance.
     */
    public void render2(float deltaTime){
        if(disposed)return;

        // With a frameBuffer, the background pass sits between frameBuffer.e() and
        // frameBuffer.a(...), and frameBufferBatch is then drawn at the viewport bounds. Without
        // one, the background goes straight to the screen.
        if(frameBuffer !=null){
            frameBuffer.e();
            b.a.a.g.g.e(spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.c(), spriteBatchViewport.b());
            int mask= 0x100; // depth buffer
            if(b.a.a.g.b.h().h)mask|=0x8000; // coverage buffer
            b.a.a.g.g.v(mask | 0x4000); // color buffer
        }
        modelBatch.a(camera);
        if(shaderEffect!=null)
            modelBatch.a(backgroundInstance, shaderEffect);
        else
            modelBatch.a(backgroundInstance);
        modelBatch.end();

        if(frameBuffer !=null){
            frameBuffer.a(spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.c(), spriteBatchViewport.b());

            fboSpriteBatch.e();
            fboSpriteBatch.a(frameBufferBatch, spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.c(), spriteBatchViewport.b());
            fboSpriteBatch.end();
        }

        modelBatch.a(camera);
        if (sphereInstance != null)
            modelBatch.a(sphereInstance, environment);
        modelBatch.end();

        renderSpheres(deltaTime);

        modelBatch.a(camera);


        if(!spheres.isEmpty()){
            for (com.badlogic.gdx.graphics.s.g currentSphere : spheres.values()) {
                modelBatch.a(currentSphere, environment);
            }
            if(mode==GameMode.HIDE_SEEK){
                // This stays the first sorted cell when no link is drawn. Otherwise it ends as the
                // last cellB that got a link, and the link to the touch point starts there.
                Cell lightTargetSphere= sortedSpheres.get(0);
                for(int i = 0; i<sortedSpheres.size()-1; i++){
                    Cell cellA= sortedSpheres.get(i);
                    Cell cellB= sortedSpheres.get(i+1);
                    // Precedence matters here. SUCCESS links every pair. Otherwise the phase must
                    // be FAIL or PLAY, cellB must not be done, and cellA must be revealed or
                    // marked.
                    if(cellB!=null&&
                            (GameState.phase==Phase.SUCCESS ||
                                    (GameState.phase==Phase.FAIL ||
                                            GameState.phase==Phase.PLAY) &&
                                            !cellB.isDone()&&
                                            (cellA.isRevealed()||cellA.isMarked())
                            )
                    ){
                        Matrix4 lightTransform=starInstance.d;
                        lightTransform.c(com.badlogic.gdx.math.m.f, -com.badlogic.gdx.math.f.a(cellB.a - cellA.a, cellB.b - cellA.b));
                        lightTransform.d((cellA.a + cellB.a) / 2, (cellA.b + cellB.b) / 2, cellA.c_3);
                        // The length is the distance between centres minus cellA's size, which is
                        // two radii when both cells share a size. Centres 10 apart with size 2
                        // give 8. The other two axes get a quarter of the size.
                        float length = cellA.d(cellB);
                        lightTransform.a(cellA.getSize()/4, length - cellA.getSize(), cellA.getSize()/4);
                        for (com.badlogic.gdx.graphics.s.d sphereMaterial : starInstance.a) {
                            com.badlogic.gdx.graphics.s.k.a_2 blending = (com.badlogic.gdx.graphics.s.k.a_2) sphereMaterial.a(com.badlogic.gdx.graphics.s.k.a_2.h);
                            switch(GameState.phase){
                                case SUCCESS:
                                case FAIL:
                                    blending.g=Math.max(1-GameState.elapsedTime*2,0);
                                    break;
                                default:
                                    blending.g =1;break;
                            }
                        }
                        lightTargetSphere=cellB;
                        modelBatch.a(starInstance, environment);
                    }
                }
                // Float.MAX_VALUE in both coordinates means no touch is active. The constructor
                // starts with it and setTouchPoint stores it unchanged.
                if (!lightTargetSphere.isDone() && lastTouchPoint.a!=Float.MAX_VALUE&&lastTouchPoint.b!=Float.MAX_VALUE) {
                    Matrix4 lightTransform = starInstance.d;
                    lightTransform.c(com.badlogic.gdx.math.m.f, -com.badlogic.gdx.math.f.a(lastTouchPoint.a - lightTargetSphere.a, lastTouchPoint.b - lightTargetSphere.b));
                    lightTransform.d((lightTargetSphere.a + lastTouchPoint.a) / 2, (lightTargetSphere.b + lastTouchPoint.b) / 2, lightTargetSphere.c_3);
                    lightTransform.a(lightTargetSphere.getSize() / 4, lightTargetSphere.d(lastTouchPoint), lightTargetSphere.getSize() / 4);
                    for (com.badlogic.gdx.graphics.s.d sphereMaterial : starInstance.a) {
                        com.badlogic.gdx.graphics.s.k.a_2 blending = (com.badlogic.gdx.graphics.s.k.a_2) sphereMaterial.a(com.badlogic.gdx.graphics.s.k.a_2.h);
                        switch (GameState.phase) {
                            case SUCCESS:
                            case FAIL:
                                blending.g = Math.max(1 - GameState.elapsedTime * 2, 0);
                                break;
                            default:
                                blending.g = 1;
                                break;
                        }
                    }
                    modelBatch.a(starInstance, environment);
                }
            }
        }
        // The game-over row spreads sphereCount stars evenly from z = -5 to 5, and each star sits
        // 1.5 above or below the one before. With 5 stars the step is 2.5 and the heights run 5,
        // 6.5, 8, 6.5, 5. With 4 stars they run 5, 6.5, 6.5, 5. A single star divides by zero, but
        // the loop stops after z = -5, so the infinite step is never used.
        if(GameState.state==GameState.GAME_OVER&&sphereCount>0){
            float step = 10f/(sphereCount-1);
            float y = 5;
            for (float z = -5, i=0; i < sphereCount; z+= step, i++) {
                Matrix4 transform = gameOverStarInstance.d;
                transform.c(com.badlogic.gdx.math.m.d, 1.5707964F);
                transform.b(com.badlogic.gdx.math.m.f, rotationAngle);
                transform.d(z, y, 5);
                modelBatch.a(gameOverStarInstance, environment);
                // height of the next star: rising in the first half, falling in the second
                int direction=i+1<sphereCount/2f?1:(sphereCount%2==0 && i+1==sphereCount/2?0:-1);
                y+=direction*1.5f;
            }
            rotationAngle+=deltaTime*2;
        }
        modelBatch.a(particleSystem);
        for (com.badlogic.gdx.graphics.s.g sphere:placedSpheres){
            modelBatch.a(sphere, environment);
        }
        for (com.badlogic.gdx.graphics.s.g sphere:spawnedSpheres){
            modelBatch.a(sphere, environment);
        }
        // Label effects advance here, inside the open batch.
        for (com.badlogic.gdx.graphics.s.p.a_2 effect : numberEffects){
            effect.a(deltaTime);
        }
        modelBatch.end();
    }

    public void update(float deltaTime){
        if(disposed)return;
        for(int i=0;i<placedSpheres.b; i++) {
            com.badlogic.gdx.graphics.s.g sphere=placedSpheres.get(i);
            com.badlogic.gdx.utils.a_2<com.badlogic.gdx.math.m> sphereLetters = (com.badlogic.gdx.utils.a_2<com.badlogic.gdx.math.m>)sphere.e;
            Matrix4 transform=sphere.d;
            transform.c(com.badlogic.gdx.math.m.e, 0);
            transform.e(sphereLetters.get(0));
            transform.b(com.badlogic.gdx.math.m.e, sphereLetters.get(1).b);
            transform.b(com.badlogic.gdx.math.m.d, sphereLetters.get(1).a);
            transform.b(com.badlogic.gdx.math.m.f, sphereLetters.get(1).c_3);
            // Each nonzero spin component moves away from zero by deltaTime per frame, so the
            // angle advances at a steady rate in the direction of its sign. For example, -1
            // becomes -1.5 after half a second.
            sphereLetters.get(1).e(
                    sphereLetters.get(1).a==0?0:(sphereLetters.get(1).a>0?sphereLetters.get(1).a+deltaTime:sphereLetters.get(1).a-deltaTime),
                            sphereLetters.get(1).b==0?0:(sphereLetters.get(1).b>0?sphereLetters.get(1).b+deltaTime:sphereLetters.get(1).b-deltaTime),
                            sphereLetters.get(1).c_3==0?0:(sphereLetters.get(1).c_3>0?sphereLetters.get(1).c_3+deltaTime:sphereLetters.get(1).c_3-deltaTime));
        }

        // At most one sphere spawns per update. It happens only when the timer has run out, the
        // pool is not empty and fewer than getMaxSpheres are alive.
        if(spawnTimer<=0&&unusedSpheres.b>0&&spawnedSpheres.b<getMaxSpheres()) {
            final int randomSphere = com.badlogic.gdx.math.f.c(unusedSpheres.b-1);
            com.badlogic.gdx.graphics.s.g spawnedSphere=createSphereInstance(unusedSpheres, randomSphere);
            spawnedSpheres.add(spawnedSphere);
            spawnTimer=com.badlogic.gdx.math.f.c(10);
        }
        for(int i=0;i<spawnedSpheres.b; i++){
            com.badlogic.gdx.graphics.s.g spawnedSphere=spawnedSpheres.get(i);
            com.badlogic.gdx.utils.a_2<com.badlogic.gdx.math.m> sphereLetters=(com.badlogic.gdx.utils.a_2<com.badlogic.gdx.math.m>)spawnedSphere.e;
            Matrix4 sphereTransform=spawnedSphere.d;
            sphereTransform.c(com.badlogic.gdx.math.m.e, 0);
            sphereTransform.e(sphereLetters.get(0));
            // Without an offset, the y angle comes from f.a of the drift's x and z, and the other
            // two angles are zero.
            sphereTransform.b(com.badlogic.gdx.math.m.e,  sphereLetters.get(2)==null?com.badlogic.gdx.math.f.a(sphereLetters.get(1).a, sphereLetters.get(1).c_3):sphereLetters.get(2).b);
            sphereTransform.b(com.badlogic.gdx.math.m.d, sphereLetters.get(2)==null?0:sphereLetters.get(2).a);
            sphereTransform.b(com.badlogic.gdx.math.m.f,  sphereLetters.get(2)==null?0:sphereLetters.get(2).c_3);
            if(sphereLetters.get(2)!=null) {
                sphereLetters.get(2).e(
                        sphereLetters.get(2).a == 0 ? 0 : (sphereLetters.get(2).a > 0 ? sphereLetters.get(2).a + deltaTime : sphereLetters.get(2).a - deltaTime),
                        sphereLetters.get(2).b == 0 ? 0 : (sphereLetters.get(2).b > 0 ? sphereLetters.get(2).b + deltaTime : sphereLetters.get(2).b - deltaTime),
                        sphereLetters.get(2).c_3 == 0 ? 0 : (sphereLetters.get(2).c_3 > 0 ? sphereLetters.get(2).c_3 + deltaTime : sphereLetters.get(2).c_3 - deltaTime));
            }
            // Drift moves x and y by three times element [1] per second. z is never changed.
            sphereLetters.get(0).a(sphereLetters.get(1).a*deltaTime*3,sphereLetters.get(1).b*deltaTime*3,0);
        }
        // drop spawned spheres that left the camera frustum
        for(int i = 0; i< spawnedSpheres.b; i++) {
            com.badlogic.gdx.graphics.s.g sphere=spawnedSpheres.get(i);
            com.badlogic.gdx.math.c frustum=camera.l;
            sphere.d.b(tempVector1);
            if (!frustum.a(tempVector1)){
                spawnedSpheres.b(i);
                // A removal sets the next delay one higher than the delay set after a spawn.
                spawnTimer=com.badlogic.gdx.math.f.c(10)+1;
                // Stepping back re-checks the sphere that moved into slot i.
                i--;
            }
        }
        // The timer floors at zero so the spawn check can fire on the next update.
        spawnTimer=Math.max(0, spawnTimer-deltaTime);
        updateStars(deltaTime);

        if(sphereInstance!=null) {
            // Entry i here is paired with sphereFlags[i]. That holds because the constructor
            // builds star_i in the same order as the flags.
            com.badlogic.gdx.utils.a_2 spotlights = sphereInstance.b.get(0).i;
            for(int i = 0; i<spotlights.b; i++) {
                com.badlogic.gdx.graphics.s.n.f spotlight=(com.badlogic.gdx.graphics.s.n.f) spotlights.get(i);
                com.badlogic.gdx.graphics.s.k.a_2 blending=(com.badlogic.gdx.graphics.s.k.a_2)spotlight.b.a(com.badlogic.gdx.graphics.s.k.a_2.h);
                // A star flips its flag only once g has reached the end it was heading for (at
                // least 0.95 while on, at most 0.05 while off), and then only when f.f(0.1f)
                // passes. After that g eases toward 1 for true and 0 for false, at deltaTime *
                // 0.5.
                if(com.badlogic.gdx.math.f.f(0.1f)&&(sphereFlags[i]&&blending.g>=0.95f||!sphereFlags[i]&&blending.g<=0.05f))
                    sphereFlags[i]=!sphereFlags[i];
                blending.g=com.badlogic.gdx.math.f.a(blending.g, sphereFlags[i]?1:0,deltaTime*0.5f);
            }
        }
        if(shaderEffect!=null)
            shaderEffect.update(deltaTime/2);

        final Set<Cell> keySet = spheres.keySet();
        for (Cell cell : keySet) {
            Matrix4 transform=spheres.get(cell).d;
            transform.c(cell);
            transform.a(cell.getSize(), cell.getSize(), cell.getSize());
            // The colour is set before the phase switch, and the switch may replace it.
            for (com.badlogic.gdx.graphics.s.d sphereMaterial : spheres.get(cell).a) {
                if(cell.isRevealed()) {
                    sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(cell.getColor()));
                }else if(cell.isMarked()){
                    sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.accentColor));
                }else{
                    sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.defaultBackground));
                }
                com.badlogic.gdx.graphics.s.k.a_2 blending = (com.badlogic.gdx.graphics.s.k.a_2) sphereMaterial.a(com.badlogic.gdx.graphics.s.k.a_2.h);
                // Every fade lasts half a second. max(1 - 2t, 0) gives 0.5 at t = 0.25 and 0 at t
                // = 0.5. INITIAL fades in over its first half second and out over the last half
                // second before getDuration(). SUCCESS shows each cell's own colour; FAIL and PLAY
                // repeat the revealed, marked or default rule.
                switch(GameState.phase){
                    case SUCCESS:
                        sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(cell.getColor()));
                        blending.g =Math.max(1-GameState.elapsedTime*2,0);
                        break;
                    case FAIL:
                        blending.g =Math.max(1-GameState.elapsedTime*2,0);
                        if(cell.isRevealed())
                            sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(cell.getColor()));
                        else if(cell.isMarked())
                            sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.accentColor));
                        else
                            sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.defaultBackground));
                        break;
                    case INITIAL:
                        sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(cell.getColor()));
                        if(GameState.phase.getDuration()- GameState.elapsedTime <0.5f)
                            blending.g =Math.max((GameState.phase.getDuration()-(GameState.elapsedTime))*2,0);
                        else
                            blending.g =Math.min(GameState.elapsedTime*2,1);
                        break;
                    case PLAY:
                        blending.g =Math.min(GameState.elapsedTime*2,1);
                        if(cell.isRevealed())
                            sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(cell.getColor()));
                        else if(cell.isMarked())
                            sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.accentColor));
                        else
                            sphereMaterial.a(com.badlogic.gdx.graphics.s.k.b_2.a(GameConfig.defaultBackground));
                        break;
                }
            }
        }
        // Particles are advanced here, and render2 only hands particleSystem to modelBatch. update
        // must therefore run before render2 for particles to be current.
        particleSystem.begin();
        particleSystem.updateAndDraw();
        particleSystem.end();
    }
    /**
     * A null position does nothing, a null offset leaves all three angles at zero, and a null edge
     * is skipped.
     */
    protected void placeSphereOnScreen(com.badlogic.gdx.math.m position, float maxWidth, float maxLength, boolean inFront, com.badlogic.gdx.math.m edge, float radius, com.badlogic.gdx.math.m offset) {
        if(position!=null) {
            camera.a(com.badlogic.gdx.math.f.c(b.a.a.g.b.getWidth()), com.badlogic.gdx.math.f.c(b.a.a.g.b.getHeight()))
                    .a(position, com.badlogic.gdx.math.f.c(maxWidth, maxLength));
            com.badlogic.gdx.math.m planeNormal = new com.badlogic.gdx.math.m(camera.l.a[2+com.badlogic.gdx.math.f.c(inFront?1:3)].a);
            com.badlogic.gdx.math.m translation = planeNormal.a(position.c(planeNormal));
            position.g(translation);
            transformMatrix.i();
            transformMatrix.c(com.badlogic.gdx.math.m.e, 0);
            transformMatrix.e(position);
            transformMatrix.b(com.badlogic.gdx.math.m.e,  offset==null?0:offset.b);
            transformMatrix.b(com.badlogic.gdx.math.m.d, offset==null?0:offset.a);
            transformMatrix.b(com.badlogic.gdx.math.m.f, offset==null?0:offset.c_3);
            transformMatrix.b(position);
            if(edge!=null){
                camera.a(com.badlogic.gdx.math.f.c(b.a.a.g.b.getWidth()), com.badlogic.gdx.math.f.c(b.a.a.g.b.getHeight()))
                        .a(edge, com.badlogic.gdx.math.f.c(maxWidth / 2, maxLength / 2));
                transformMatrix.i();
                transformMatrix.c(com.badlogic.gdx.math.m.e, 0);
                transformMatrix.e(edge);
                transformMatrix.b(com.badlogic.gdx.math.m.e,  offset==null?0:offset.b);
                transformMatrix.b(com.badlogic.gdx.math.m.d, offset==null?0:offset.a);
                transformMatrix.b(com.badlogic.gdx.math.m.f, offset==null?0:offset.c_3);
                transformMatrix.b(edge);
                edge.g(position);
                edge.d();
                edge.a(radius);
            }
        }
    }

    protected abstract void renderSpheres(float deltaTime);
    protected abstract boolean isSphereSelected(int index);
    protected abstract void updateStars(float deltaTime);
    /**
     * This returns the world length of radius screen pixels on the plane built from (0,0,1) and 0,
     * measured from the viewport's d(), e() corner.
     */
    public float getSphereDistance(float radius){
        com.badlogic.gdx.math.m target=tempVector1.e(0, 0, 1);
        com.badlogic.gdx.math.h plane=new com.badlogic.gdx.math.h(target, 0);
        com.badlogic.gdx.graphics.a_2 cam=spriteBatchViewport.a();
        com.badlogic.gdx.math.e.a(cam.a(spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.c(), spriteBatchViewport.b()), plane, tempVector1);
        com.badlogic.gdx.math.e.a(cam.a(spriteBatchViewport.d()+radius, spriteBatchViewport.e(), spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.c(), spriteBatchViewport.b()), plane, tempVector2);
        return tempVector1.d(tempVector2);
    }
    /**
     * A real touch is mapped to the depth of the first sorted cell, measured as the camera's c_3
     * minus that cell's c_3, so at least one cell must have been added. Passing Float.MAX_VALUE
     * for both clears the point.
     */
    public void setTouchPoint(float touchX, float touchY){
        if(touchX==Float.MAX_VALUE&&touchY==Float.MAX_VALUE){
            lastTouchPoint.e(touchX, touchY, 0);
        }else
            camera.a(touchX, touchY, spriteBatchViewport.d(), spriteBatchViewport.e(), spriteBatchViewport.c(), spriteBatchViewport.b()).a(lastTouchPoint, camera.a.c_3-sortedSpheres.get(0).c_3);
    }

    /**
     * Each cell gets a new instance from the shared blueprint. Adding the same Cell again replaces
     * its instance.
     */
    public void addSphere(Cell s){
        com.badlogic.gdx.graphics.s.g sphereInstance=new com.badlogic.gdx.graphics.s.g(selectionSphereBlueprint);
        spheres.put(s, sphereInstance);
        updateSortedSpheres();
    }

    protected abstract void disposeSpheres();

    protected abstract void createSpheres();

    /**
     * value is in radians. Theta's high range becomes value to value + 60 degrees, so 0 gives 0 to
     * 60 and 1 gives about 57.3 to 117.3. Only PolarAcceleration velocities in controllers that
     * have a DynamicsInfluencer change.
     */
    protected void applyPolarAcceleration(ParticleEffect particle, float value){
        for(int i=0;i<particle.getControllers().b;i++){
            if(((ParticleController) particle.getControllers().get(i)).findInfluencer(DynamicsInfluencer.class)!=null) {
                DynamicsInfluencer influencer = ((ParticleController) particle.getControllers().get(i)).findInfluencer(DynamicsInfluencer.class);
                for(int j=0;j<influencer.velocities.b;j++) {
                    DynamicsModifier modifier=(DynamicsModifier) influencer.velocities.get(j);
                    if (modifier instanceof DynamicsModifier.PolarAcceleration) {
                        // radians to degrees, spread of 60 degrees
                        ((DynamicsModifier.PolarAcceleration) modifier).thetaValue
                                .setHigh(value *57.295776F, (1.0471976F+value)*57.295776F);
                    }
                }
            }
        }
    }
    /**
     * The background quad, the shader and the offscreen buffer are rebuilt for the new size, and
     * each old one is disposed first. The corners come from camera.l.b[4] to [7], moved 0.1 in z.
     */
    public void resize(int width, int height) {
        spriteBatchViewport.a(width, height);
        if(backgroundModel!=null)
            backgroundModel.dispose();

        modelBuilder.a();
        com.badlogic.gdx.graphics.s.p.h bgPart = modelBuilder.a("bg", 4, 27L, new com.badlogic.gdx.graphics.s.d());
        com.badlogic.gdx.graphics.s.p.h.a_2 bottomLeft = new com.badlogic.gdx.graphics.s.p.h.a_2();
        bottomLeft.a(tempVector1.f(camera.l.b[4]).a(0, 0, 0.1f));
        bottomLeft.a(0, 0, 1);
        bottomLeft.a(getBackgroundColor());
        bottomLeft.a(0.5f, 0);
        com.badlogic.gdx.graphics.s.p.h.a_2 topLeft = new com.badlogic.gdx.graphics.s.p.h.a_2();
        topLeft.a(tempVector1.f(camera.l.b[5]).a(0, 0, 0.1f));
        topLeft.a(0, 0, 1);
        topLeft.a(getBackgroundColor());
        topLeft.a(0, 0);
        com.badlogic.gdx.graphics.s.p.h.a_2 topRight=new com.badlogic.gdx.graphics.s.p.h.a_2();
        topRight.a(tempVector1.f(camera.l.b[6]).a(0, 0, 0.1f));
        topRight.a(0, 0, 1);
        topRight.a(getBackgroundColor());
        topRight.a(0, 0.5f);
        com.badlogic.gdx.graphics.s.p.h.a_2 bottomRight=new com.badlogic.gdx.graphics.s.p.h.a_2();
        bottomRight.a(tempVector1.f(camera.l.b[7]).a(0, 0, 0.1f));
        bottomRight.a(0, 0, 1);
        bottomRight.a(getBackgroundColor());
        bottomRight.a(0.5f, 0.5f);
        bgPart.a(bottomLeft, topLeft, topRight, bottomRight);
        backgroundModel = modelBuilder.b();
        backgroundInstance=new com.badlogic.gdx.graphics.s.g(backgroundModel);

        // Exceptions are printed and not rethrown, so resize always returns.
        try{
            if(shaderEffect!=null)
                shaderEffect.dispose();
            shaderEffect=createShaderEffect();
            if(shaderEffect!=null)
                shaderEffect.init();
            if(frameBuffer!=null)
                frameBuffer.dispose();
            // The size is the viewport size times frameBufferScale, truncated to int. For example,
            // 540 at 0.31 gives 167.
            frameBuffer = new com.badlogic.gdx.graphics.glutils.c(com.badlogic.gdx.graphics.l.c.RGBA8888, (int) (spriteBatchViewport.c()*frameBufferScale), (int) (spriteBatchViewport.b()*frameBufferScale), false);
            frameBufferBatch = new com.badlogic.gdx.graphics.g2d.n(frameBuffer.l());
            frameBufferBatch.a(false, true);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected abstract int getSphereCountForLevel(int level);
    /**
     * Horizontal gives c() / (sqrt(n) + 1), so 540 with 16 spheres gives 540 / 5 = 108. Otherwise
     * it is sqrt(c() * b() / n) / 3: 540 * 960 / 16 = 32400, whose root is 180, giving 60.
     */
    public float getSphereRadius(int sphereCount, boolean horizontal) {
        if(horizontal)
            return (float) (spriteBatchViewport.c()/(Math.sqrt(sphereCount)+1));
        else
            return (float) Math.sqrt(spriteBatchViewport.c()*spriteBatchViewport.b()/sphereCount)/3;
    }

    protected abstract String getLabelText();
    protected abstract int getSphereTotal();
    protected abstract int getMaxSpheres();

    public void clearSpheres() {
        spheres.clear();
    }
}
