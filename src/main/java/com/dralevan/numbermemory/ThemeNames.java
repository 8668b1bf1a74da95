package com.dralevan.numbermemory;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

/**
 * The game: loads the assets and opens the menu. Its static helpers name a theme's renderer class
 * and draw and hit-test the shapes and dialogs of the menu and the HUD.
 */
public class ThemeNames extends Game {
    // dialog layout in world units, centred on the origin
    private static final float DIALOG_MARGIN = 40, DIALOG_GAP = 20, DIALOG_HEIGHT = 360, BUTTON_HEIGHT = 80;

    @Override
    public void create() {
        GameAssets.getInstance().init();
        // Without this BACK closes the activity instead of reaching the screens.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        setScreen(new GameScreen3(this));
    }

    @Override
    public void dispose() {
        super.dispose();
        GameAssets.getInstance().dispose();
    }

    /**
     * "fantastic_forest" gives com.dralevan.numbermemory.GameWorldFantasticForestThemeRenderer.
     */
    public static String getRendererClassName(String theme) {
        StringBuilder name = new StringBuilder(ThemeNames.class.getPackage().getName()).append(".GameWorld");
        for (String word : theme.split("_")) {
            if (!word.isEmpty()) name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.append("ThemeRenderer").toString();
    }

    /**
     * A filled rectangle with corners rounded by radius; (x, y) is its lower left corner.
     */
    public static void draw(ShapeRenderer shapeRenderer, float x, float y, float width, float height, float radius) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(GameConfig.accentColor);
        shapeRenderer.rect(x + radius, y, width - radius * 2, height);
        shapeRenderer.rect(x, y + radius, width, height - radius * 2);
        shapeRenderer.circle(x + radius, y + radius, radius);
        shapeRenderer.circle(x + width - radius, y + radius, radius);
        shapeRenderer.circle(x + radius, y + height - radius, radius);
        shapeRenderer.circle(x + width - radius, y + height - radius, radius);
        shapeRenderer.end();
    }

    /**
     * A dialog centred on the origin: the message above a row of buttons, index 0 on the left.
     */
    public static void draw(ShapeRenderer shapeRenderer, Batch batch, float worldWidth, String message, String... buttons) {
        float width = worldWidth - DIALOG_MARGIN * 2;
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(GameConfig.defaultBackground);
        shapeRenderer.rect(-width / 2, -DIALOG_HEIGHT / 2, width, DIALOG_HEIGHT);
        shapeRenderer.end();
        for (int i = 0; i < buttons.length; i++) {
            draw(shapeRenderer, getButtonX(i, buttons.length, worldWidth), getButtonY(), getButtonWidth(buttons.length, worldWidth), BUTTON_HEIGHT, 10);
        }
        BitmapFont font = GameAssets.getInstance().getFont(GameConfig.FontSize.MEDIUM);
        batch.begin();
        font.draw(batch, message, -width / 2 + DIALOG_GAP, DIALOG_HEIGHT / 2 - DIALOG_GAP, width - DIALOG_GAP * 2, Align.center, true);
        for (int i = 0; i < buttons.length; i++) {
            font.draw(batch, buttons[i], getButtonX(i, buttons.length, worldWidth), getButtonY() + (BUTTON_HEIGHT + font.getCapHeight()) / 2,
                    getButtonWidth(buttons.length, worldWidth), Align.center, false);
        }
        batch.end();
    }

    /**
     * The index of the dialog button under the world point, or -1; the layout is the dialog's.
     */
    public static int getTouchedButton(int count, float worldWidth, Vector3 point) {
        for (int i = 0; i < count; i++) {
            float x = getButtonX(i, count, worldWidth);
            if (point.x >= x && point.x <= x + getButtonWidth(count, worldWidth) && point.y >= getButtonY() && point.y <= getButtonY() + BUTTON_HEIGHT)
                return i;
        }
        return -1;
    }

    private static float getButtonWidth(int count, float worldWidth) {
        return (worldWidth - DIALOG_MARGIN * 2 - DIALOG_GAP * (count + 1)) / count;
    }

    private static float getButtonX(int index, int count, float worldWidth) {
        return -worldWidth / 2 + DIALOG_MARGIN + DIALOG_GAP + index * (getButtonWidth(count, worldWidth) + DIALOG_GAP);
    }

    private static float getButtonY() {
        return -DIALOG_HEIGHT / 2 + DIALOG_GAP;
    }
}
