/*
 * Google Play in-app payment adapter. start refuses an item that still has an unverified purchase,
 * then builds a GoogleIABService. Once setup delivers the item's SkuDetails to onInitSuccess,
 * startGGProcess runs the purchase with this adapter as its callback. A completed purchase becomes
 * a signed receipt request posted to the wallet URL; the reply either finishes the payment or
 * fails it, and retryable failures queue the receipt in VerifyTask. Every outcome ends with an
 * alert whose OK button calls the base class callback. A second path queries the pre-registration
 * reward item, registers it with the reward server and consumes it.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.iabservice.GoogleIABService;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabHelper;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabResult;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

public class PaymentAdapter extends BasePaymentAdapter implements ProcessGoogleCallack, GoogleInappInitCallback, VerifyCallback {
    private static final String GOOGLE = "google";
    private static final String GOOGLE_CODE = "5";
    private static final String TAG = "GTPaymentAdapter";
    private static final String URL_DEVELOPMENT = "https://dev-billing.example/fe/api/iap/payIap";
    private static final String URL_PRODUCTION = "https://billing.example/fe/api/iap/payIap";
    /**
     * Built once when the class is initialized, from the game ID, so GTSDK.shared.gameInfo must
     * already be set when this class is first used.
     */
    private static final String URL_REWARD_REGISTRATION = "https://api.rewards.example/v1.0/" + GTSDK.shared.gameInfo.gameID.toLowerCase() + "/pre-registration-reward/deliveryPackage/";
    private static final String URL_SANBOX = "https://sandbox-billing.example/fe/api/iap/payIap";
    private GoogleIABService googleIABService;
    private SkuDetails skuDetails;

    public PaymentAdapter() {
        // Without a client key the exception is raised and setup stops, so neither the wallet URL
        // nor the VerifyTask is set up.
        if (GTSDK.shared.gameInfo.clientKey.isEmpty()) {
            Utils.throwException(new Exception("Havent config clientKey payment"));
            return;
        }
        // verifyProcess posts receipts to this production URL through getWalletRoot; the static
        // value is shared with other adapters.
        setWalletUrl(URL_PRODUCTION);
        // Starts the VerifyTask that receives the receipts queued by addPurchasedToVerifyTask.
        VerifyTask.getInstance(this).start();
    }

    public void start(PaymentInfo info, PaymentListener callBack) {
        super.start(info, callBack);
        // super.start has already shown the hub and set isProcessing; handleOnFail ends in the
        // base onFail, which clears it.
        if (VerifyTask.getInstance(this).isIteamHasNotVerified(info.getItemID())) {
            handleOnFail(Utils.getString(R.string.mess_process_verify_dont_success));
            return;
        }
        // Each purchase gets a new service, and onActivityResult forwards to whichever service is
        // current.
        this.googleIABService = new GoogleIABService();
        this.googleIABService.startSetup(info, this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.googleIABService != null) {
            this.googleIABService.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onHandlePurchase(Purchase purchase) {
        verifyReciept(purchase);
    }

    /**
     * Sorts keys in ascending order and joins only the values, with no separators; for {b=2, a=1}
     * it returns 12, and a null value adds the text null.
     */
    public static String softParams(HashMap<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        String sigClear = "";
        for (String key : keys) {
            sigClear = sigClear + params.get(key);
        }
        return sigClear;
    }

    /**
     * The sorted value string and the game's secret key go to nH.decodeWithKey, whose result
     * becomes the sig value.
     */
    public static String buildSig(HashMap<String, String> params) {
        return nH.decodeWithKey(GTSDK.shared.gameInfo.secrectKey, softParams(params));
    }

    /**
     * Uses the same key ordering as softParams, over Object values that string concatenation turns
     * into text.
     */
    public static String buildRewardSig(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        String sigOriginal = "";
        for (String key : keys) {
            sigOriginal = sigOriginal + params.get(key);
        }
        // The reward secret is prefixed to the sorted value string before nH.decrypt.
        return nH.decrypt(GTSDK.shared.gameInfo.rewardSecrectKey + sigOriginal);
    }

    public void verifyReciept(Purchase mPurchase) {
        // Relies on skuDetails stored by onInitSuccess and on paymentInfo set by start.
        HashMap<String, String> receiptParams = new HashMap<>();
        String ts = Utils.getTimeStamp();
        // Integer division truncates: 1490000000 micros gives 1490, and 990000 micros gives 0.
        String price = String.valueOf(this.skuDetails.getPriceMicros() / 1000000);
        receiptParams.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        receiptParams.put("userID", this.paymentInfo.getUserID());
        receiptParams.put("serverID", this.paymentInfo.getServerID());
        receiptParams.put("roleID", this.paymentInfo.getRoleID());
        receiptParams.put("productID", this.paymentInfo.getItemID());
        receiptParams.put("appTransID", this.paymentInfo.getAppTransID());
        receiptParams.put("addInfo", this.paymentInfo.getAddInfo());
        receiptParams.put("paymentGatewayID", GOOGLE_CODE);
        receiptParams.put("paymentPartnerID", GOOGLE);
        receiptParams.put("pmcID", "playstore");
        receiptParams.put("providerID", "playstore");
        receiptParams.put("amount", price);
        receiptParams.put("country", GTSDK.shared.gameInfo.country.code);
        receiptParams.put("currency", this.skuDetails.getCurrency());
        receiptParams.put("ts", ts);
        receiptParams.put("lang", Utils.getLocaleLanguage(Utils.getActivity()).toUpperCase());
        receiptParams.put("receiptSign", mPurchase.getSignature());
        receiptParams.put("receipt", mPurchase.getOriginalJson());
        // sig is computed before it is put, so it covers every other parameter but not itself.
        receiptParams.put("sig", buildSig(receiptParams));
        // The tracking event is sent before verification, whatever its result.
        Tracker.SendAFLogTracking(Utils.getActivity(), this.skuDetails.getPrice(), price, "33", this.paymentInfo.getItemID(), this.skuDetails.getCurrency());
        verifyProcess(new ReceiptVerifyInfo(receiptParams), this);
    }

    public void verifyProcess(final ReceiptVerifyInfo receiptVerifyInfo, final VerifyCallback verifyCallback) {
        Request.post(getWalletRoot(), receiptVerifyInfo.getReceiptParams(), new RequestListener() {
            public void success(JSONObject response) {
                Log.d(TAG, "reposes :" + response.toString());
                if (response != null) {
                    try {
                        int returnCode = response.getInt("returnCode");
                        String returnMessage = response.getString("returnMessage");
                        // Passing receiptVerifyInfo lets onVerifyFail queue the receipt. The
                        // default case passes null, so other codes fail without queuing, while 1
                        // completes the payment.
                        switch (returnCode) {
                            case -70:
                            case -8:
                            case -503:
                                // verification can be retried later
                                verifyCallback.onVerifyFail(receiptVerifyInfo, returnMessage);
                                return;
                            case 1:
                                verifyCallback.onVerifySuccess();
                                return;
                            default:
                                verifyCallback.onVerifyFail(null, returnMessage);
                                return;
                        }
                    } catch (JSONException e) {
                        // A malformed reply is treated like a retryable failure, and the receipt
                        // is queued.
                        verifyCallback.onVerifyFail(receiptVerifyInfo, e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                }
            }

            public void fail(Error mError) {
                // Network failures also keep the receipt for retry.
                verifyCallback.onVerifyFail(receiptVerifyInfo, mError.getMessage());
            }
        });
    }

    public void addPurchasedToVerifyTask(ReceiptVerifyInfo mVerifyInfo) {
        // Only a receipt whose count is below zero is queued, after update() is called on it, so
        // one already counted is not added again.
        if (mVerifyInfo.getCountVerified() < 0) {
            Log.d(TAG, "Add " + mVerifyInfo.getSkuID() + " for first times ");
            mVerifyInfo.update();
            VerifyTask.getInstance(this).addPurchase(mVerifyInfo);
        }
    }

    public void queryRewardItem(final QueryRewardItemListener queryRewardItemListener) {
        // Destroys any previous service, including one left from a purchase, before building a
        // fresh one for the query.
        if (this.googleIABService != null) {
            this.googleIABService.destroy();
            this.googleIABService = null;
        }
        this.googleIABService = new GoogleIABService();
        this.googleIABService.init(new GoogleIABService.GoogelServiceInitListener() {
            public void onSuccess() {
                PaymentAdapter.this.googleIABService.queryRewardItem(queryRewardItemListener);
            }

            public void onError(String mess) {
                // Init errors become a query failure carrying the same message.
                queryRewardItemListener.onQueryFail(new Error(mess));
            }
        });
    }

    public void checkItemReward(final CheckHasRewardListener checkHasRewardListener) {
        queryRewardItem(new QueryRewardItemListener() {
            public void onQuerySuccess(Purchase mPurchase) {
                // Reports only whether a reward purchase exists.
                if (mPurchase != null) {
                    checkHasRewardListener.onSuccess(true);
                } else {
                    checkHasRewardListener.onSuccess(false);
                }
            }

            public void onQueryFail(Error error) {
                checkHasRewardListener.onError(error.getMessage());
            }
        });
    }

    public void verifyRewared(final RewardInfo rewardInfo, final VerifyRewardListener verifyRewardListener) {
        queryRewardItem(new QueryRewardItemListener() {
            public void onQuerySuccess(Purchase mPurchase) {
                // A missing reward purchase cannot succeed on retry, while a failed query can.
                if (mPurchase == null) {
                    verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.mess_dont_register_item_reward));
                } else {
                    PaymentAdapter.this.handleRewaredRegistrationSuccess(rewardInfo, mPurchase, verifyRewardListener);
                }
            }

            public void onQueryFail(Error error) {
                verifyRewardListener.onFinishFailToRetry(error.getMessage());
            }
        });
    }

    private void handleRewaredRegistrationSuccess(RewardInfo info, final Purchase mPurchase, final VerifyRewardListener verifyRewardListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("packageID", mPurchase.getSku());
        params.put("userID", info.getUserID());
        params.put("serverID", info.getServerID());
        params.put("roleID", info.getRoleID());
        params.put("appID", GTSDK.shared.gameInfo.gameID.toLowerCase());
        params.put("transID", info.getAppTransID());
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        // The signature covers the seven fields above but not embedData, which is added after it.
        params.put("sig", buildRewardSig(params));
        JSONObject obj = new JSONObject();
        try {
            obj.put("receipt", mPurchase.getOriginalJson());
            obj.put("receiptsign", mPurchase.getSignature());
            // If building the JSON fails, embedData is left out and the request is still sent.
            params.put("embedData", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request.postURLEncode(URL_REWARD_REGISTRATION, params, new RequestListener() {
            public void success(JSONObject response) {
                try {
                    int returnCode = response.getInt("returnCode");
                    // The message passed on is the English text from returnMessageInLang.
                    String returnMessage = response.getJSONObject("returnMessageInLang").getString("en");
                    switch (returnCode) {
                        // Codes -21 and 1 both consume the purchase, ignoring the consume result
                        // and not waiting for it. -21 is reported as a final failure and 1 as
                        // success, while other codes leave the purchase unconsumed.
                        case -21:
                            PaymentAdapter.this.googleIABService.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                }
                            });
                            verifyRewardListener.onFinishFailNonRetry(returnMessage);
                            return;
                        case 1:
                            PaymentAdapter.this.googleIABService.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                }
                            });
                            verifyRewardListener.onFinishSuccess(returnMessage);
                            return;
                        default:
                            verifyRewardListener.onFinishFailNonRetry(returnMessage);
                            return;
                    }
                } catch (JSONException e) {
                    // An unreadable reply is final, while a network failure below is retryable;
                    // both report the connection error text.
                    e.printStackTrace();
                    verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.mess_error_connection));
                }
            }

            public void fail(Error mError) {
                verifyRewardListener.onFinishFailToRetry(Utils.getString(R.string.mess_error_connection));
            }
        });
    }

    /**
     * The service is destroyed, and the listener is notified only when the user presses OK on the
     * alert, through the base no-argument onSuccess.
     */
    public void onVerifySuccess() {
        if (this.googleIABService != null) {
            this.googleIABService.destroy();
        }
        Utils.showAlert(Utils.getString(R.string.mess_notice), Utils.getString(R.string.mess_notice_payment_success), Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
            public void handle() {
                PaymentAdapter.this.onSuccess();
            }
        });
    }

    /**
     * Shared failure exit: destroys the service, shows the message, and on OK calls the base
     * onFail with the same text.
     */
    public void handleOnFail(final String mess) {
        if (this.googleIABService != null) {
            this.googleIABService.destroy();
        }
        Utils.showAlert(Utils.getString(R.string.mess_notice), mess, Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
            public void handle() {
                PaymentAdapter.this.onFail(mess);
            }
        });
    }

    /**
     * A null receipt means nothing is queued; the user still sees the failure.
     */
    public void onVerifyFail(ReceiptVerifyInfo mVerifyInfo, String mess) {
        if (mVerifyInfo != null) {
            addPurchasedToVerifyTask(mVerifyInfo);
        }
        handleOnFail(mess);
    }

    /**
     * Overrides the base onCancel, so a cancelled purchase reaches the listener through onFail
     * with the text User cancel.
     */
    public void onCancel() {
        handleOnFail("User cancel");
    }

    /**
     * Overload from the purchase callback, distinct from the base onSuccess(); it starts receipt
     * verification.
     */
    public void onSuccess(Purchase mPurchase) {
        onHandlePurchase(mPurchase);
    }

    /**
     * Overload taking an Error, while the base onFail takes a String.
     */
    public void onFail(Error error) {
        handleOnFail(error.getMessage());
    }

    public void onInitSuccess(SkuDetails mSkuDetails) {
        // Kept for verifyReciept, which reads the price micros, formatted price and currency from
        // it.
        this.skuDetails = mSkuDetails;
        Bundle extraData = new Bundle();
        // accountId carries the payment's user ID into the purchase flow.
        extraData.putString("accountId", this.paymentInfo.getUserID());
        this.googleIABService.startGGProcess(this.paymentInfo, extraData, this);
    }

    public void onInitFail(Error error) {
        handleOnFail(error.getMessage());
    }
}
