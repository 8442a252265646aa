/*
 * Receives a social kit call's outcome: a result, a failure message, or a cancel.
 */
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);

    void onFail(String error);

    void onCancel();
}
