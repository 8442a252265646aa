/*
 * Base for payment adapters. create instantiates a subclass by class name, and start records the
 * payment and listener and shows the hub. Each terminal callback clears isProcessing, notifies the
 * listener and closes the SDK UI. The wallet URL is static and shared by every adapter.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public abstract class BasePaymentAdapter {
    protected static final int ORDER_SUCCESS = 3;
    protected static final int POPUP_SHOW = 1;
    protected static final int ZALO_FORM_SHOW = 2;
    private static String WALLET_URL;
    protected PaymentListener listener;
    protected PaymentInfo paymentInfo;
    public Boolean isProcessing = false;

    public abstract void checkItemReward(CheckHasRewardListener checkHasRewardListener);

    public abstract void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener);

    public void setWalletUrl(String url) {
        WALLET_URL = url;
    }

    public static final String getWalletRoot() {
        if (WALLET_URL == null) {
            WALLET_URL = "https://wallet." + GTSDK.shared.gameInfo.gameID + ".games.example";
        }
        return WALLET_URL;
    }

    /**
     * Needs a fully qualified name with a public no-argument constructor; any failure, including a
     * class that is not a BasePaymentAdapter, returns null.
     */
    public static BasePaymentAdapter create(String adapter) {
        try {
            Constructor<?> constructor = Class.forName(adapter).getConstructor();
            constructor.setAccessible(true);
            return (BasePaymentAdapter) constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public void start(PaymentInfo info, PaymentListener callBack) {
        MainActivity.currentActivity.showHub();
        this.isProcessing = true;
        this.paymentInfo = info;
        this.listener = callBack;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Each of these four must follow start, which sets the listener.
     */
    protected void onSuccess() {
        this.isProcessing = false;
        this.listener.onSuccess();
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        this.isProcessing = false;
        this.listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onFail(String error) {
        this.isProcessing = false;
        this.listener.onFail(error);
        GTSDK.shared.close();
    }

    protected void onCancel() {
        this.isProcessing = false;
        this.listener.onCancel();
        GTSDK.shared.close();
    }
}
