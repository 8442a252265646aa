// Stand-in for the Google Play store's billing service (the app side of IInAppBillingService) and
// its purchase screen. It sells a small catalogue of in-app products; a buy is answered "user
// cancelled" and nothing is charged unless test code sets `paid` on the binder. Bought items stay
// owned until consumed; grantReward makes an item owned the way the store grants a
// pre-registration reward (test code only).
// The host binds it: ShadowApplication.setComponentNameAndServiceForBindService(
//     new ComponentName("com.android.vending", FakeBillingService.class.getName()),
//     new FakeBillingService.Binder(application)).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class FakeBillingService {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    static final String EXTRA_RESULT = "STAND_IN_ACTIVITY_RESULT";

    /** productId -> {price shown, price in micros, currency} */
    static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("gt1.gem.60", new String[]{"$0.99", "990000", "USD"});
        CATALOGUE.put("gt1.gem.300", new String[]{"$4.99", "4990000", "USD"});
        CATALOGUE.put("gt1.gem.980", new String[]{"$14.99", "14990000", "USD"});
        CATALOGUE.put("gt1.retry.gem.120", new String[]{"$1.99", "1990000", "USD"});
        CATALOGUE.put("gt1.prereg.pack", new String[]{"$0.99", "990000", "USD"});
    }

    /** Signature of a purchase: Base64 of the SHA-256 of the purchase JSON. */
    public static String sign(String purchaseData) {
        try {
            // A bare SHA-256 digest, unlike the real store's RSA signature made with the app's
            // key, so a check against the app's public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Binder extends IInAppBillingService.Stub {
        /** Whether a buy is charged. Only test code sets it. */
        public volatile boolean paid;

        private final Context context;
        /** purchaseToken -> {purchase JSON, signature, productId} */
        private final Map<String, String[]> owned = new LinkedHashMap<>();
        private int buyRequest;

        public Binder(Context context) {
            this.context = context;
        }

        /** Makes the item owned, as the store does when it grants a pre-registration reward. */
        public synchronized void grantReward(String sku) {
            addPurchase(context.getPackageName(), sku, "");
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" at API 3 to 6 gets RESULT_OK, while the real service also supports
            // "subs".
            return apiVersion >= 3 && apiVersion <= 6 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String[] item = CATALOGUE.get(sku);
                if (item == null) continue;
                try {
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("price", item[0])
                            .put("price_amount_micros", Long.parseLong(item[1]))
                            .put("price_currency_code", item[2])
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public synchronized Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            Bundle result = new Bundle();
            if (!CATALOGUE.containsKey(sku)) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return result;
            }
            for (String[] purchase : owned.values()) {
                if (purchase[2].equals(sku)) {
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            Intent screen = new Intent(context, BuyActivity.class);
            // When paid is set, the purchase is recorded here, before the screen opens, unlike the
            // real store, which records it only when the user completes the flow.
            if (paid) {
                String[] purchase = addPurchase(packageName, sku, developerPayload);
                screen.putExtra(EXTRA_RESULT, Activity.RESULT_OK);
                screen.putExtra("RESPONSE_CODE", RESULT_OK);
                screen.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
                screen.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
            } else {
                screen.putExtra(EXTRA_RESULT, Activity.RESULT_CANCELED);
                screen.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++buyRequest, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT));
            return result;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            // The type and continuation token are ignored: all owned items come back in one page,
            // with no INAPP_PURCHASE_ITEM_LIST as the real service gives.
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }

        private String[] addPurchase(String packageName, String sku, String developerPayload) {
            String token = UUID.randomUUID().toString();
            String json;
            try {
                json = new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 18))
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", token)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            String[] purchase = {json, sign(json), sku};
            owned.put(token, purchase);
            return purchase;
        }
    }

    /** The store's purchase screen: returns the outcome the service decided for this buy. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No screen is shown; it finishes at once with the outcome decided earlier.
            setResult(getIntent().getIntExtra(EXTRA_RESULT, Activity.RESULT_CANCELED), new Intent().putExtras(getIntent()));
            finish();
        }
    }
}
