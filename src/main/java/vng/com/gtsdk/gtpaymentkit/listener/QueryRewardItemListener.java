/*
 * Callback that reports a queried purchase, or an Error when the query fails.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;

public interface QueryRewardItemListener {
    void onQuerySuccess(Purchase purchase);
    void onQueryFail(Error error);
}
