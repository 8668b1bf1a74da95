/*
 * Renders meshes with a GLSL program read from the shaders folder, acting as a libGDX 3D Shader.
 * init compiles the program, looks up its uniforms and loads one texture per sampler name declared
 * in the fragment source. begin binds those textures and the per-frame settings, render sets
 * matrices, time and tap position for each renderable, and end closes the program. Callers change
 * the animation between frames through advanceTime and setTapCoords; init must run before begin or
 * dispose, and begin before render.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;

public class BackgroundShader implements Shader {
    
    protected ShaderProgram shader;
    protected int detailsUniform;
    /**
     * Running total built up by advanceTime and sent as u_time on every render call.
     */
    protected float time;
    protected float tapX, tapY;

    private Texture[] textures;
    private int width, height;
    private int resolutionUniform;
    private int tapCoordsUniform;
    private String vertexShaderName;
    private String fragmentShaderName;
    private int[] textureUniforms;
    protected GameConfig.GraphicsDetail details;
    private int projTransUniform;
    private int worldTransUniform;
    private int timeUniform;
    private Camera camera;

    
    public BackgroundShader(GameConfig.GraphicsDetail gd, int width, int height, String vs, String fs) {
        this.details = gd;
        this.width = width;
        this.height = height;
        this.vertexShaderName = vs;
        this.fragmentShaderName = fs;
    }
    
    @Override
    public boolean canRender(Renderable renderable) {
        // Accepts every renderable, so this shader draws whatever it is handed.
        return true;
    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    public void setTapCoords(float x, float y) {
        this.tapX = x;
        this.tapY = y;
    }

    public void advanceTime(float dt) {
        time += dt;
        // A negative step that would push the total below zero is clamped, so u_time never goes
        // negative.
        if (time < 0) time = 0;
    }

    @Override
	public void begin(Camera camera, RenderContext context) {
        this.camera = camera;
        shader.begin();
        // bind game textures
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                // Texture i is bound to texture unit i and its sampler uniform is set to that unit
                // number; a slot whose PNG was not found stays null and is skipped.
                textures[i].bind(i);
                shader.setUniformi(textureUniforms[i], i);
            }
        }
        // The GLSL side gets the detail level as the enum ordinal, from 0 for LOW to 3 for
        // ULTRA_HIGH, so reordering GraphicsDetail changes what the shader sees.
        shader.setUniformi(detailsUniform, details.ordinal());
        shader.setUniformf(resolutionUniform, width, height);
        // These render states hold for every renderable drawn until end: depth test passes equal
        // depths, blending is source-alpha over, and back faces are culled.
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        context.setCullFace(GL20.GL_BACK);
    }

    @Override
    public void dispose() {
        for (Texture t : textures) {
            if (t != null) t.dispose();
        }
        shader.dispose();
    }

    @Override
    public void end() {
        shader.end();
    }

    @Override
    public void init() {
        final String vs = Gdx.files.internal("shaders/" + vertexShaderName).readString();
        final String fs = Gdx.files.internal("shaders/" + fragmentShaderName).readString();

        shader = new ShaderProgram(vs, fs);
        // A failed compile or link stops init with the program log as the exception message.
        if (!shader.isCompiled()) throw new GdxRuntimeException(shader.getLog());
        
        projTransUniform = shader.getUniformLocation("u_projTrans");
        worldTransUniform = shader.getUniformLocation("u_worldTrans");
        timeUniform = shader.getUniformLocation("u_time");
        detailsUniform = shader.getUniformLocation("u_details");
        resolutionUniform = shader.getUniformLocation("u_resolution");
        tapCoordsUniform = shader.getUniformLocation("u_tapCoords");
        // find sampler uniforms in the fragment shader
        int pos = fs.indexOf("uniform sampler2D ");
        ArrayList<String> textureNames = new ArrayList<>();
        for (; pos >= 0; pos = fs.indexOf("uniform sampler2D ", pos + 1)) {
            // 18 is the length of "uniform sampler2D ", so start points at the first name;
            // "uniform sampler2D u_tex_noise, u_tex_stars;" yields "noise.png" and "stars.png".
            int start = pos + 18;
            int end = fs.indexOf(";", pos);
            String[] names = fs.substring(start, end).split(", ");
            // add possible texture names
            for (String name : names) {
                // a u_tex_ prefix is dropped; the rest is the texture file name in the shaders folder
                textureNames.add(new StringBuilder()
                        .append(name.startsWith("u_tex_") ? name.substring(6) : name)
                        .append(".png")
                        .toString());
            }
        }
        // init textures
        textures = new Texture[textureNames.size()];
        textureUniforms = new int[textureNames.size()];
        for (int i = 0; i < textures.length; i++) {
            // A name with no matching PNG leaves a null slot, and begin and dispose skip null
            // slots.
            if (Gdx.files.internal("shaders/" + textureNames.get(i)).exists()) {
                textures[i] = new Texture(Gdx.files.internal("shaders/" + textureNames.get(i)));
            }
        }
        for (int i = 0; i < textures.length; i++) {
            // Sampler locations are looked up by index as u_texture_0, u_texture_1 and so on, in
            // the order the declarations appear in the fragment source.
            textureUniforms[i] = shader.getUniformLocation("u_texture_" + i);
        }
    }

    @Override
    public void render(Renderable renderable) {
        // Reads the camera stored by begin; everything else that begin sets stays the same between
        // render calls.
        shader.setUniformMatrix(projTransUniform, camera.combined);
        shader.setUniformMatrix(worldTransUniform, renderable.worldTransform);
        shader.setUniformf(timeUniform, time);
        shader.setUniformf(tapCoordsUniform, tapX, tapY);
        renderable.meshPart.render(shader);
    }
    
}
