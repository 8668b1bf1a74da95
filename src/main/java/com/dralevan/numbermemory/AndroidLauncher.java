/*
 * Hosts the libGDX game view beneath a banner ad and connects the game to ads and Play Games
 * services through the GameServices methods. onCreate fills the leaderboard id table, builds the
 * banner, interstitial and rewarded ads around one shared AdRequest, and starts a background task.
 * That task loads all three ads once, samples the rewarded video state each second and calls
 * refreshLeaderboards about every 60 seconds. Sign-in is attempted in onStart, onResume and
 * showLeaderboards, and after a sign-in the caches are refreshed and the stored best scores
 * resubmitted. The four long caches and the id table share the index order [game mode][score
 * key][difficulty] by enum ordinal, and the getters only read them, so a cell reads 0 until a load
 * has written it.
 */
package com.dralevan.numbermemory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * App main activity - preference configuration, ads and leader boards initialization.
 */
public class AndroidLauncher extends AndroidApplication implements RewardedVideoAdListener, GameServices {
    private static final String LOG_TAG = AndroidLauncher.class.getSimpleName();

    private GameAssets preferences; // utilities for accessing preferences
    private RewardedVideoAd rewardedVideoAd; // rewarded ad that enables a theme
    private AdView bannerAdView; // banner ad control
    private InterstitialAd interstitialAd; // full screen ad
    private AdRequest adRequest; // object needed for loading ads
    private boolean rewardedVideoLoaded = false; // indicates if rewarded video loaded
    private PackageInfo packageInfo; // version name and version code of the app
    private GoogleSignInHelper gameServices; // sign in, achievements and leader boards
    /**
     * The banner spans the full width but takes only its own height, which leaves the rest of the
     * vertical layout to the game view.
     */
    private final LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private long[][][] ranks; // cached player ranks
    private long[][][] numScores; // cached number of scores
    private long[][][] rawScores; // cached player raw scores
    private long[][][] topScores; // cached top scores
    /**
     * Only the entries set in onCreate hold an id; every other cell stays null, and
     * refreshLeaderboards and submitLeaderboard skip null ids.
     */
    private String[][][] leaderboardIds; // map of LeaderboardIds

    /**
     * Allocate the leader board caches and get the preferences instance.
     */
    public AndroidLauncher() {
        super();

        // Each dimension is the value count of its enum, so adding an enum constant grows the
        // tables without other changes; every cell starts at 0 or null.
        ranks = new long[GameConfig.GameMode.values().length][GameConfig.ScoreKey.values().length][GameConfig.Difficulty.values().length];
        numScores = new long[GameConfig.GameMode.values().length][GameConfig.ScoreKey.values().length][GameConfig.Difficulty.values().length];
        rawScores = new long[GameConfig.GameMode.values().length][GameConfig.ScoreKey.values().length][GameConfig.Difficulty.values().length];
        topScores = new long[GameConfig.GameMode.values().length][GameConfig.ScoreKey.values().length][GameConfig.Difficulty.values().length];
        leaderboardIds = new String[GameConfig.GameMode.values().length][GameConfig.ScoreKey.values().length][GameConfig.Difficulty.values().length];
        // Fetched before onCreate runs; onRewarded reads and writes theme settings through it.
        preferences = GameAssets.getInstance();
    }

