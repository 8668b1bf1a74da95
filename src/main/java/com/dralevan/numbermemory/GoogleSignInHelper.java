/*
 * Wraps Google Sign-In for Play Games. The constructor builds a sign-in client with the default
 * games options, and sign-in succeeds either silently or through the sign-in activity, whose
 * result arrives in onActivityResult under RC_SIGN_IN. Both paths end in onSignedIn, which creates
 * the achievements, leaderboards, events and players clients for the account, then loads the
 * current player and the event list. A failed sign-in sets those clients back to null, and the
 * getters return null until a sign-in succeeds.
 */
package com.dralevan.numbermemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInHelper {
    private static final String TAG = "GoogleSignInHelper";
    /**
     * Request code that signIn starts the sign-in activity with and that onActivityResult checks
     * to pick out its result.
     */
    static final int RC_SIGN_IN = 9001;

    /**
     * Used to build the clients, read string resources and show dialogs.
     */
    private Context context;
    /**
     * The four clients below are null until onSignedIn assigns them, and clearClients sets them
     * back to null.
     */
    private GoogleSignInClient signInClient;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private EventsClient eventsClient;
    private PlayersClient playersClient;


    public GoogleSignInHelper(Context context) {
        this.context = context;
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        signInClient = GoogleSignIn.getClient(context, signInOptions);
    }

    private void loadEvents() {
        // Asks for a forced reload rather than cached data; needs eventsClient, so it runs only
        // from onSignedIn after the clients are assigned.
        Task<AnnotatedData<EventBuffer>> eventsTask = eventsClient.load(true);
        eventsTask.addOnSuccessListener(new OnSuccessListener<AnnotatedData<EventBuffer>>() {
            @Override
            public void onSuccess(AnnotatedData<EventBuffer> eventBufferAnnotatedData) {
                EventBuffer eventBuffer = eventBufferAnnotatedData.get();

                // A null buffer counts as zero events.
                int eventCount = eventBuffer == null ? 0 : eventBuffer.getCount();
                Log.i(TAG, "number of events: " + eventCount);

                for (int i = 0; i < eventCount; i++) {
                    Event event = eventBuffer.get(i);

                    Log.i(TAG, "event: " + event.getName() + " -> " + event.getValue());
                }
                // The buffer is released only after every event in it has been logged.
                if (eventBuffer != null) eventBuffer.release();
            }
        });

        eventsTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showError(e, context.getString(R.string.gamehelper_unknown_error));
            }
        });
    }

    private void clearClients() {
        Log.d(TAG, "onDisconnected()");
        achievementsClient = null;
        leaderboardsClient = null;
        eventsClient = null;
        playersClient = null;
    }

    /**
     * Checks the account Google Sign-In remembers, not whether this helper's clients are set.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * The caller's listener runs after this helper's own handling on both success and failure, so
     * on success the clients are already in place; the callback is tied to the given activity.
     */
    public void signInSilently(Activity activity, final OnCompleteListener<GoogleSignInAccount> listener) {
        Log.d(TAG, "signInSilently()");
        signInClient.silentSignIn()
                .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onSignedIn(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            clearClients();
                        }
                        listener.onComplete(task);
                    }
                });
    }

    public void signIn(Activity activity) {
        Intent intent = signInClient.getSignInIntent();
        // The outcome comes back only through the activity's onActivityResult, which has to pass
        // it to this helper's onActivityResult with the same request code.
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed, which the catch turns into
                // cleared clients and a dialog.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onSignedIn(account);
            } catch (ApiException exc) {
                exc.printStackTrace();
                String message = context.getString(R.string.gamehelper_sign_in_failed) + " Error code: " + exc.getMessage();
                clearClients();

                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    private void onSignedIn(GoogleSignInAccount account) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // The clients are assigned before loadEvents, which uses eventsClient.
        achievementsClient = Games.getAchievementsClient(context, account);
        leaderboardsClient = Games.getLeaderboardsClient(context, account);
        eventsClient = Games.getEventsClient(context, account);
        playersClient = Games.getPlayersClient(context, account);

        playersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            String displayName = task.getResult().getDisplayName();
                        } else {
                            Exception exc = task.getException();
                            showError(exc, context.getString(R.string.gamehelper_unknown_error));
                        }
                    }
                });

        loadEvents();
    }

    /**
     * The dialog text joins the unknown-error string, the status code (0 unless e is an
     * ApiException), the caller's msg and the exception message, in that order.
     */
    private void showError(Exception e, String msg) {
        int code = 0;
        if (e instanceof ApiException) {
            code = ((ApiException) e).getStatusCode();
        }

        msg = context.getString(R.string.gamehelper_unknown_error) + code + msg + e.getMessage();

        // Any exception from building or showing the dialog is caught and dropped, so it does not
        // reach the caller.
        try {
            new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Null until a sign-in has succeeded, and again after a failed one.
     */
    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboardsClient;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

}
