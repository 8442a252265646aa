package vng.com.gtsdk.core.helper;

import android.content.Context;

import vng.com.gtsdk.VersionControl.VersionControlAdapter;

/**
 * Brings data saved by earlier SDKs up to this SDK's layout. The version the data has reached is
 * stored, so each step runs once.
 */
public class VersionControl {

    private static final String DATA_VERSION = "DATA_VERSION";

    public static void START(Context context) {
        if (Utils.loadString(DATA_VERSION) == null) {
            BaseVersionControl adapter = new VersionControlAdapter();
            adapter.update_1_0_0(context);
            Utils.saveString("1.0.0", DATA_VERSION);
        }
    }
}
