/*
 * Parses a purchase from the service's JSON, keeping the raw JSON and the signature unchanged
 * beside the sku and purchase token read from it.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // A missing productId or purchaseToken throws JSONException, which IabHelper reports as a
        // bad response.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
