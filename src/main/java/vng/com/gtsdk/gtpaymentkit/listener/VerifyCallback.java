package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

/**
 * A non-null receipt in onVerifyFail means the verification can be retried later.
 */
public interface VerifyCallback {
    void onVerifySuccess();

    void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String errmsg);
}
