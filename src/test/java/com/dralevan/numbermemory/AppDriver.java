package com.dralevan.numbermemory;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start and acts on it as a user would: touches, BACK, time passing. */
class AppDriver {
    final ActivityController<AndroidLauncher> controller;
    final AndroidLauncher activity;

    AppDriver() {
        // as in a new process: no assets or sounds kept from an earlier start
        GameConfig.SoundEffect.disposeAll();
        try {
            Field instance = GameAssets.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (open != null) open.close();
        open = this;
        StartApp.provideMediaInfo();
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        run(0.5f);
    }

    void run(float seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static AppDriver open;

    /**
     * Ends the activity, as leaving the app does; this also ends its background loop, which holds
     * the process's AsyncTask queue. A finishing activity is not paused: libGDX would wait for a GL
     * frame that the main thread cannot run then.
     */
    void close() {
        if (!activity.isFinishing()) controller.pause().stop();
        controller.destroy();
        open = null;
    }

    /** Lets the game run until the condition holds, waiting also for the activity's background loop (real time). */
    void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run(0.05f);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    Screen screen() {
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    /** Touches the game view at a screen point (y down), as libGDX reads it, and lets a few frames pass. */
    void touchScreen(float x, float y) {
        View view = ((com.badlogic.gdx.backends.android.AndroidGraphics) activity.getGraphics()).getView();
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        long time = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, origin[0] + x, origin[1] + y, 0));
        run(0.05f);
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, origin[0] + x, origin[1] + y, 0));
        run(0.1f);
    }

    /** Touches a point of the menu's and the HUD's world: 540 x 960 extended, centred on the origin. */
    void touchWorld(float x, float y) {
        Vector3 point = toScreen(x, y);
        touchScreen(point.x, point.y);
    }

    /** The screen point (y down) of a point of the menu's and the HUD's world. */
    static Vector3 toScreen(float x, float y) {
        Vector3 point = hudViewport().project(new Vector3(x, y, 0));
        return point.set(point.x, Gdx.graphics.getHeight() - point.y, 0);
    }

    static Viewport hudViewport() {
        Viewport viewport = new ExtendViewport(540, 960, new OrthographicCamera());
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        return viewport;
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(0.05f);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(0.05f);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
