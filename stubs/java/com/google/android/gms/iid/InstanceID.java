// Stand-in for Google Play services' InstanceID: the app instance's ID, made once at random (11
// URL-safe Base64 characters) and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        SharedPreferences sp = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            sp.edit().putString("id", id).commit();
        }
        return id;
    }
}
