/*
 * Routes payment and reward calls to one static payment adapter loaded by class name from the
 * payment kit. init creates the shared instance and the adapter. pay, checkItemReward and
 * verifyRewared each create the adapter on demand if it is still missing, so they work even before
 * init. Payments start only after MainActivity.show reports ready, and the shared instance's
 * onActivityResult forwards results to the adapter.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public class GTPaymentManager {

    public static GTPaymentManager shared;

    private static final String PAYMENT_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";

    /**
     * Stays null when the adapter class cannot be created. The reward calls then do nothing, and
     * pay reports the problem through Utils.throwException.
     */
    private static BasePaymentAdapter pAdapter;

    public static void init() {
        shared = new GTPaymentManager();

        if (pAdapter == null) {
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }
    }

    public enum EnviromentMode {
        DEVELOPMENT,
        PRODUCTION,
        SANBOX
    }

    public static void pay(Activity activity, @NonNull final PaymentInfo paymemtInfo, @NonNull final PaymentListener listener){
        Utils.setActivity(activity);

        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                if (pAdapter == null) {
                    pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
                }
                if (pAdapter != null) {
                    // While a payment is in progress, a new request is dropped and its listener is
                    // not called here.
                    if (!pAdapter.isProcessing)
                        pAdapter.start(paymemtInfo, listener);
                } else {
                    Utils.throwException(new Exception("Hasnt implementation gtpaymentKit"));
                }
            }
        });
    }

    public static void checkItemReward(CheckHasRewardListener rewardListener) {
        if (pAdapter == null) {
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }
        if (pAdapter != null) {
            pAdapter.checkItemReward(rewardListener);
        }
    }

    public static void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener) {
        if (pAdapter == null) {
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }
        if (pAdapter != null) {
            pAdapter.verifyRewared(rewardInfo, verifyRewardListener);
        }
    }

    /**
     * Must be called on the shared instance, which exists only after init, so that store or
     * payment screens returning through another activity reach the adapter.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GTSDK_LOG","Payment onActivityResult");
        if (pAdapter != null) {
            pAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }


}
