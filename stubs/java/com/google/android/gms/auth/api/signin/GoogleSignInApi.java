// Stand-in for Google Play services' GoogleSignInApi. The sign-in screen is the intent of
// getSignInIntent (action SIGN_IN_ACTION), started for result; whoever plays the user answers
// with that intent plus the account as extras "id", "name", "email", optional "token" and
// "expires_in" (seconds, default 3600), or without an account (cancelled).
// Silent sign-in renews the ID token of the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;
import java.util.concurrent.Callable;

public class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.stand_in.SIGN_IN";
    private static final long TOKEN_LIFETIME = 3600;

    private Context context;

    public Intent getSignInIntent(GoogleApiClient client) {
        // The context is kept for getSignInResultFromIntent, which saves the account with it;
        // without an earlier call here that save fails and the result carries status 8, whereas
        // Play services reads the result from the intent alone.
        context = client.context;
        return new Intent(SIGN_IN_ACTION);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !SIGN_IN_ACTION.equals(data.getAction())) {
            return null;
        }
        String id = data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        String token = data.getStringExtra("token");
        String expiresIn = data.getStringExtra("expires_in");
        long expiresAt = System.currentTimeMillis() / 1000 + (expiresIn == null ? TOKEN_LIFETIME : Long.parseLong(expiresIn));
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("name"), data.getStringExtra("email"),
                token != null ? token : UUID.randomUUID().toString(), expiresAt);
        return signedIn(context, account);
    }

    public PendingResult<GoogleSignInResult> silentSignIn(final GoogleApiClient client) {
        return new PendingResult<>(new Callable<GoogleSignInResult>() {
            @Override
            public GoogleSignInResult call() {
                if (!client.isConnected()) {
                    return new GoogleSignInResult(null, new Status(17));
                }
                GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(client.context);
                if (last == null) {
                    return new GoogleSignInResult(null, new Status(4));
                }
                return signedIn(client.context, new GoogleSignInAccount(last.id, last.displayName, last.email,
                        UUID.randomUUID().toString(), System.currentTimeMillis() / 1000 + TOKEN_LIFETIME));
            }
        });
    }

    private static GoogleSignInResult signedIn(Context context, GoogleSignInAccount account) {
        try {
            GoogleSignIn.save(context, account);
        } catch (Exception e) {
            return new GoogleSignInResult(null, new Status(8));
        }
        return new GoogleSignInResult(account, new Status(0));
    }
}
