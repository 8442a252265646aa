// Stand-in for Google Play services' GoogleSignInClient: sign-out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public void signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.KEY).commit();
    }
}
