package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;

/**
 * Callback interface trả kết quả thanh toán cho nhà phát triển
 */
public interface ProcessGoogleCallack {
    void onSuccess(Purchase purchase);

    void onFail(Error error);

    /**
     * Cancellation has its own callback, separate from onFail.
     */
    void onCancel();
}
