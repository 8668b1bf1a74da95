/* Stand-in for Google Play services (sign-in), which no reachable registry serves: called members only. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** The signed-in state is kept in the application's own preferences, as a sign-in would. */
public class GoogleSignIn {
    private static final String PREFERENCES = "google_sign_in";
    private static Context application;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        application = context.getApplicationContext();
        return new GoogleSignInClient(application);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("signed_in", false) ? new GoogleSignInAccount() : null;
    }

    /** A result that carries data signs in; one without (the user cancelled) fails with status 12501. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || application == null) return new Task<>(null, new ApiException(12501));
        application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("signed_in", true).commit();
        return new Task<>(new GoogleSignInAccount(), null);
    }
}
