/*
 * Hosts the SDK's screens in one activity. Callers use show to start it and get onReady once the
 * view tree exists, then add and remove views on mainView and toggle a loading hub over them. The
 * static currentActivity marks whether an instance exists, and the static activityStatus carries
 * the ready callback from show to onCreate; onDestroy clears both. Lifecycle calls and activity
 * results are forwarded to the social, payment and login managers.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;

public class MainActivity extends FragmentActivity {

    public static MainActivity currentActivity;

    private static MainActivityStatus activityStatus;

    public interface MainActivityStatus {
        void onReady();
    }

    //region Static Method
    public static void show(Context context, MainActivityStatus status) {

        // If an instance is already alive, the callback runs at once on the caller's thread and is
        // not stored. Otherwise it waits for onCreate, and a second show before that replaces it,
        // so only the last callback fires.
        if (MainActivity.currentActivity == null) {
            MainActivity.activityStatus = status;
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }
        else {
            status.onReady();
        }
    }
    //endregion

    //region View variables
    RelativeLayout mainView;
    RelativeLayout hub;
    TextView lblHubTitle;
    /**
     * Tracks whether the hub is attached or about to be. It changes on the calling thread, while
     * the view change is posted to the main thread.
     */
    volatile boolean isShowHub = false;
    //endregion

    //region Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MainActivity.currentActivity = this;
        Utils.setActivity(this);

        setContentView(R.layout.gt_main_activity);
        mainView = (RelativeLayout) this.findViewById(R.id.mainView);
        hub = (RelativeLayout) this.findViewById(R.id.hub);
        lblHubTitle = (TextView) hub.findViewById(R.id.lblTitle);
        // The hub is detached right after inflation, so it stays hidden and has no parent when
        // showHub adds it back.
        mainView.removeView(hub);

        // Done
        if (MainActivity.activityStatus != null) MainActivity.activityStatus.onReady();

        // The SDK instance was lost, so recreate it and re-initialize its members
        if (GTSDK.shared == null) {
            // onReady has already fired above. Setting GTSDK.shared here matters because onDestroy
            // dereferences it without a null check.
            super.finish();
            GTSDK.shared = new GTSDK();
            GTSDK.shared.reInitMember(this);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        MainActivity.currentActivity = null;
        MainActivity.activityStatus = null;

        // The callback is cleared after it runs, so it fires once per registration.
        if (GTSDK.shared.mFinishActivityCallback != null) {
            GTSDK.shared.mFinishActivityCallback.onSucess();
            GTSDK.shared.mFinishActivityCallback = null;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        GTSocialManager.shared.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
        GTSocialManager.shared.onStop();
    }

    @Override
    public void onBackPressed() {


        // super.onBackPressed is never called, so back never closes the activity directly. With no
        // controller, or one that disallows back, the press is ignored.
        ViewController controller = GTSDK.shared.currentViewController();
        if (controller != null && controller.allowBackButton) {
            GTSDK.shared.dismissController();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every manager receives every result, whatever the request code, in the order payment,
        // social, login.
        GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);

        Utils.printLog("onActivityResult: " +requestCode  + " - " + resultCode);

        GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    //endregion

    //region View handle
    public void addView(View v, RelativeLayout.LayoutParams layoutParams) {
        mainView.addView(v, layoutParams);
    }

    public void removeView(View v) {
        mainView.removeView(v);
    }

    public void showHub(){
        // The flag keeps the hub from being added twice. Adding a view that already has a parent
        // throws. It is set on the calling thread, so a second call made before the posted task
        // runs is ignored, and the posted tasks run in call order.
        if(!isShowHub) {
            isShowHub = true;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    lblHubTitle.setVisibility(View.GONE);
                    mainView.addView(hub);
                }
            });
        }
    }

    /**
     * Shares the flag with the other showHub, so while the hub is shown a call with new text is
     * ignored and the old title stays.
     */
    public void showHub(final String text){

        if(!isShowHub) {
            isShowHub = true;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(text);
                    mainView.addView(hub);
                }
            });
        }
    }

    public void hideHub(){
        if(isShowHub) {
            // The flag is cleared before posting, so a showHub right after this queues its add
            // behind the removal.
            isShowHub = false;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mainView.removeView(hub);
                }
            });
        }
    }

    //endregion

}
