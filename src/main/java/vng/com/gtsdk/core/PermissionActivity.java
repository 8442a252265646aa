/*
 * Obtains runtime permissions for the SDK, using the extra permissions and listener that setup
 * stores in static fields before the activity starts. onCreate runs processCheckPermission, which
 * adds the two external-storage permissions, finds the ungranted ones and requests them after an
 * explanation dialog. onRequestPermissionsResult then reports success, offers a retry dialog, or
 * sends the user to the app's settings screen, after which onResume checks again. The flow ends
 * with the listener's onComplete or onFail plus finish, except when the static state is missing
 * and the process is killed.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {

    /**
     * Request code matched in onRequestPermissionsResult; results with other codes are ignored
     * there.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    /**
     * Used only to launch the settings screen. Its result is not read; onResume detects the return
     * through isback instead.
     */
    private static final  int REQUEST_PERMISSION_SETTING = 153;
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;
    /**
     * Set when the user goes to settings, so the next onResume rechecks permissions once.
     */
    private boolean isback = false;
    ExplanationPermissionDialog dialogExplain;
    ExplanationPermissionDialog dialogDeny;

    /**
     * Must be called before the activity starts. If permissions is null, processCheckPermission
     * shows the restart alert instead of requesting anything.
     */
    public static void setup(ArrayList<String> permissions, GTSDK.GTSDKListener  callback) {
        PermissionActivity.permissions = permissions;
        PermissionActivity.listener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Utils.setActivity(this);

        processCheckPermission();
    }

    @Override
    @RequiresApi(api = 23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Utils.printLog(TextUtils.join(", ", permissions));
        String[] arr_results = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++)
            arr_results[i] = String.valueOf(grantResults[i]);
        Utils.printLog(TextUtils.join(", ", arr_results));

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Empty results mean the request was interrupted: the check runs again.
                if (grantResults.length == 0) {
                    processCheckPermission();
                    return;
                }
                int len = permissions.length;
                // Results are scanned in request order, and the first denied permission decides
                // the outcome; later ones are not examined.
                for (int i = 0; i < len; i++) {
                    int result = grantResults[i];
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        Utils.printLog( permissions[i] + "grand");
                    } else {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i]);
                        // No rationale after a denial means the system will not show its prompt
                        // again, so the user is sent to the settings screen instead.
                        if (!showRationale ) {
                            showGoToSettings(permissions[i]);
                            return;
                        } else if (result == PackageManager.PERMISSION_DENIED) {
                            dialogDeny = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                                @RequiresApi(api = 23)
                                @Override
                                public void onComplete() {
                                    dialogDeny.dismiss();
                                    // permissions here is this method's parameter, which shadows
                                    // the static field. The retry therefore requests the whole
                                    // array just answered, granted entries included.
                                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }

                                @Override
                                public void onCancel() {
                                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                                    finish();

                                }
                            });
                            String title = Utils.getString(R.string.title_header_permission_denied);
                            String content = Utils.getString(R.string.mess_permission_context);
                            String textLeft = Utils.getString(R.string.button_deny_permission);
                            String textRight = Utils.getString(R.string.button_retry).toUpperCase();
                            dialogDeny.show();
                            // setup is called after show and takes the retry label as the right
                            // button and the deny label as the left.
                            dialogDeny.setup(title, content, textRight, textLeft);
                            return;
                        }
                    }
                }
                // Reached when no denial returned early, so the listener is told of success.
                listener.onComplete();
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks once after returning from settings. Clearing the flag stops later resumes from
        // showing the dialogs again.
        if (this.isback) {
            processCheckPermission();
            this.isback = false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @RequiresApi(api = 23)
    private void showGoToSettings(String permission) {
        try {
            PackageManager packageManager = this.getApplicationContext().getPackageManager();
            // If the permission is unknown, NameNotFoundException reports the denial and finishes.
            String permissionDescription = " > " + packageManager.getPermissionInfo(permission, 0).loadDescription(packageManager).toString();
            Utils.showAlert(Utils.getString(R.string.title_annouce), Utils.getString(R.string.gt_mess_open_setting_info,permissionDescription) + permissionDescription, Utils.getString(R.string.gt_mess_go_to_setting), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    isback = true;
                    // Opens this app's details page in system settings. NO_HISTORY keeps that page
                    // off the back stack once the user leaves it.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }
            }, Utils.getString(R.string.button_cancel), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    finish();
                    // Here finish runs before onFail, the reverse of the other failure paths.
                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
            finish();
            return;
        }

    }

    private void processCheckPermission() {
        if (permissions == null) {
            Utils.showAlert(Utils.getString(R.string.title_annouce), getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)), Utils.getString(R.string.button_ok), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    // Killing the process ends the flow without calling the listener.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            return;
        }

        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        // The two storage permissions are always checked first. Entries from setup are appended,
        // and duplicates are not removed.
        listPermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        listPermissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
        if (permissions != null) {
            listPermissionsNeeded.addAll(permissions);
        }

        ArrayList<String> requestPemissions = new ArrayList<>();

        for (String permission : listPermissionsNeeded) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            // Only ungranted permissions are requested, so a repeat run after a partial grant asks
            // just for the rest.
            if (result != PackageManager.PERMISSION_GRANTED) {
                requestPemissions.add(permission);
            }
        }

        // If nothing is missing, the listener gets success without any dialog being shown.
        if (requestPemissions.size() == 0) {
            listener.onComplete();
            finish();
        } else {
            // show explain dialog.

            dialogExplain = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                @RequiresApi(api = 23)
                @Override
                public void onComplete() {
                    dialogExplain.dismiss();
                    // Requests the missing permissions collected at check time; the results arrive
                    // in onRequestPermissionsResult with code 9.
                    ActivityCompat.requestPermissions(PermissionActivity.this, requestPemissions.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }

                @Override
                public void onCancel() {
                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                    // Cancelling the explanation reports a denial without asking the system at
                    // all.
                    dialogExplain = null;
                    finish();

                }
            });

            String appName = Utils.getString(R.string.app_name);
            String title = Utils.getString(R.string.title_header_explaination_permission);
            String content = Utils.getString(R.string.mess_explain_permission_context, appName);
            String textLeft = Utils.getString(R.string.button_deny_permission);
            String textRight = Utils.getString(R.string.button_accept_permission);
            dialogExplain.show();
            dialogExplain.setup(title, content, textRight, textLeft);

        }
    }
}
