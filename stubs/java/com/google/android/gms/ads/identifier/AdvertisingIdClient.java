// Stand-in for Google Play services' AdvertisingIdClient: the device's advertising ID, a random
// UUID made once and kept in preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences sp = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = sp.getString("adid_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("adid_key", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
