/*
 * Provides one shared object that owns the game's fonts, particle batches, loaded assets, sound
 * effects and saved preferences. init must run before any other use: it creates the asset manager
 * and the preferences store, generates a font for each FontSize, and loads the text bundle,
 * particle effects, model and icons. loadAssetNames then queues a theme's assets by reflection.
 * Part of that loading is asynchronous, so the caller polls updateAssets and isLoaded until
 * loading is done. Settings are read from and written to preferences, mostly as enum ordinals or
 * lower-case names.
 */
package com.dralevan.numbermemory;

import com.dralevan.numbermemory.GameConfig.ColorScheme;
import com.dralevan.numbermemory.GameConfig.Difficulty;
import com.dralevan.numbermemory.GameConfig.FontSize;
import com.dralevan.numbermemory.GameConfig.GameState;
import com.dralevan.numbermemory.GameConfig.GraphicsDetail;
import com.dralevan.numbermemory.GameConfig.MusicSetting;
import com.dralevan.numbermemory.GameConfig.SoundEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Loads, keeps and disposes all assets.
 */
public class GameAssets implements Disposable {

    /**
     * Created lazily by getInstance and cleared by dispose, so the next getInstance after dispose
     * returns a fresh object that needs init again.
     */
    private static GameAssets instance;
    private AssetManager assetManager;
    private Preferences preferences;
    private BitmapFont[] fonts = new BitmapFont[FontSize.values().length];
    /**
     * Height of each font, measured in init, for laying out lines of text.
     */
    private float[] textHeights = new float[FontSize.values().length];
    /**
     * Shared by every particle effect load parameter, so every .pfx asset is built against these
     * same batches.
     */
    private Array<ParticleBatch<?>> particleBatches = new Array<>();
    private GlyphLayout glyphLayout = new GlyphLayout();
    //-------------------------------------------------------

    private GameAssets() {
    }

    public static GameAssets getInstance() {
        if (instance == null) {
            instance = new GameAssets();
        }
        return instance;
    }

    public BitmapFont getFont(FontSize fs) {
        return fonts[fs.ordinal()];
    }
    
    public float getFontHeight(FontSize fs) {
        return textHeights[fs.ordinal()];
    }
    
