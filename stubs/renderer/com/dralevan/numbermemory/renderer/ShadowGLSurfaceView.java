/*
 * Stand-in for GLSurfaceView's GL thread (Robolectric has no OpenGL): while resumed, the renderer's
 * surface callbacks and frames run on the main Looper every 16 ms of Robolectric time, once the view
 * is attached and has window insets. Queued events run at once on the main thread.
 */
package com.dralevan.numbermemory.renderer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null);

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> events = new ArrayList<>();
    private boolean resumed, created;
    private int width, height;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!resumed) return;
            drawFrame();
            handler.postDelayed(this, 16);
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // A second call just replaces the renderer, where GLSurfaceView throws
        // IllegalStateException.
        this.renderer = renderer;
    }

    /**
     * The mode is ignored and always reported as continuous, so RENDERMODE_WHEN_DIRTY still gets a
     * frame every 16 ms.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected int getRenderMode() {
        return GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        if (created) event.run();
        else events.add(event);
    }

    @Implementation
    protected void onResume() {
        resumed = true;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, 16);
    }

    @Implementation
    protected void onPause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    private void drawFrame() {
        if (!created) {
            if (!view.isAttachedToWindow() || view.getRootWindowInsets() == null || view.getWidth() == 0) return;
            EGLConfig[] configs = new EGLConfig[1];
            ((EGL10) EGLContext.getEGL()).eglChooseConfig(null, null, configs, 1, new int[1]);
            renderer.onSurfaceCreated(GL, configs[0]);
            created = true;
            for (Runnable event : events) event.run();
            events.clear();
        }
        if (width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(GL, width, height);
        }
        renderer.onDrawFrame(GL);
    }
}
