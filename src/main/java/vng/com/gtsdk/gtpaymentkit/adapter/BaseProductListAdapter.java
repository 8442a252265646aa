package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;

import java.util.List;

import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public abstract class BaseProductListAdapter {

    public abstract void getProductList(Activity context, List<String> productIds, ProductListListener listener);

    /**
     * Needs the fully qualified name of a subclass with a public no-arg constructor. Any failure
     * returns null.
     */
    public static BaseProductListAdapter create(String adapter) {
        try {
            return (BaseProductListAdapter) Class.forName(adapter).getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
