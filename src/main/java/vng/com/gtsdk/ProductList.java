/*
 * Fetches product details through a payment adapter that is created from a class name on first use
 * and then cached in a static field.
 */
package vng.com.gtsdk;

import android.app.Activity;

import java.util.List;

import vng.com.gtsdk.gtpaymentkit.adapter.BaseProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductList {

    private static BaseProductListAdapter pAdapter;
    private static final String PRODUCT_LIST_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.ProductListAdapter";

    public static void getProductList (
        Activity context,
        List<String> productIds,
        ProductListListener listener
    ) {
        // Creation is retried on each call while it yields null. If the adapter stays null, the
        // request is dropped and the listener is never called.
        if ( pAdapter == null ) {
            pAdapter = BaseProductListAdapter.create(PRODUCT_LIST_ADAPTER_CLASS);
        }

        if ( pAdapter != null ) {
            pAdapter.getProductList(
                context,
                productIds,
                listener
            );
        }
    }
}
