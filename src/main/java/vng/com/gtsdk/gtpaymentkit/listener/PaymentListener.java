/*
 * Payment outcome: success, still processing, failure with a reason, or cancel.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onSuccess();

    void onProcessing();

    void onFail(String reason);

    void onCancel();
}
