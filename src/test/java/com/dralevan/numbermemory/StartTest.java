/*
 * Builds the app through AppDriver and checks its opening state: the GameScreen3 menu in
 * WAITING_FOR_TAP with eight tiles, each of which must move after app.run(0.1f), and a sign-in
 * screen started for a result with request code 9001.
 */
package com.dralevan.numbermemory;

import android.content.Intent;

import com.badlogic.gdx.math.Vector3;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensOnTheMenuWithSwingingTilesAndAsksToSignIn() {
        AppDriver app = new AppDriver();
        assertTrue(app.screen() instanceof GameScreen3);
        assertEquals(GameConfig.GameState.WAITING_FOR_TAP, GameConfig.GameState.state);
        GameScreen3 menu = (GameScreen3) app.screen();
        assertEquals(8, menu.tiles.size());
        Map<Cell, Vector3> before = new HashMap<>();
        // Each tile's position is copied into a new Vector3 first, so a later comparison can show
        // whether the tile has moved.
        for (Cell tile : menu.tiles.keySet()) before.put(tile, new Vector3(tile));
        app.run(0.1f);
        for (Cell tile : menu.tiles.keySet()) assertNotEquals(before.get(tile), tile);

        ShadowActivity.IntentForResult signIn = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(9001, signIn.requestCode);
    }
}