    /**
     * Trigger load of the banner ad.
     */
    private void loadBannerAd() {
        try {
            // The load is posted to the main looper so callers on the game or background thread do
            // not touch the ad view directly; the outer catch only covers creating the handler and
            // posting.
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // adRequest is null until onCreate builds it, and the first load is only
                        // posted after that, from the background task's first progress update.
                        if (bannerAdView != null) bannerAdView.loadAd(adRequest);
                    } catch (Throwable t) {

                    }
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error", t);
        }
    }

    /**
     * Trigger load of the interstitial ad.
     */
    private void loadInterstitialAd() {
        try {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A load is skipped while an ad is already waiting; onAdClosed calls this
                        // to fetch the next one once the current ad is used.
                        if (interstitialAd != null && !interstitialAd.isLoaded()) {
                            interstitialAd.loadAd(adRequest);
                        }
                    } catch (Throwable t) {

                    }
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error", t);
        }
    }

    /**
     * Updated our cached leader board value to keep them current.
     */
    private void refreshLeaderboards() {
        // For each cell with an id, three async requests go out: the player's score (rank and raw
        // score), the single top score and the board metadata (score count). Results are written
        // from completion callbacks, so the caches change some time after this returns, and a
        // failed request leaves the earlier value in place. It is called both from the background
        // task and after sign-in.
        for (GameConfig.GameMode curGameMode : GameConfig.GameMode.values()) {
            for (GameConfig.Difficulty curDifficulty : GameConfig.Difficulty.values()) {
                for (GameConfig.ScoreKey curAttribute : GameConfig.ScoreKey.values()) {
                    // The sign-in check sits in the innermost loop, so the choice between live
                    // loading and the fixed values below is made per cell.
                    if (gameServices != null && gameServices.isSignedIn() && gameServices.getLeaderboardsClient() != null) {
                        // In onCreate only the BEST_SCORE boards of HIDE_SEEK and ONE_TO_FIFTY get
                        // ids, so other score keys are skipped here.
                        final String leaderboardId = leaderboardIds[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()];

                        if (leaderboardId != null) {
                            // All-time public is the same variant that the metadata callback below
                            // looks for, so rank, raw score, top score and count all describe one
                            // board view.
                            gameServices.getLeaderboardsClient().loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                                        @Override
                                        public void onComplete(Task<AnnotatedData<LeaderboardScore>> task) {
                                            if (task.isSuccessful() && task.getResult() != null) {
                                                LeaderboardScore leaderboardScore = task.getResult().get();
                                                if (leaderboardScore != null) {
                                                    // Rank and raw score sit in separate try blocks so a
                                                    // failure reading one does not stop the other from
                                                    // being cached.
                                                    try {
                                                        ranks[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = leaderboardScore.getRank();
                                                    } catch (Exception ex) {

                                                    }

                                                    try {
                                                        rawScores[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = leaderboardScore.getRawScore();

                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            }
                                        }
                                    });

                            // Asking for one result makes element 0 the top entry; on an empty
                            // board get(0) throws, the catch swallows it and the cached top score
                            // keeps its old value.
                            gameServices.getLeaderboardsClient().loadTopScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 1)
                                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                        @Override
                                        public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                            if (task.isSuccessful() && task.getResult() != null) {
                                                LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
                                                if (leaderboardScores != null) {
                                                    try {
                                                        topScores[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = leaderboardScores.getScores().get(0).getRawScore();
                                                    } catch (Exception ex) {

                                                    }
                                                    // The score buffer is released after reading,
                                                    // outside the try, so it is freed even when reading
                                                    // element 0 failed.
                                                    leaderboardScores.release();
                                                }
                                            }
                                        }
                                    });

                            // The true flag forces a fresh metadata load rather than a cached one,
                            // so the score count follows new submissions.
                            gameServices.getLeaderboardsClient().loadLeaderboardMetadata(leaderboardId, true)
                                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<Leaderboard>>() {
                                        @Override
                                        public void onComplete(Task<AnnotatedData<Leaderboard>> task) {
                                            if (task.isSuccessful() && task.getResult() != null) {
                                                Leaderboard leaderboard = task.getResult().get();
                                                if (leaderboard != null && leaderboard.getVariants() != null && leaderboard.getVariants().size() > 0) {
                                                    try {
                                                        for (LeaderboardVariant cur : leaderboard.getVariants()) {
                                                            if (cur.getCollection() == LeaderboardVariant.COLLECTION_PUBLIC && cur.getTimeSpan() == LeaderboardVariant.TIME_SPAN_ALL_TIME) {
                                                                // A count of -1 means the service does not know the
                                                                // number of scores; the old cached value is then
                                                                // kept, and the loop stops at the first matching
                                                                // variant either way.
                                                                if (cur.getNumScores() != -1)
                                                                    numScores[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = cur.getNumScores();
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (GameConfig.GameState.extendedContent) {
                        // When not signed in and extendedContent is set, fixed values are filled
                        // in, divided by ordinal + 1: ordinal 0 gives raw 1200, rank 10, top 15200
                        // and count 15325; ordinal 1 gives 600, 5, 7600 and 7662 by integer
                        // division.
                        rawScores[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = 1200 / (curAttribute.ordinal() + 1);
                        ranks[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = 10 / (curAttribute.ordinal() + 1);
                        topScores[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = 15200 / (curAttribute.ordinal() + 1);
                        numScores[curGameMode.ordinal()][curAttribute.ordinal()][curDifficulty.ordinal()] = 15325 / (curAttribute.ordinal() + 1);
                    }
                }
            }
        }
    }

    /**
     * Trigger loading of the rewarded video ad.
     */
    private void loadRewardedVideoAd() {
        try {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
                            // The ad unit id comes from resources; onRewardedVideoAdClosed and
                            // onRewardedVideoAdFailedToLoad both call this method again, so a new
                            // request follows each closed or failed ad.
                            rewardedVideoAd.loadAd(getString(R.string.admob_rewarded_ad_id), adRequest);
                        }
                    } catch (Throwable t) {

                    }
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error", t);
        }
    }

    /**
     * Submit the stored scores of every game mode and difficulty.
     */
    private void submitAllScores() {
        // submitLeaderboard loops over the score keys itself and does nothing when not signed in,
        // so this call is a no-op before sign-in.
        for (final GameConfig.GameMode gameMode : GameConfig.GameMode.values()) {
            for (final GameConfig.Difficulty difficulty : GameConfig.Difficulty.values()) {
                submitLeaderboard(gameMode, difficulty);
            }
        }
    }

    /**
     * Indicate if the activity (our app) has been destroyed.
     *
     * @return - indicator whether or not our activity has been destroyed.
     */
    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17 on; below that this returns false. The
        // background loop in onCreate polls this to decide when to stop.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? super.isDestroyed() : false;
    }

    /**
     * Toggle the visibility of the banner ad.
     */
    @Override
    public void toggleBanner() {
        try {
            // Posted to the UI thread so the game thread can call it; GONE removes the banner's
            // space, so the game view below takes the full height until it is shown again.
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerAdView.getVisibility() == View.VISIBLE) {
                        bannerAdView.setVisibility(View.GONE);
                    } else {
                        bannerAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error", t);
        }
    }

    /**
     * Handle the result of the Google sign in activity.
     *
     * @param requestCode - Request code of the finished activity.
     * @param resultCode  - Result from previous activity.
     * @param data        - Data from previous activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The sign-in result goes to the sign-in helper. The caches are then refreshed and
            // the stored best scores resubmitted.
            case GoogleSignInHelper.RC_SIGN_IN:
                try {
                    gameServices.onActivityResult(requestCode, resultCode, data);

                    refreshLeaderboards();
                    submitAllScores();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Error", ex);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Indicate that our activity has been create.
     * Set the leader board ids.
     * Create the ad views and the ad request.
     * Configure our main display.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        // Requests two samples per pixel for multisample anti-aliasing of the GL surface.
        config.numSamples = 2;

        for (GameConfig.Difficulty cur : GameConfig.Difficulty.values()) {
            // Every difficulty points at the same board for each mode, so submissions for any
            // difficulty go to one board and a refresh writes the same values into every
            // difficulty cell.
            leaderboardIds[GameConfig.GameMode.HIDE_SEEK.ordinal()][GameConfig.ScoreKey.BEST_SCORE.ordinal()][cur.ordinal()] = getString(R.string.leaderboard_highest_level_hideseek);
        }
        for (GameConfig.Difficulty cur : GameConfig.Difficulty.values()) {
            leaderboardIds[GameConfig.GameMode.ONE_TO_FIFTY.ordinal()][GameConfig.ScoreKey.BEST_SCORE.ordinal()][cur.ordinal()] = getString(R.string.leaderboard_best_time_1to50);
        }

        // The banner is visible at start. toggleBanner switches it and isBannerVisible reports the
        // visibility.
        bannerAdView = new AdView(this);
        bannerAdView.setVisibility(View.VISIBLE);

        try {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Adaptive banners take their width in density-independent pixels; for example 1080 px
            // at density 2.75 gives 392 dp. If any step throws, the smart banner size is used
            // instead.
            final int viewWidth = (int) (outMetrics.widthPixels / outMetrics.density);

            bannerAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, viewWidth));
        } catch(Exception ex) {
            Log.e(LOG_TAG, "Error", ex);

            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }

        bannerAdView.setAdUnitId(getString(R.string.admob_banner_ad_id));
        // The tag holds a Boolean load flag: false here, set to true by onAdLoaded when a banner
        // arrives.
        bannerAdView.setTag(false);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setTag(true);
            }
        });

        // The listed devices receive test ads; this one request object is reused for the banner,
        // interstitial and rewarded loads.
        adRequest = (new AdRequest.Builder())
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("8A78F8D8E8D32BD44EDEC551660E6C00")
                .addTestDevice("510364B085CF774F1B313E7AA2AA3378")
                .addTestDevice("9A7AF42A22D940EBDDF5A66E4B66BD59")
                .build();

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity receives the rewarded video callbacks below, which drive reloading and the
        // theme reward.
        rewardedVideoAd.setRewardedVideoAdListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_id));
        // Reloading on close means the next showInterstitialAd call finds a loaded ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        // doInBackground runs off the UI thread and uses publishProgress to run ad work on it: 0
        // triggers the first loads once, and 1 each second samples the rewarded ad state.
        new AsyncTask<Void, Integer, Void>() {
            private int tick = 1;

            @Override
            protected Void doInBackground(Void... params) {
                publishProgress(0);

                // Runs until the activity reports destroyed; any exception, such as an interrupted
                // sleep, is logged and the loop continues.
                while (!AndroidLauncher.this.isDestroyed()) {
                    try {
                        publishProgress(1);

                        Thread.sleep(1000);

                        if (tick == 0) refreshLeaderboards();
                        // tick starts at 1 and counts 2, 3, …, 59, then 0, so the first refresh
                        // comes on the 60th pass after one-second sleeps, then every 60 passes;
                        // the refresh runs on this background thread.
                        tick = (tick + 1) % 60;
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "Error", t);
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // 0 is only published once, before the loop starts, so the three loads are
                // triggered a single time from here; later loads come from the ad callbacks.
                if (values[0] == 0) {
                    loadBannerAd();
                    loadRewardedVideoAd();
                    loadInterstitialAd();
                } else {
                    // isLoaded is sampled here on the UI thread once per second. isRewardedVideoLoaded
                    // returns this copy without touching the ad.
                    rewardedVideoLoaded = rewardedVideoAd.isLoaded();
                }
            }
        }.execute();

        /* Hide the Status bar */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag hides the status bar. These window changes and the title request
        // above come before setContentView, because requestWindowFeature fails once content has
        // been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Creates the libGDX GL view with ThemeNames as the application listener and the
        // anti-aliasing config built above.
        View gameView = initializeForView(new ThemeNames(), config);

        // Banner on top, game view below, in one vertical column that becomes the whole content
        // view.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(bannerAdView, bannerLayoutParams);
        layout.addView(gameView);

        setContentView(layout);

        try {
            // If the lookup fails, packageInfo stays null and getAppVersion throws.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(LOG_TAG, "Error", ex);
        }
    }

    /**
     * Resume the app and try a silent sign in.
     */
    @Override
    protected void onResume() {
        // onStart runs before onResume, so the helper exists by now if Play services were
        // available; each resume makes a silent attempt, and signIn does nothing without a helper.
        super.onResume();

        signIn(true);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Looks up the current theme's entry in GameConfig.THEMES, stores its element 1 under a
        // key made from the theme name, and records the theme as setting_theme_old.
        String enabledTheme = preferences.getTheme();
        preferences.setString("theme_enabled_" + enabledTheme, GameConfig.THEMES.get(GameConfig.THEMES.indexOf(enabledTheme))[1]);
        preferences.setString("setting_theme_old", enabledTheme);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new rewarded video is requested so that showRewardedVideoAd can find one ready.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The error code is ignored; any failed load starts a new request at once.
        loadRewardedVideoAd();
    }

    /**
     * No work is needed here because the loaded state is picked up by the once-per-second sampling
     * in onCreate.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Create the game services helper and ask for sign in on the first starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            // With false, the error dialog only appears if it has never been shown before; the
            // helper is created only when Play services report success, and a new helper is made
            // on every start.
            if (checkPlayServices(false)) {
                gameServices = new GoogleSignInHelper(this);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error", ex);
        }

        try {
            // The stored count limits interactive sign-in prompts to the first two starts: count 0
            // becomes 1 and asks, 1 becomes 2 and asks, 2 skips. The count is flushed before
            // asking so it is saved even if the app closes during sign-in.
            int count = Gdx.app.getPreferences("numbermemory_preferences").getInteger("gms_signin_ask_count", 0);

            if (count < 2) {
                Preferences prefs = Gdx.app.getPreferences("numbermemory_preferences");
                prefs.putInteger("gms_signin_ask_count", ++count);
                prefs.flush();

                if (gameServices != null && !gameServices.isSignedIn()) {
                    signIn(false);
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error", ex);
        }
    }

    /**
     * Pre-requisite before play sign in is attempted.
     */
    private boolean checkPlayServices(boolean force) {
        try {
            final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int resultCode = availability.isGooglePlayServicesAvailable(this);
            // The dialog counter is raised even when services are available, so the first
            // non-forced call uses the one dialog slot; force, passed by showLeaderboards,
            // bypasses the limit.
            int count = Gdx.app.getPreferences("numbermemory_preferences").getInteger("gms_error_dlg_count", 0);

            if (count < 1 || force) {
                Preferences prefs = Gdx.app.getPreferences("numbermemory_preferences");
                prefs.putInteger("gms_error_dlg_count", ++count);
                prefs.flush();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getErrorDialog gives null when there is nothing to resolve, such as on
                        // SUCCESS, so nothing is shown in that case.
                        Dialog errorDialog = availability.getErrorDialog(AndroidLauncher.this, resultCode, 0);
                        if (errorDialog != null) {
                            errorDialog.show();
                        }
                    }
                });
            }

            // The result reflects availability only, whatever happened with the dialog; any
            // exception reports false, so no helper gets created.
            return resultCode == ConnectionResult.SUCCESS;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Perform Google sign in.
     *
     * @param silently - whether to sign in silently
     */
    private void signIn(boolean silently) {
        if (gameServices != null) {
            // A silent success refreshes caches and resubmits scores here, while the interactive
            // path finishes in onActivityResult, which does the same work.
            if (silently) {
                gameServices.signInSilently(AndroidLauncher.this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            refreshLeaderboards();
                            submitAllScores();
                        }
                    }
                });
            } else {
                gameServices.signIn(this);
            }
        }
    }

    /**
     * Sign in when not signed in, else show all leader boards.
     */
    @Override
    public void showLeaderboards() {
        // Forcing the availability check lets the error dialog appear again if services are still
        // missing.
        if (gameServices == null) {
            try {
                if (checkPlayServices(true)) {
                    gameServices = new GoogleSignInHelper(this);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error", ex);
            }
        }

        if (gameServices != null) {
            // When not signed in, this starts sign-in instead of opening the boards, so the player
            // must ask again afterwards to see them.
            if (!gameServices.isSignedIn()) {
                gameServices.signIn(this);
            } else {
                if (gameServices.getLeaderboardsClient() != null) {
                    gameServices.getLeaderboardsClient().getAllLeaderboardsIntent()
                            .addOnCompleteListener(new OnCompleteListener<Intent>() {
                                @Override
                                public void onComplete(Task<Intent> task) {
                                    if (task.isSuccessful()) {
                                        System.out.println(task.getResult());

                                        // Request code 0 reaches the default branch of
                                        // onActivityResult, so closing the boards screen triggers
                                        // no work.
                                        startActivityForResult(task.getResult(), 0);
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public String getAppVersion() {
        // For example, versionName 1.2 and versionCode 12 give the app name followed by " v1.2
        // (12)".
        return getAppName() + " v" + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public boolean isRewardedVideoLoaded() {
        // Returns the value last sampled by the background task, so it can lag the ad's real state
        // by up to about a second.
        return rewardedVideoLoaded;
    }

    @Override
    public boolean isBannerVisible() {
        // This reflects the banner's visibility as toggled by toggleBanner. The banner's load state
        // is kept in its tag.
        return bannerAdView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showInterstitialAd() {
        try {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // When no ad is loaded the call shows nothing and does not start a load; loads
                    // come from onCreate and the onAdClosed listener.
                    if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error", t);
        }
    }

    /**
     * Show the rewarded video ad when it is loaded.
     */
    @Override
    public void showRewardedVideoAd() {
        try {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // Only shows an ad that is already loaded; onRewarded runs when the user earns
                    // the reward.
                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error", t);
        }
    }

    @Override
    public void unlockAchievements(GameConfig.GameMode gameMode, GameConfig.ScoreKey scoreKey, int score) {
        // Only HIDE_SEEK scores count, and scoreKey is not read. Exact score values unlock the
        // milestones 5, 7, 10, 15, 20 and 50, so for example a score of 6 unlocks nothing, while
        // every HIDE_SEEK call adds one step to each of the four incremental achievements.
        if (gameServices != null && gameServices.isSignedIn()) {
            if (gameMode == GameConfig.GameMode.HIDE_SEEK) {
                if (score == 5) {
                    gameServices.getAchievementsClient().unlock(getString(R.string.achievement_average));
                } else if (score == 7) {
                    gameServices.getAchievementsClient().unlock(getString(R.string.achievement_above_average));
                } else if (score == 10) {
                    gameServices.getAchievementsClient().unlock(getString(R.string.achievement_smart));
                } else if (score == 15) {
                    gameServices.getAchievementsClient().unlock(getString(R.string.achievement_intelligent));
                } else if (score == 20) {
                    gameServices.getAchievementsClient().unlock(getString(R.string.achievement_genius));
                } else if (score == 50) {
                    gameServices.getAchievementsClient().unlock(getString(R.string.achievement_impossible));
                }

                gameServices.getAchievementsClient().increment(getString(R.string.achievement_like_it), 1);
                gameServices.getAchievementsClient().increment(getString(R.string.achievement_love_it), 1);
                gameServices.getAchievementsClient().increment(getString(R.string.achievement_addicted_to_it), 1);
                gameServices.getAchievementsClient().increment(getString(R.string.achievement_die_for_it), 1);
            }
        }
    }

    @Override
    public void submitLeaderboard(GameConfig.GameMode gameMode, GameConfig.Difficulty difficulty) {
        try {
            if (gameServices != null && gameServices.isSignedIn() && gameServices.getLeaderboardsClient() != null) {
                for (GameConfig.ScoreKey scoreKey : GameConfig.ScoreKey.values()) {
                    // The best score is read from libGDX preferences under the key built by
                    // formatKey for this mode and difficulty, defaulting to 0 when none is stored.
                    int bestScore = Gdx.app.getPreferences("numbermemory_preferences").getInteger(scoreKey.formatKey(gameMode, difficulty), 0);

                    String leaderboardId = leaderboardIds[gameMode.ordinal()][scoreKey.ordinal()][difficulty.ordinal()];

                    // Zero or missing scores and cells without a board id are not sent.
                    if (bestScore > 0 && leaderboardId != null) {
                        gameServices.getLeaderboardsClient().submitScore(leaderboardId, bestScore);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error", ex);
        }
    }

    @Override
    public long getLeaderboardSize(GameConfig.GameMode gameMode, GameConfig.ScoreKey attribute, GameConfig.Difficulty difficulty) {
        // Reads the cache filled by refreshLeaderboards; 0 means no count has been loaded yet for
        // this cell.
        return numScores[gameMode.ordinal()][attribute.ordinal()][difficulty.ordinal()];
    }

    @Override
    public long getPlayerScore(GameConfig.GameMode gameMode, GameConfig.ScoreKey attribute, GameConfig.Difficulty difficulty) {
        return rawScores[gameMode.ordinal()][attribute.ordinal()][difficulty.ordinal()];
    }

    @Override
    public long getPlayerRank(GameConfig.GameMode gameMode, GameConfig.ScoreKey attribute, GameConfig.Difficulty difficulty) {
        return ranks[gameMode.ordinal()][attribute.ordinal()][difficulty.ordinal()];
    }

    @Override
    public long getTopScore(GameConfig.GameMode gameMode, GameConfig.ScoreKey attribute, GameConfig.Difficulty difficulty) {
        return topScores[gameMode.ordinal()][attribute.ordinal()][difficulty.ordinal()];
    }
}