    /**
     * Loads the assets listed in the ASSET_NAMES field of the class that
     * {@link ThemeNames#getRendererClassName(String)} gives for the given name,
     * falling back to {@link GameWorldNoneThemeRenderer}.
     *
     * @param className name the class is looked up by
     */
    public void loadAssetNames(String className) {
        Class<?> cls;
        try {
            // An unknown name or a missing class falls back to the renderer for the "none" theme.
            cls = Class.forName(ThemeNames.getRendererClassName(className));
        }
        catch (Exception e) {
	        cls = GameWorldNoneThemeRenderer.class;
        }
        try {
	        // Reads the public static ASSET_NAMES field; if the class has no such field, getField
	        // throws, and the exception is printed, so nothing is loaded.
	        Field list = cls.getField("ASSET_NAMES");
	        if (list != null && list.get(null) != null) {
		        ParticleEffectLoader.ParticleEffectLoadParameter parameter = new ParticleEffectLoader.ParticleEffectLoadParameter(particleBatches);
		        for (String string : (String[]) list.get(null)) {
			        if (string.endsWith(".pfx")) {
				        // Particle effects are reloaded and finished at once, so they are ready
				        // when this method returns.
				        loadAsset(string, ParticleEffect.class, parameter, true, true);
			        }
			        else {
				        // Any name that does not end in .pfx is treated as a model and only
				        // queued, so it finishes through later updateAssets calls.
				        loadAsset(string, Model.class, null, false, false);
			        }
		        }
	        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // Cleared first so that getInstance cannot hand out this object once its assets are gone.
        instance = null;
        // Disposing the manager releases every asset it loaded, including the text bundle,
        // effects, models and textures.
        assetManager.dispose();
        for (BitmapFont font : fonts) {
            if (font != null) font.dispose();
        }
        SoundEffect.disposeAll();
    }

    public Array<ParticleBatch<?>> getParticleBatches() {
        return particleBatches;
    }

    /**
     * Loads all assets for this game.
     */
    public void init() {
        assetManager = new AssetManager(new ParentPathResolver());
        preferences = Gdx.app.getPreferences("numbermemory_preferences");
        try {
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("audiowide-regular.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Turkish letters
            parameter.characters += "ĞÜŞİÖÇğüşıöç";
            parameter.shadowColor = Color.DARK_GRAY;
            parameter.shadowOffsetX = 3;
            parameter.shadowOffsetY = 3;
            for (int i = 0; i < FontSize.values().length; i++) {
                parameter.size = FontSize.values()[i].getSize();
                // One parameter object is reused, and only its size changes between the generated
                // fonts.
                fonts[i] = generator.generateFont(parameter);
            }
            generator.dispose();
        }
        catch (Exception e) {
            e.printStackTrace();
            for (int i = 0; i < FontSize.values().length; i++) {
                // If the TTF cannot be loaded or generated, every size falls back to libGDX's
                // built-in font, so getFont never returns null after init.
                fonts[i] = new BitmapFont();
            }
        }
        for (int i = 0; i < FontSize.values().length; i++) {
            glyphLayout.setText(fonts[i], "XXXXXXXXXX");
            // Height is measured on a fixed sample string, plus 10 units of padding, so it does
            // not depend on the text shown later.
            textHeights[i] = glyphLayout.height + 10;
        }

        // Extended content forces the Turkish bundle; a null parameter lets the loader use the
        // default locale.
        I18NBundleLoader.I18NBundleParameter parameter = GameState.extendedContent ? new I18NBundleLoader.I18NBundleParameter(new Locale("tr", "TR")) : null;
        
        // load texts
        loadAsset("i18n/text_bundle", I18NBundle.class, parameter, false, true);

        // Load game specific assets
        particleBatches.add(new BillboardParticleBatch());
        particleBatches.add(new PointSpriteParticleBatch());
        ParticleEffectLoader.ParticleEffectLoadParameter effectParameter = new ParticleEffectLoader.ParticleEffectLoadParameter(particleBatches);
        loadAsset("particles/destroy_bw.pfx", ParticleEffect.class, effectParameter, true, true);
        loadAsset("particles/block_explosion.pfx", ParticleEffect.class, effectParameter, true, true);
        loadAsset("particles/block_burn.pfx", ParticleEffect.class, effectParameter, true, true);
        loadAsset("star.g3db", Model.class, null, true, true);
        loadAsset("settings_icon.png", Texture.class, null, true, true);
        loadAsset("help_icon.png", Texture.class, null, true, true);
        loadAsset("leaderboards_icon.png", Texture.class, null, true, true);
        loadAsset("rate_icon.png", Texture.class, null, true, true);
        loadAsset("feedback_icon.png", Texture.class, null, true, true);
        SoundEffect.loadAll();
    }

    public ColorScheme getColorScheme() {
        // The stored name is upper-cased to match an enum constant, so "pastel" gives PASTEL; a
        // stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return ColorScheme.valueOf(preferences.getString("setting_colors", ColorScheme.DEFAULT.getName()).toUpperCase());
    }

    public Difficulty getDifficulty() {
        // Difficulty is stored as an ordinal; a stored number outside the enum's range throws
        // ArrayIndexOutOfBoundsException, and the same holds for the two getters below.
        return Difficulty.values()[preferences.getInteger("setting_difficulty", Difficulty.NORMAL.ordinal())];
    }

    public GraphicsDetail getGraphicDetails() {
        return GraphicsDetail.values()[preferences.getInteger("setting_graphic_details", GraphicsDetail.LOW.ordinal())];
    }

    public MusicSetting getMusicSetting() {
        return MusicSetting.values()[preferences.getInteger("setting_music", MusicSetting.ON.ordinal())];
    }

	public String getTheme() {
        return preferences.getString("setting_theme", "none");
    }

    public boolean isLoaded() {
	    return assetManager.isFinished();
    }
    
    public float getTextWidth(FontSize fs, String text) {
        glyphLayout.setText(fonts[fs.ordinal()], text);
        return glyphLayout.width;
    }
    
    public void updateAssets(float delta) {
	    // delta is ignored; each call gives the manager one loading step, and isLoaded reports
	    // when its queue is empty.
	    assetManager.update();
    }

    public boolean isThemeEnabled(String theme) {
        int i = GameConfig.THEMES.indexOf(theme);
        // A theme absent from THEMES, or one with no key, counts as enabled; any other theme is
        // enabled only when its stored value equals the key in its THEMES entry.
        return i < 0 || GameConfig.themesWithoutKey.contains(theme) || preferences.getString("theme_enabled_" + theme, "").equals(GameConfig.THEMES.get(i)[1]);
    }
    
    public void playSound(SoundEffect sound, boolean stopAllSounds) {
        // Both ON and ONLY_EFFECTS play effects; only OFF silences them.
        if (getMusicSetting() != MusicSetting.OFF) {
            if (stopAllSounds) SoundEffect.stopAll();
            sound.play();
        }
    }
    
    public void setInt(String key, int value) {
        preferences.putInteger(key, value);
        // Each write is flushed at once, so a setting survives even if the app is killed right
        // after the change.
        preferences.flush();
    }
    
    public void setString(String key, String value) {
	    preferences.putString(key, value);
        preferences.flush();
    }

	public void stopSound(SoundEffect sound) {
        sound.stop();
    }

    protected <T> T getAsset(String fileName) {
        return assetManager.get(fileName);
    }

    protected <T> void loadAsset(String fileName, Class<T> cls, AssetLoaderParameters<T> parameter, boolean unloadIfLoaded, boolean finishLoadingNow) {
        try {
            // With unloadIfLoaded set, an asset that is already loaded is dropped and loaded again
            // with the given parameter.
            if (unloadIfLoaded && assetManager.isLoaded(fileName)) assetManager.unload(fileName);
            if(!assetManager.isLoaded(fileName)) assetManager.load(fileName, cls, parameter);
            // Blocks until this single asset is loaded; any failure during these steps is printed,
            // and the asset is left unloaded.
            if(finishLoadingNow) assetManager.finishLoadingAsset(fileName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInteger(key, defaultValue);
    }
    
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Resolves "/../" parts of a path before handing it to the file system.
     */
	public class ParentPathResolver implements FileHandleResolver {
        @Override
        public FileHandle resolve(String s) {
            while (true) {
                int i = s.indexOf("/../");
                if (i < 0) break;
                String parent = s.substring(0, i);
                int slash = parent.lastIndexOf('/');
                // Each pass removes one "/../" together with the folder before it: "a/b/../c"
                // becomes "a/c", and "particles/../star.g3db" becomes "star.g3db" because no slash
                // comes before the folder name.
                s = slash < 0 ? s.substring(i + 4) : parent.substring(0, slash) + "/" + s.substring(i + 4);
            }
            return Gdx.files.internal(s);
        }
    }
}
