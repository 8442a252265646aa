/*
 * Receives the choice made in the login warning dialog: guest or LINE.
 */
package vng.com.gtsdk.core.line.listener;

public interface WarningLoginDialogListener {
    void onLoginGuest();

    void onLoginLine();
}
