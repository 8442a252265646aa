package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;

/**
 * Callback interface exports to app to get data return
 **/
public interface GoogleInappInitCallback {
    /**
     * Delivers the SkuDetails once initialization succeeds.
     */
    void onInitSuccess(SkuDetails skuDatails);

    void onInitFail(Error error);
}
