package vng.com.gtsdk.core.usernotification.ViewController;

/**
 * Told when a page shown by UserNotificationViewController is closed, or why it could not open.
 */
public interface UserNotificationListener {
    void onComplete();
    void onError(Error error);
}
