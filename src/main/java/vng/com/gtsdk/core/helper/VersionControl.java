package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import vng.com.gtsdk.VersionControl.VersionControlAdapter;

/**
 * Brings data saved by earlier SDKs up to this SDK's layout. The version the data has reached is
 * stored, so each step runs once.
 */
public class VersionControl {

    private static final String DATA_VERSION = "DATA_VERSION";

    public static void START(Context context) {
        SharedPreferences sp = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        if (sp.getString(DATA_VERSION, null) == null) {
            BaseVersionControl adapter = new VersionControlAdapter();
            adapter.update_1_0_0(context);
            sp.edit().putString(DATA_VERSION, "1.0.0").commit();
        }
    }
}
