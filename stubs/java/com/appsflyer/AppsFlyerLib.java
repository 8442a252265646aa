// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the dev key and settings it is given,
// gives this install an AppsFlyer UID kept in the app's preferences, and records the events it is
// asked to report (launch, deep link, in-app events) in a list instead of sending them.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Every event reported so far, as {name, values}, oldest first. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    private String devKey;
    private boolean debugLog;
    private int minTimeBetweenSessions;
    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String key, Object conversionListener, Context context) {
        devKey = key;
    }

    public void startTracking(Application application) {
        events.add(new Object[]{"launch", application.getPackageName()});
    }

    public void sendDeepLinkData(Activity activity) {
        events.add(new Object[]{"deeplink", activity.getIntent().getDataString()});
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, eventValues});
    }

    /** Made once per install as "<install time ms>-<random>", like the real UID. */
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
        uninstallToken = token;
    }

    public String getSdkVersion() {
        return "stand-in 1.0";
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }
}
