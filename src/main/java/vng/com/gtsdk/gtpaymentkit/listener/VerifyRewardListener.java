/*
 * Reward verification end: success, failure not to retry, or retryable failure.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface VerifyRewardListener {
    void onFinishSuccess(String message);

    void onFinishFailNonRetry(String message);

    void onFinishFailToRetry(String message);
}
