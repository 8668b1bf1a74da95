/*
 * Draws the menu screen and works out which of its controls a screen touch falls on. Layout uses
 * world units of an ExtendViewport whose camera sits at the origin. resize must run first, because
 * it sets minX/maxX/minY/maxY and the top icon positions that update and most hit tests read.
 * update picks what to draw from the global GameConfig.GameState.state and, for the mode list,
 * settings and help, from the local state field. The on...Button methods rebuild the same row
 * geometry to test touches, and all hit tests share touchPoint, overwriting it on each call.
 */
package com.dralevan.numbermemory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Locale;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Implements Disposable so its owner can free the batch and shape renderer through dispose.
 */
public class MenuView implements Disposable {
	/**
	 * Scratch vector reused by each hit test; unproject turns screen pixels into world coordinates
	 * in place, so its value only holds right after a call.
	 */
	private Vector3 touchPoint;

	/**
	 * World-unit gaps: margin insets icons and text from column edges, spacing separates rows.
	 */
	private float margin, spacing;
	private GameAssets assets;
	private float buttonRadius, textScale;
	private SpriteBatch batch;
	private ShapeRenderer shapeRenderer;
	private OrthographicCamera camera;
	private Viewport viewport;
	private Sprite settingsButton, helpButton, leaderboardsButton, rateButton, feedbackButton;
	/**
	 * Visible world bounds, symmetric about the origin; zero until resize runs.
	 */
	private float minX, maxX, maxY, minY;
	private int state; // 0 = menu, 1 = settings, 2 = help
	private I18NBundle bundle;
	/**
	 * Fade-in alpha for settings and help text, rising from 0 to 1; setState resets it.
	 */
	private float animProgress;
	/**
	 * Needs GameAssets to already hold the icon textures and i18n bundle under these names; each
	 * icon is 48×48 world units and linearly filtered so it stays smooth when the viewport scales
	 * it.
	 */
	public MenuView() {
		touchPoint = new Vector3();
		margin = 20;
		spacing = 20;
		assets = GameAssets.getInstance();
		buttonRadius = 30;
		textScale = 1;
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		camera = new OrthographicCamera();
		camera.position.set(0, 0, 0);
		// At least 540×960 world units stay visible; one axis is extended to match the screen's
		// aspect ratio, so world width or height may grow.
		viewport = new ExtendViewport(540, 960, camera);
		settingsButton = new Sprite((Texture)assets.getAsset("settings_icon.png"));
		settingsButton.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		settingsButton.setSize(48, 48);
		helpButton = new Sprite((Texture)assets.getAsset("help_icon.png"));
		helpButton.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		helpButton.setSize(48, 48);
		leaderboardsButton = new Sprite((Texture)assets.getAsset("leaderboards_icon.png"));
		leaderboardsButton.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		leaderboardsButton.setSize(48, 48);
		rateButton = new Sprite((Texture)assets.getAsset("rate_icon.png"));
		rateButton.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		rateButton.setSize(48, 48);
		feedbackButton = new Sprite((Texture)assets.getAsset("feedback_icon.png"));
		feedbackButton.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		feedbackButton.setSize(48, 48);
		// Supplies every label and dialog string; format fills the placeholders in settings lines.
		bundle = assets.getAsset("i18n/text_bundle");
	}

