// Stand-in for the game's Unity activity: on create it does the host's part (GTSDK.INIT with the
// permissions the bridge checks, then SDKService.init) and holds what SDKService uses.
package com.wanmei.pwim;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.wm.shh.zx.SDKService;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;

public class UnityPlayerActivity extends Activity {
    private static final String TAG = "UnityPlayerActivity";

    /** File name of the picture the game picks; set by SDKService before the picker starts. */
    public static String TMP_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        GTSDK.INIT(this, permissions, new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                Log.d(TAG, "GTSDK ready");
            }

            @Override
            public void onFail(int code, String message) {
                Log.e(TAG, "GTSDK init failed " + code + ": " + message);
            }
        });
        new SDKService().init(this);
    }

    public boolean CheckMyPerssion(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
