/* Stand-in for Google Play services (sign-in), which no reachable registry serves: called members only. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