	/**
	 * Right half, one settings row below music: the band starts one medium font height plus one
	 * spacing below the music row's top (maxY − 48 − 2·spacing) and reaches down one more font
	 * height plus spacing.
	 */
	public boolean onColorsButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float rowStart = maxY - settingsButton.getHeight() - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing * 3;
		return touchPoint.x <= maxX && touchPoint.x >= 0 && touchPoint.y >= rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing && touchPoint.y <= rowStart;
	}

	public boolean onDifficultyButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float rowStart = maxY - settingsButton.getHeight() - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing * 3;
		// Same row as the colours but the left half (x ≤ 0).
		return touchPoint.x <= 0 && touchPoint.x >= minX && touchPoint.y >= rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing && touchPoint.y <= rowStart;
	}

	/**
	 * Right half, vertically inside the feedback icon; its Y is set only when update draws the
	 * help screen, so this follows the icon's last drawn position.
	 */
	public boolean onFeedbackButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float feedbackButtonY = feedbackButton.getY();
		return touchPoint.x <= maxX && touchPoint.x >= 0 && touchPoint.y <= feedbackButtonY + feedbackButton.getHeight() && touchPoint.y >= feedbackButtonY;
	}

	/**
	 * Left-half counterpart of onFeedbackButton, using the rate icon's last drawn Y.
	 */
	public boolean onRateButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float rateButtonY = rateButton.getY();
		return touchPoint.x >= minX && touchPoint.x <= 0 && touchPoint.y <= rateButtonY + rateButton.getHeight() && touchPoint.y >= rateButtonY;
	}

	/**
	 * Right half, band just below the top icon row. Example: with maxY 480, icon height 48 and
	 * spacing 20, rowStart is 392; if the medium font were 30 tall the band would span y 342 to
	 * 392.
	 */
	public boolean onMusicButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float rowStart = maxY - settingsButton.getHeight() - spacing * 2;
		return touchPoint.x <= maxX && touchPoint.x >= 0 && touchPoint.y >= rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing && touchPoint.y <= rowStart;
	}

	/**
	 * Full width, from below the icon row down to one scaled medium font height above the bottom
	 * edge, the area of the game mode rows. In settings (state 1) the top edge drops by
	 * 2·fontHeight − 2·spacing; with a font 30 tall and spacing 20 that is 20 units.
	 */
	public boolean onGameTypeButton(final int x, final int y) {
		float rowStart = maxY - settingsButton.getHeight() - spacing * 2;
		if (state == 1)
			rowStart -= assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 2 - spacing * 2;
		viewport.unproject(touchPoint.set(x, y, 0));
		return touchPoint.x >= minX && touchPoint.x <= maxX && touchPoint.y <= rowStart && touchPoint.y >= minY + textScale * assets.getFontHeight(GameConfig.FontSize.MEDIUM);
	}

	/**
	 * Left half of the band onMusicButton uses; details and music share the first settings row.
	 */
	public boolean onDetailsButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float rowStart = maxY - settingsButton.getHeight() - spacing * 2;
		return touchPoint.x >= minX && touchPoint.x <= 0 && touchPoint.y >= rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing && touchPoint.y <= rowStart;
	}

	/**
	 * Left half of the third settings row: two font heights and two extra spacings below the
	 * details row.
	 */
	public boolean onThemeButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		float rowStart = maxY - settingsButton.getHeight() - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 2 - spacing * 4;
		return touchPoint.x >= minX && touchPoint.x <= 0 && touchPoint.y >= rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing && touchPoint.y <= rowStart;
	}

	// right third of the top icon row
	public boolean onHelpButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		// The three top-row tests split the width at ±worldWidth/6 and share the band from maxY −
		// 48 − 2·spacing up to maxY; with a world 540 wide the split points are −90 and 90, so
		// this test covers x 90 to 270.
		return touchPoint.x >= viewport.getWorldWidth() / 6f && touchPoint.x <= maxX && touchPoint.y >= maxY - settingsButton.getHeight() - spacing * 2 && touchPoint.y <= maxY;
	}

	// middle third of the top icon row
	public boolean onLeaderboardsButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		return touchPoint.x >= -viewport.getWorldWidth() / 6f && touchPoint.x <= viewport.getWorldWidth() / 6f && touchPoint.y >= maxY - settingsButton.getHeight() - spacing * 2 && touchPoint.y <= maxY;
	}

	// left third of the top icon row
	public boolean onSettingsButton(final int x, final int y) {
		viewport.unproject(touchPoint.set(x, y, 0));
		return touchPoint.x >= minX && touchPoint.x <= -viewport.getWorldWidth() / 6f && touchPoint.y >= maxY - settingsButton.getHeight() - spacing * 2 && touchPoint.y <= maxY;
	}

	/**
	 * Counts rows upward from one medium font height above minY, each row 2·(buttonRadius + scaled
	 * XX-large font height) tall, then reverses the index as update does. Example: with an
	 * XX-large font 60 tall a row is 180 units, so a touch 400 above that base gives index 2 and
	 * mode values()[length − 3]. Returns null past the top row; with a single mode the touch is
	 * not examined.
	 */
	public GameConfig.GameMode getTouchedGameType(final int x, final int y) {
		if (GameConfig.GameMode.values().length == 1)
			return GameConfig.GameMode.values()[0];

		viewport.unproject(touchPoint.set(x, y, 0));

		final int index = (int)(Math.abs(minY - touchPoint.y + assets.getFontHeight(GameConfig.FontSize.MEDIUM)) / ((buttonRadius + textScale * assets.getFontHeight(GameConfig.FontSize.XX_LARGE)) * 2));
		if (index >= 0 && index < GameConfig.GameMode.values().length)
			return GameConfig.GameMode.values()[GameConfig.GameMode.values().length - 1 - index];
		else
			return null;
	}

	/**
	 * Asks ThemeNames.getTouchedButton which dialog button the world-space touch hits, passing 2
	 * buttons for the theme dialog and 3 for the rating dialog; any other global state returns −1
	 * without unprojecting.
	 */
	public int getTouchedDialogAnswer(final int x, final int y) {
		if (GameConfig.GameState.state == GameConfig.GameState.ENABLE_THEME) {
			final float width = viewport.getWorldWidth();
			viewport.unproject(touchPoint.set(x, y, 0));
			return ThemeNames.getTouchedButton(2, width, touchPoint);
		} else if (GameConfig.GameState.state == GameConfig.GameState.ASKING_FOR_RATING) {
			final float width = viewport.getWorldWidth();
			viewport.unproject(touchPoint.set(x, y, 0));
			return ThemeNames.getTouchedButton(3, width, touchPoint);
		} else
			return -1;
	}

	/**
	 * Resetting animProgress restarts the fade-in on every call, including one that sets the
	 * current state again.
	 */
	public void setState(final int state) {
		this.state = state;
		animProgress = 0;
	}
	public int getState() { return state; }
	public Viewport getViewport() { return viewport; }

	/**
	 * Relies on resize having set the bounds. Each ShapeRenderer call is wrapped in batch.end and
	 * batch.begin so queued sprites and text are flushed first and layering follows call order.
	 */
	public void update(final float delta) {
		shapeRenderer.setProjectionMatrix(camera.combined);
		batch.setProjectionMatrix(camera.combined);

		batch.begin();

		// STARTING and LOADING show only a centred, wrapped message at y 0, the vertical middle of
		// the world.
		if (GameConfig.GameState.state == GameConfig.GameState.STARTING)
			assets.getFont(GameConfig.FontSize.XX_LARGE).draw(batch, bundle.get("menu_ui_starting"), minX, 0, viewport.getWorldWidth(), Align.center, true);
		else if (GameConfig.GameState.state == GameConfig.GameState.LOADING)
			assets.getFont(GameConfig.FontSize.XX_LARGE).draw(batch, bundle.get("menu_ui_loading"), minX, 0, viewport.getWorldWidth(), Align.center, true);
		else if (GameConfig.GameState.state == GameConfig.GameState.WAITING_FOR_TAP ||
				GameConfig.GameState.state == GameConfig.GameState.ASKING_FOR_RATING || GameConfig.GameState.state == GameConfig.GameState.ENABLE_THEME) {
			// render title labels for each circle
			if (GameConfig.GameState.state == GameConfig.GameState.WAITING_FOR_TAP) {
				if (state == 0) {
					for (final GameConfig.GameMode gameMode : GameConfig.GameMode.values()) {
						// Reversed so the last GameMode sits in the bottom row (index 0) and the
						// first at the top; getTouchedGameType applies the same mapping.
						final int index = GameConfig.GameMode.values().length - 1 - gameMode.ordinal();
						batch.end();
						// Row background: x from minX + buttonRadius, width worldWidth −
						// 2·buttonRadius, height two XX-large font heights, rows 2·(buttonRadius +
						// XX-large height) apart.
						ThemeNames.draw(shapeRenderer, minX + buttonRadius, minY + buttonRadius + textScale * assets.getFontHeight(GameConfig.FontSize.MEDIUM) + (buttonRadius + assets.getFontHeight(GameConfig.FontSize.XX_LARGE)) * index * 2, viewport.getWorldWidth() - buttonRadius * 2, assets.getFontHeight(GameConfig.FontSize.XX_LARGE) * 2, 20);
						batch.begin();
						// Text top sits 1.5 XX-large heights above the row's bottom, so one line
						// of that font is centred in a row twice its height; bundle keys count
						// from 1 while ordinals count from 0.
						assets.getFont(GameConfig.FontSize.XX_LARGE).draw(batch, bundle.get("menu_ui_game_type_" + (gameMode.ordinal() + 1)), minX, minY + textScale * assets.getFontHeight(GameConfig.FontSize.MEDIUM) + assets.getFontHeight(GameConfig.FontSize.XX_LARGE) / 2 + (buttonRadius + assets.getFontHeight(GameConfig.FontSize.XX_LARGE)) * (index * 2 + 1), viewport.getWorldWidth(), Align.center, false);
					}
				}
			} else if (GameConfig.GameState.state == GameConfig.GameState.ASKING_FOR_RATING) {
				batch.end();
				// Three choices, matching the count getTouchedDialogAnswer passes for this state.
				ThemeNames.draw(shapeRenderer, batch, viewport.getWorldWidth(), bundle.get("game_ui_ask_for_rating"), bundle.get("dialog_yes"), bundle.get("dialog_no"), bundle.get("dialog_later"));
				batch.begin();
			} else {
				batch.end();
				// The cast requires Gdx.app to implement GameServices. Without a loaded rewarded
				// video the dialog offers a single OK button instead of yes and no.
				if (((GameServices)Gdx.app).isRewardedVideoLoaded())
					ThemeNames.draw(shapeRenderer, batch, viewport.getWorldWidth(), bundle.get("menu_ui_enable_theme"), bundle.get("dialog_yes"), bundle.get("dialog_no"));
				else
					ThemeNames.draw(shapeRenderer, batch, viewport.getWorldWidth(), bundle.get("menu_ui_rewardedad_not_loaded"), bundle.get("dialog_ok"));
				batch.begin();
			}
			// Top icons draw over rows and dialogs in all three of these states; their positions
			// come from resize.
			settingsButton.draw(batch);
			leaderboardsButton.draw(batch);
			helpButton.draw(batch);

			// Top of the first settings or help line: one medium font height below the icons'
			// bottom edge (maxY − 48 − spacing).
			float rowStart = maxY - settingsButton.getHeight() - assets.getFontHeight(GameConfig.FontSize.MEDIUM) - spacing;
			if (state == 1) { // settings menu
				// Grows by twice the frame time and stops at 1. For example, a delta of 0.016
				// per call reaches 1 after about 32 calls.
				animProgress = Math.min(1, animProgress + delta * 2);
				final GameConfig.GraphicsDetail graphicsDetail = assets.getGraphicDetails();
				// Two columns: left lines start at minX + margin, right lines at margin just right
				// of centre, each given maxX (half the world width) as target width.
				assets.getFont(GameConfig.FontSize.MEDIUM).getColor().a = animProgress;
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.format("menu_ui_details", bundle.get("menu_ui_details_" + graphicsDetail.ordinal())), minX + margin, rowStart, maxX, Align.left, false);

				assets.getFont(GameConfig.FontSize.MEDIUM).getColor().a = animProgress;
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.format("menu_ui_music", bundle.get("menu_ui_music_" + assets.getMusicSetting().toString().toLowerCase(Locale.ENGLISH))), margin, rowStart, maxX, Align.left, false);

				assets.getFont(GameConfig.FontSize.MEDIUM).getColor().a = animProgress;
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.format("menu_ui_difficulty", bundle.get("menu_ui_difficulty_" + assets.getDifficulty().ordinal())), minX + margin, rowStart - (assets.getFontHeight(GameConfig.FontSize.MEDIUM) + spacing), maxX, Align.left, false);

				String cs = assets.getColorScheme().getName();
				// I18NBundle.get throws MissingResourceException for an unknown key; catching it
				// leaves the raw scheme name as the label.
				try {
					cs = bundle.get("menu_ui_colors_" + cs);
				} catch (Exception e) {}
				assets.getFont(GameConfig.FontSize.MEDIUM).getColor().a = animProgress;
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.format("menu_ui_colors", cs), margin, rowStart - (assets.getFontHeight(GameConfig.FontSize.MEDIUM) + spacing), maxX, Align.left, false);

				String theme = assets.getTheme();
				if (!assets.isThemeEnabled(theme))
					assets.getFont(GameConfig.FontSize.MEDIUM).setColor(Color.GRAY);
				// setColor replaces alpha too, so alpha is set again after the gray tint;
				// otherwise a disabled theme would show at full opacity.
				assets.getFont(GameConfig.FontSize.MEDIUM).getColor().a = animProgress;
				try {
					theme = bundle.get("menu_ui_theme_" + theme);
				} catch (Exception e) {}
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.format("menu_ui_theme", theme), minX + margin, rowStart - (assets.getFontHeight(GameConfig.FontSize.MEDIUM) + spacing) * 2, maxX, Align.left, false);
				// Reset to white at full alpha so the gray tint does not carry into later MEDIUM
				// text.
				assets.getFont(GameConfig.FontSize.MEDIUM).setColor(Color.WHITE);

				assets.getFont(GameConfig.FontSize.SMALL).setColor(Color.GRAY);
				assets.getFont(GameConfig.FontSize.SMALL).getColor().a = animProgress;
				assets.getFont(GameConfig.FontSize.SMALL).draw(batch, bundle.get("menu_ui_performance_warning"), minX + margin, rowStart - (assets.getFontHeight(GameConfig.FontSize.MEDIUM) + spacing) * 3, viewport.getWorldWidth(), Align.left, true);
				assets.getFont(GameConfig.FontSize.SMALL).setColor(Color.WHITE);
			} else if (state == 2) { // help menu
				// Same fade as settings; both font sizes get the alpha because the about line uses
				// the small font.
				animProgress = Math.min(1, animProgress + delta * 2);
				assets.getFont(GameConfig.FontSize.MEDIUM).getColor().a = animProgress;
				assets.getFont(GameConfig.FontSize.SMALL).getColor().a = animProgress;
				// Offsets are fixed multiples of the medium font height (gaps of 3, 3, 5, 5, 3 and
				// 4), so each block must wrap into no more lines than its gap or it overlaps the
				// next.
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.get("menu_ui_help_0"), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 0, viewport.getWorldWidth(), Align.left, true);
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.get("menu_ui_help_1"), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 3, viewport.getWorldWidth(), Align.left, true);
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.get("menu_ui_help_2"), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 6, viewport.getWorldWidth(), Align.left, true);
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.get("menu_ui_help_3"), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 11, viewport.getWorldWidth(), Align.left, true);
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.get("menu_ui_help_4"), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 16, viewport.getWorldWidth(), Align.left, true);
				assets.getFont(GameConfig.FontSize.MEDIUM).draw(batch, bundle.get("menu_ui_help_5"), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 19, viewport.getWorldWidth(), Align.left, true);
				// The cast requires Gdx.app to implement GameServices to supply the version
				// string.
				assets.getFont(GameConfig.FontSize.SMALL).draw(batch, bundle.format("menu_ui_help_about", ((GameServices)Gdx.app).getAppVersion()), minX + margin, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 23, viewport.getWorldWidth(), Align.left, true);
				batch.end();
				// Two button backgrounds side by side, each half the world width minus 14, inset 7
				// from the left edge and from the centre; height matches the 48-unit icon.
				ThemeNames.draw(shapeRenderer, minX + 7, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 27, maxX - 14, rateButton.getHeight(), 15);
				ThemeNames.draw(shapeRenderer, 7, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 27, maxX - 14, rateButton.getHeight(), 15);
				batch.begin();
				// Icons are centred at ±worldWidth/4, the middle of each half; these positions are
				// what onRateButton and onFeedbackButton test against.
				rateButton.setPosition(- viewport.getWorldWidth() / 4 - rateButton.getWidth() / 2, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 27);
				rateButton.draw(batch);
				feedbackButton.setPosition(viewport.getWorldWidth() / 4 - feedbackButton.getWidth() / 2, rowStart - assets.getFontHeight(GameConfig.FontSize.MEDIUM) * 27);
				feedbackButton.draw(batch);
			}
		}

		// Debug FPS readout at the bottom-left when extendedContent is on; the text's top is one
		// small font height above minY.
		if (GameConfig.GameState.extendedContent)
			assets.getFont(GameConfig.FontSize.SMALL).draw(batch, "(FPS: " + Gdx.graphics.getFramesPerSecond() + ")", minX, minY + assets.getFontHeight(GameConfig.FontSize.SMALL));
		batch.end();
	}

	/**
	 * Must run before update or any bounds-based hit test. The camera stays at the origin, so
	 * bounds are ± half the world size. Example: a 1080×1620 screen fits the 960-unit height at
	 * scale 1.6875, extending the width to 640, giving minX −320, maxX 320, minY −480, maxY 480.
	 */
	public void resize(final int w, final int h) {
		viewport.update(w, h);

		minX = viewport.getWorldWidth() / -2;
		maxX = viewport.getWorldWidth() / 2;
		maxY = viewport.getWorldHeight() / 2;
		minY = viewport.getWorldHeight() / -2;

		// Settings icon at the left margin, help icon flush to the right margin, leaderboards
		// centred on x 0; all share the top row with their bottom at maxY − 48 − spacing.
		settingsButton.setPosition(minX + margin, maxY - settingsButton.getHeight() - spacing);
		helpButton.setPosition(maxX - helpButton.getWidth() - margin, maxY - settingsButton.getHeight() - spacing);
		leaderboardsButton.setPosition(-leaderboardsButton.getWidth() / 2, maxY - settingsButton.getHeight() - spacing);
	}

	/**
	 * Frees only the batch and shape renderer created here; the icon textures and bundle come from
	 * GameAssets and are not disposed.
	 */
	@Override
	public void dispose () {
		batch.dispose();
		shapeRenderer.dispose();
	}
}
