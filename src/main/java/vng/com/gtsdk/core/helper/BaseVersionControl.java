package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the data migrations VersionControl runs. The previous SDK kept each saved login as JSON
 * under "<type>_<country>" (e.g. "FB_VN") in the app's default preferences (oldSP); its later
 * builds kept the login country ("country_login"), the guest login counter and the newest login
 * of each type in the "seaNewLogin" file (newSP).
 */
public class BaseVersionControl {

    private static final String COUNTER_GUEST_LOGIN = "counter_guest_login";

    protected SharedPreferences oldSP;
    protected SharedPreferences newSP;

    protected void update_1_0_0(Context context) {
        oldSP = PreferenceManager.getDefaultSharedPreferences(context);
        newSP = context.getSharedPreferences("seaNewLogin", Context.MODE_PRIVATE);
    }

    /**
     * Carries over the count of guest logins that GTLoginManager compares with the
     * protect-account prompt counter.
     */
    protected void protectAccount() {
        int counter = newSP.getInt(COUNTER_GUEST_LOGIN, 0);
        if (counter > 0) {
            Utils.saveInt(counter, COUNTER_GUEST_LOGIN);
        }
    }

    /**
     * For each key, a login newSP holds is the newest one and replaces oldSP's, from which the
     * logins are then read.
     */
    protected void saveNewestLogin(String[] keys) {
        SharedPreferences.Editor editor = oldSP.edit();
        for (String key : keys) {
            String login = newSP.getString(key, null);
            if (login != null) {
                editor.putString(key, login);
            }
        }
        editor.commit();
    }
}
