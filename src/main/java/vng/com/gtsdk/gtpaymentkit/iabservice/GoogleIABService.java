/*
 * Drives a single Google Play purchase through IabHelper. startSetup binds the service through
 * init and resolves the item to buy into its SkuDetails. startGGProcess then launches the
 * purchase, and onActivityResult must be fed the activity result for that flow to finish.
 * queryRewardItem and consumeAsync reuse the same bound helper, so init or startSetup has to run
 * before any of them, and destroy ends the binding.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabHelper;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabResult;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;

/**
 * One Google Play billing session: binds the service, buys one item or looks up the reward item,
 * and unbinds on destroy.
 */
public class GoogleIABService {
    /**
     * Request code of the purchase screen; the purchase listener only hears of an activity result
     * that carries this same code.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Null until init and again after destroy; only onActivityResult and destroy check it before
     * use.
     */
    private IabHelper mHelper;

    public interface GoogelServiceInitListener {
        void onSuccess();

        void onError(String mess);
    }

    /**
     * Success means the device supports in-app billing at the API level IabHelper checks; any
     * other result passes its message to onError.
     */
    public void init(final GoogelServiceInitListener listener) {
        mHelper = new IabHelper(Utils.getActivity());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    listener.onSuccess();
                } else {
                    listener.onError(result.getMessage());
                }
            }
        });
    }

    /**
     * Binds the service and looks up the item to buy.
     */
    public void startSetup(final PaymentInfo info, final GoogleInappInitCallback callback) {
        init(new GoogelServiceInitListener() {
            @Override
            public void onSuccess() {
                // Only this one item id is asked for, so the first entry, when present, is the
                // item to buy.
                mHelper.querySkuDetailsAsync(Collections.singletonList(info.getItemID()), new IabHelper.OnSkuDetailsFinishedListener() {
                    @Override
                    public void onSkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
                        if (result.isFailure()) {
                            callback.onInitFail(new Error(result.getMessage()));
                        } else if (skuDetails.isEmpty()) {
                            callback.onInitFail(new Error(Utils.getString(R.string.gt_payment_item_unavailable)));
                        } else {
                            callback.onInitSuccess(skuDetails.get(0));
                        }
                    }
                });
            }

            @Override
            public void onError(String mess) {
                callback.onInitFail(new Error(mess));
            }
        });
    }

    /**
     * Opens the store's purchase screen over MainActivity, whose onActivityResult hands the result
     * back through GTPaymentManager. A bought item is consumed before the callback hears of
     * it, so it can be bought again.
     */
    public void startGGProcess(PaymentInfo info, Bundle extraData, final ProcessGoogleCallack callback) {
        // The developer payload from PaymentInfo travels with the purchase; the outcome arrives
        // later through onActivityResult, not from this call.
        mHelper.launchPurchaseFlow(MainActivity.currentActivity, info.getItemID(), RC_REQUEST, info.toDeveloperPayload(), extraData, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                if (result.isSuccess()) {
                    // onSuccess runs after the consume finishes, whatever its result, and gets the
                    // purchase from the flow rather than the consumed one.
                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase consumed, IabResult consumeResult) {
                            callback.onSuccess(purchase);
                        }
                    });
                } else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    callback.onCancel();
                } else {
                    callback.onFail(new Error(result.getMessage()));
                }
            }
        });
    }

    /**
     * Before init or after destroy the result is dropped; otherwise the helper ignores any request
     * code but the one it stored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands over the first owned, unconsumed item (the pre-registration reward), or null when
     * there is none.
     */
    public void queryRewardItem(final QueryRewardItemListener listener) {
        mHelper.queryPurchasesAsync(new IabHelper.OnPurchasesFinishedListener() {
            @Override
            public void onPurchasesFinished(IabResult result, List<Purchase> purchases) {
                if (result.isFailure()) {
                    listener.onQueryFail(new Error(result.getMessage()));
                } else {
                    // A failed query goes to onQueryFail, so a partial list from the helper is
                    // never passed on.
                    listener.onQuerySuccess(purchases.isEmpty() ? null : purchases.get(0));
                }
            }
        });
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        mHelper.consumeAsync(purchase, listener);
    }

    /**
     * Clearing mHelper makes a later onActivityResult a no-op and lets destroy run twice.
     */
    public void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
