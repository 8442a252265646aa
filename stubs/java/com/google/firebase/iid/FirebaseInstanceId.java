// Stand-in for Firebase's FirebaseInstanceId: the instance ID of the default FirebaseApp, made
// once at random (22 URL-safe Base64 characters) and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getId() {
        SharedPreferences sp = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String id = sp.getString("fid", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            sp.edit().putString("fid", id).commit();
        }
        return id;
    }
}
