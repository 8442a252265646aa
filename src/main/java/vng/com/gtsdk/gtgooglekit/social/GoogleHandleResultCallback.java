/*
 * Google sign-in outcome: user info, an error text, or cancel.
 */
package vng.com.gtsdk.gtgooglekit.social;

public interface GoogleHandleResultCallback {
    void onSuccess(GTGoogleSocial.GoogleUserInfo googleUser);

    void onFailed(String error);

    void onCancel();
}
