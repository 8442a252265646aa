/*
 * Looks up store details for a list of product ids with a fresh billing helper per call. Setup
 * failure and lookup failure both end with the listener getting an empty list, because the
 * helper's lookup leaves its list empty when it fails. Either way the helper is disposed before
 * the listener runs, so no binding outlives the call.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabHelper;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabResult;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

/**
 * Asks Google Play billing for the store details of the given products. The listener gets the
 * products the store knows; on a billing error it gets an empty list.
 */
public class ProductListAdapter extends BaseProductListAdapter {
    private static final String TAG = "GTProductListAdapter";

    @Override
    public void getProductList(Activity context, final List<String> productIds, final ProductListListener listener) {
        // Each call makes its own helper, so separate lookups never share a binding.
        final IabHelper helper = new IabHelper(context);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Log.d(TAG, result.getMessage());
                    helper.dispose();
                    listener.onFinished(new ArrayList<SkuDetails>());
                    return;
                }
                helper.querySkuDetailsAsync(productIds, new IabHelper.OnSkuDetailsFinishedListener() {
                    @Override
                    public void onSkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
                        // A failed lookup is only logged. skuDetails is then the empty list, so
                        // the listener is still called.
                        if (result.isFailure()) {
                            Log.d(TAG, result.getMessage());
                        }
                        helper.dispose();
                        listener.onFinished(skuDetails);
                    }
                });
            }
        });
    }
}
