/*
 * Recovers a guest account from an email and password by posting the MD5 of the password, the
 * email, a timestamp, the game ID, a version value and a sig value to the user server's
 * recoverGuestEmail endpoint. The sig value comes from nH, fed with the same values that are
 * posted. On returnCode 1 the response data becomes a saved Guest UserInfo, and a success alert
 * passes it on. Any other code, or a network failure, shows an alert instead, and the progress hub
 * shown at the start is hidden after either outcome.
 */
package vng.com.gtsdk.core.recovery.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class RecoveryGuestAdapter {
    public void recovery(String email, String password, final LoginListener listener) {
        GTSDK.shared.showHub();

        // Only the hash is sent, and the same hashed value feeds both the password field and the
        // nH input below.
        final String passwordMd5 = Utils.md5(password);

        String gameId = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        // The four inputs are passed in the order game ID, email, password hash, timestamp, using
        // the same variables that fill the gameID, email, password and timestamp fields.
        String sign = nH.decodeAll(new String[]{gameId, email, passwordMd5, timestamp});
        String version = nH.decrypt("1.2.3");

        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("password", passwordMd5);
        keyValues.put("email", email);
        keyValues.put("timestamp", timestamp);
        keyValues.put("sig", sign);
        keyValues.put("gameID", gameId);
        keyValues.put("ver", version);

        Request.post(Utils.getUserURL() + "/api/login/recoverGuestEmail", keyValues, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    // Only returnCode 1 counts as success; any other code shows the server's
                    // message field as an alert and does not call the listener.
                    if (response.getInt("returnCode") == 1) {
                        JSONObject data = response.getJSONObject("data");

                        String userId = data.getString("userID");
                        String accountName = data.getString("accountName");
                        String sessionId = data.getString("sessionID");

                        // Set to SDK
                        final UserInfo sdkUserInfo = new UserInfo();
                        sdkUserInfo.type = LoginInfo.LoginType.Guest;
                        sdkUserInfo.displayName = accountName;
                        sdkUserInfo.userId = userId;
                        sdkUserInfo.sessionId = sessionId;
                        sdkUserInfo.lastupdateSession = System.currentTimeMillis();
                        sdkUserInfo.email = data.optString("email");
                        // SupportViewController reads this flag: a saved guest with map set is
                        // offered only Recovery Account, not Protect Account.
                        sdkUserInfo.map = true;

                        // Save user
                        sdkUserInfo.save();

                        // The listener gets the user only when the alert's OK action runs, and
                        // GTSDK is closed right after that callback.
                        Utils.showAlert(Utils.getString(R.string.mess_recovert_successfull), R.string.button_ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                listener.onSuccess(sdkUserInfo);
                                // Close SDK
                                GTSDK.shared.close();
                            }
                        });

                    } else {
                        Utils.showAlert(response.getString("message"));
                    }
                    // This runs right after either alert is shown; a JSON error thrown above skips
                    // it and goes to Utils.throwException instead.
                    GTSDK.shared.hideHud();
                } catch (Exception e) {
                    Utils.throwException(e);
                }
            }

            @Override
            public void fail(Error error) {
                // The OK action is empty, so on a network failure the listener is never called.
                Utils.showAlert(error.getMessage(), R.string.button_ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                    }
                });
                GTSDK.shared.hideHud();
            }
        });
    }
}
