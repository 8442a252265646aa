package vng.com.gtsdk.core.customersupport;

/**
 * Told when the customer support page is closed, or why it could not open (no logged-in user).
 */
public interface CustomerSupportListener {
    void onComplete();
    void onError(Error error);
}
