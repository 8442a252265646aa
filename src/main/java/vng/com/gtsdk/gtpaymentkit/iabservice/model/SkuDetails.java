package vng.com.gtsdk.gtpaymentkit.iabservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service lists it: price as shown to the user, price in micros and
 * ISO 4217 currency code.
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    long mPriceMicros;
    String mCurrency;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
        mPriceMicros = o.getLong("price_amount_micros");
        mCurrency = o.getString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
