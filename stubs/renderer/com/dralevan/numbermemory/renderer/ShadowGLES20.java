/*
 * Stand-in for the OpenGL ES 2.0 driver (Robolectric has none, and its natives answer 0): shaders
 * compile and link, objects get increasing ids, framebuffers are complete. Nothing is drawn.
 */
package com.dralevan.numbermemory.renderer;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20 {
    /**
     * One static counter serves every object kind and all tests, so ids never repeat, whereas GL
     * drivers number each kind separately.
     */
    private static int nextId = 1;

    @Implementation
    protected static int glCreateShader(int type) {
        return nextId++;
    }

    @Implementation
    protected static int glCreateProgram() {
        return nextId++;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
        params.put(params.position(), name == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, IntBuffer params) {
        params.put(params.position(), name == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetIntegerv(int name, IntBuffer params) {
        // Other queries write 0, even GL_VIEWPORT, which a driver fills with four values.
        params.put(params.position(), name == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : name == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static void glGenBuffers(int count, int[] ids, int offset) {
        generate(count, ids, offset);
    }

    @Implementation
    protected static void glGenTextures(int count, int[] ids, int offset) {
        generate(count, ids, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int count, int[] ids, int offset) {
        generate(count, ids, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int count, int[] ids, int offset) {
        generate(count, ids, offset);
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    private static void generate(int count, int[] ids, int offset) {
        for (int i = 0; i < count; i++) ids[offset + i] = nextId++;
    }
}
