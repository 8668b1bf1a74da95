/*
 * Stand-in for android-all's EGLContext, whose EGL implementation runs JNI when it loads. Its EGL
 * answers success and reports one RGBA8888 config with a 16-bit depth buffer.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    private static final EGLContext CURRENT = new EGLContextImpl(1);
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
        switch (method.getName()) {
            case "eglChooseConfig":
            case "eglGetConfigs":
                EGLConfig[] configs = (EGLConfig[]) args[method.getName().equals("eglChooseConfig") ? 2 : 1];
                if (configs != null && configs.length > 0) configs[0] = CONFIG;
                ((int[]) args[args.length - 1])[0] = 1;
                return true;
            case "eglGetConfigAttrib":
                int attribute = (Integer) args[2];
                ((int[]) args[3])[0] = attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE || attribute == EGL10.EGL_BLUE_SIZE
                        || attribute == EGL10.EGL_ALPHA_SIZE ? 8 : attribute == EGL10.EGL_DEPTH_SIZE ? 16 : 0;
                return true;
            case "eglGetCurrentContext":
            case "eglCreateContext":
                // One shared context answers every creation, unlike EGL's new context per
                // eglCreateContext.
                return CURRENT;
            case "eglGetError":
                return EGL10.EGL_SUCCESS;
            case "eglQueryString":
                return "";
            default:
                // Other calls answer true or null, so eglGetDisplay and eglCreateWindowSurface
                // give null, unlike real EGL.
                return method.getReturnType() == boolean.class ? true : null;
        }
    });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
