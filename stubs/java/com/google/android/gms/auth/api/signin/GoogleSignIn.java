// Stand-in for Google Play services' GoogleSignIn: the signed-in account is kept in the app's
// preferences, as Play services keeps it across launches.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    static final String KEY = "account";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    static void save(Context context, GoogleSignInAccount account) throws Exception {
        prefs(context).edit().putString(KEY, account.toJson()).commit();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = prefs(context).getString(KEY, null);
        try {
            return json == null ? null : GoogleSignInAccount.fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }
}
