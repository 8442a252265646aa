package vng.com.gtsdk.core.webpage;

/**
 * Told when the page opened by GTSDK.showPage is closed.
 */
public interface ShowPageListener {
    void onComplete();
    void onError(Error error);
}
