// Stand-in for the AppsFlyer SDK's AppsFlyerLib: reports nothing; it gives this install an
// AppsFlyer UID kept in the app's preferences.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String key, Object conversionListener, Context context) {
    }

    public void startTracking(Application application) {
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void setDebugLog(boolean enabled) {
    }

    /**
     * Empty here, so nothing is reported, unlike the real SDK, which sends the event to
     * AppsFlyer's servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    /** Made once per install as "<install time ms>-<random>". */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
    }

    public String getSdkVersion() {
        return "stand-in 1.0";
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }
}
