/*
 * Receives the product details that a product list lookup found.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import java.util.List;

import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;

public interface ProductListListener {
    void onFinished(List<SkuDetails> listProduct);
}
