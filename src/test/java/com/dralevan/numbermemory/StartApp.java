package com.dralevan.numbermemory;

import android.os.Looper;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as Android would, on Robolectric as the host: the activity is built, the media
 * player gets its media info, and the game runs for -Dseconds Robolectric seconds (default 5).
 * Run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The media device's part: every file plays for a second, with no preparation delay. */
    static void provideMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        provideMediaInfo();
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 5)));
        System.out.println("screen: " + ((Game) Gdx.app.getApplicationListener()).getScreen().getClass().getSimpleName()
                + ", state: " + GameConfig.GameState.state);
    }
}
