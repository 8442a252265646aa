/*
 * Wraps the Play billing AIDL service for one billing session. startSetup binds the service and
 * must report success before the other calls, since they use the bound mService; dispose unbinds
 * it. Lookups, owned-item queries and consumes each run on a new thread over the service captured
 * at call time, and post their listener to the main looper. A purchase takes two steps:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult, fed the
 * activity result, matches them and reports once.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play billing service bound through its AIDL interface. Calls that may block
 * run on a worker thread; every listener is called on the main thread.
 */
public class IabHelper {
    /**
     * Codes returned by the billing service; zero is success, and IabResult treats anything else
     * as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes the helper makes up for failures on its own side; -1005 marks a user cancel, whether
     * it came from the activity result or from the service.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Version 3 is used for lookups, owned items and consumes; version 6 for the support check and
     * for buy intents, which carry extra params.
     */
    private static final int API_VERSION = 3;
    private static final int API_VERSION_EXTRA_PARAMS = 6;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnSkuDetailsFinishedListener {
        void onSkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    public interface OnPurchasesFinishedListener {
        void onPurchasesFinished(IabResult result, List<Purchase> purchases);
    }

    private Context mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by dispose so that a service connection arriving afterwards is ignored.
     */
    private boolean mDisposed = false;
    /**
     * Request code and listener of the purchase in flight; handleActivityResult matches against
     * the first and clears the second.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Worker threads post their results through this handler so that listeners run on the main
     * looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context) {
        // The application context is kept, so the binding does not hold an activity.
        mContext = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Drops the dead binding; calls that read mService afterwards get null.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection delivered after dispose must not touch the listener or set
                // mService.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Checks in-app support at version 6; any non-zero answer becomes a failed
                    // result carrying the service's own code.
                    int response = mService.isBillingSupported(API_VERSION_EXTRA_PARAMS, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If binding fails, the listener is called at once on the calling thread, and there is no
        // connection left for dispose to unbind.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Also works before setup ends or after a failed bind; a repeated call finds mServiceConn null
     * and skips the unbind.
     */
    public void dispose() {
        mDisposed = true;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Clearing the purchase listener means a purchase result arriving after dispose is
        // ignored.
        mPurchaseListener = null;
    }

    public void querySkuDetailsAsync(final List<String> skus, final OnSkuDetailsFinishedListener listener) {
        // The service is read once here, so the worker keeps using the binding as it was at call
        // time even if dispose runs meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Sku details retrieved.");
                List<SkuDetails> details = new ArrayList<>();
                try {
                    // On failure details stays the empty list, so the listener gets a list either
                    // way, empty on error.
                    details = querySkuDetails(service, skus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult fResult = result;
                final List<SkuDetails> fDetails = details;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsFinished(fResult, fDetails);
                    }
                });
            }
        }).start();
    }

    private List<SkuDetails> querySkuDetails(IInAppBillingService service, List<String> skus) throws IabException {
        List<SkuDetails> details = new ArrayList<>();
        Bundle query = new Bundle();
        // The Bundle takes an ArrayList, so the ids are copied into one. Example: ids a and b with
        // only a known to the store give one SkuDetails.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        try {
            Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(skuDetails);
            // A missing response code counts as OK; see getResponseCode.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error querying sku details.");
            }
            for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                details.add(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing sku details.", e);
        }
        return details;
    }

    /**
     * Needs a service bound by a successful startSetup; the outcome arrives later through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, String developerPayload, Bundle extraParams, OnIabPurchaseFinishedListener listener) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntentExtraParams(API_VERSION_EXTRA_PARAMS, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload, extraParams);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only once the buy intent is in hand, so an early error reports straight to
            // the listener with nothing left pending.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that handleActivityResult cannot report this flow a second time.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Results that do not belong to the purchase flow started here are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is taken and cleared before any report, so each flow reports at most once.
        if (requestCode != mRequestCode || mPurchaseListener == null) return;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // A null intent counts as a bad response even when the user canceled.
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
            return;
        }
        // With no RESPONSE_CODE extra the response is taken as OK, so only resultCode decides.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Example: RESULT_OK with response 1 falls to the cancel branch, and RESULT_OK with
        // response 7 falls to the last branch and reports 7.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(purchaseData, dataSignature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            // The cancel is reported with the helper's -1005, not the service's code 1.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        }
    }

    /**
     * Lists the in-app items the user owns and has not consumed.
     */
    public void queryPurchasesAsync(final OnPurchasesFinishedListener listener) {
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchases retrieved.");
                // Declared outside the try, so pages read before an error or before a non-OK page
                // still reach the listener along with the failed result.
                final List<Purchase> purchases = new ArrayList<>();
                try {
                    String continueToken = null;
                    do {
                        // Each call returns one page; its continuation token, when not null or
                        // empty, asks for the next page.
                        Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                        int response = getResponseCode(ownedItems);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error querying owned items.");
                            break;
                        }
                        ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                        ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                        // The data and signature lists are read as parallel lists of the same
                        // size.
                        for (int i = 0; i < dataList.size(); i++) {
                            purchases.add(new Purchase(dataList.get(i), signatureList.get(i)));
                        }
                        continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
                    } while (continueToken != null && !continueToken.isEmpty());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing owned items.");
                }
                final IabResult fResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesFinished(fResult, purchases);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumes by purchase token; the service's answer code becomes the result, so
                    // any non-zero answer is a failure.
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult fResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, fResult);
                    }
                });
            }
        }).start();
    }

    private static int getResponseCode(Bundle b) {
        // An absent RESPONSE_CODE key reads as OK.
        return b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }
}
