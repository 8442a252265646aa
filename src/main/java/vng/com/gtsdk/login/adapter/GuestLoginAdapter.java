/*
 * Creates and resumes guest accounts tied to the device. create posts the device ID to the guest
 * createUser endpoint and builds a new Guest-type UserInfo from the reply, including the account
 * name the server assigns. updateSession posts a saved guest's user ID along with the device ID to
 * the guest createGameSession endpoint and refreshes its session fields. No social module or oauth
 * code is involved, and both methods save the user before reporting success to the inherited
 * listener.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class GuestLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {
        super.create(listener);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String deviceID = Utils.getDeviceID();
        String timeStamp = Utils.getTimeStamp();
        // sig covers only gameID, deviceID and timestamp in that order; there is no social ID or
        // token for a guest.
        String sig = nH.decodeAll(new String[]{gameID, deviceID, timeStamp});
        // -- Tạo http request params
        HashMap params = new HashMap<>();
        params.put("deviceID", deviceID);
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("ver", nH.decrypt("1.2.3"));
        // -- Xác định API request
        String requestURL =  Utils.getUserURL() + "/api/login/createUser/guest";
        Request.post(requestURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                // Yêu cầu kết trai ve

                // Xác định returnCode
                if (response.has("returnCode")) {
                    // Parsed through a double, so "1" and "1.0" both give 1; a non-numeric value
                    // throws NumberFormatException out of this callback.
                    int returnCode = (int) Double.parseDouble(response.optString("returnCode"));
                    if (returnCode == 1) {
                        if (response.has("data")) {

                            // A new instance, so any field absent from data keeps the UserInfo
                            // default.
                            UserInfo userInstance = new UserInfo();
                            JSONObject data = response.optJSONObject("data");
                            if (data.has("userID")) {
                                userInstance.userId = data.optString("userID");
                            }
                            if (data.has("sessionID")) {
                                userInstance.sessionId = data.optString("sessionID");
                            }
                            if (data.has("map")) {
                                // Only "true" in any case sets map; any other string gives false.
                                userInstance.map = Boolean.parseBoolean(data.optString("map"));
                            }
                            if(data.has("accountName")){
                                // Guests have no social profile, so the display name is the
                                // account name the server returns.
                                userInstance.displayName = data.optString("accountName");
                            }
                            if(data.has("extInfo")) {
                                JSONObject ext = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(ext);
                            }
                            userInstance.type = LoginInfo.LoginType.Guest;
                            userInstance.lastupdateSession = System.currentTimeMillis();
                            // Saved before the listener is told, so onSuccess receives the stored
                            // instance.
                            userInstance.save();
                            GuestLoginAdapter.this.listener.onSuccess(userInstance);


                        } else {
                            // returnCode 1 without data is still a failure; optString yields ""
                            // when message is absent.
                            GuestLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                        }
                    } else {
                        // Lỗi: returnCode khác 1
                        String msg = "";
                        if (response.has("message")) {
                            msg = response.optString("message");
                        }

                        Error error = new Error(msg);
                        GuestLoginAdapter.this.listener.onFail(error);

                    }
                } else {
                    GuestLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {
                GuestLoginAdapter.this.listener.onFail(error);
            }
        });


    }

    /**
     * Refreshes the session of a saved guest by its userId; fields the reply omits keep their old
     * values, and lastupdateSession is set to now on success.
     */
    @Override
    public void updateSession(final UserInfo user, final LoginListener listener) {

        super.updateSession(user, listener);

        String gameID = GTSDK.shared.gameInfo.gameID;
        final String userID = user.userId;

        String timeStamp = Utils.getTimeStamp();
        // sig covers gameID, userID, the app ID "1" and timestamp; the device ID is sent but is
        // not part of it.
        String sig = nH.decodeAll(new String[]{gameID, userID, "1", timeStamp});
        // -- Tạo http request params
        HashMap params = new HashMap<>();
        params.put("deviceID", Utils.getDeviceID());
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("userID", userID);
        params.put("appID", "1");
        params.put("ver", nH.decrypt("1.2.3"));
        // -- Xác định API request
        String requestURL =  Utils.getUserURL() + "/api/login/createGameSession/guest";
        Request.post(requestURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                // Yêu cầu kết trai ve

                // Xác định returnCode
                if (response.has("returnCode")) {
                    int returnCode = (int) Double.parseDouble(response.optString("returnCode"));
                    if (returnCode == 1) {
                        if (response.has("data")) {
                            JSONObject data = response.optJSONObject("data");
                            if (data.has("userID")) {
                                // Update userID trong quá trình tạo này.
                                user.userId = data.optString("userID");
                            }
                            if (data.has("sessionID")) {
                                user.sessionId = data.optString("sessionID");
                            }
                            if (data.has("map")) {
                                String map = data.optString("map");
                                user.map = Boolean.parseBoolean(map);
                            }
                            // Set only on the success path, so a failed refresh leaves the
                            // previous time in place.
                            user.lastupdateSession = System.currentTimeMillis();
                            if(data.has("extInfo")) {
                                JSONObject ext = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(ext);
                            }
                            // Saved before the listener is told, so onSuccess receives the updated
                            // user.
                            user.save();
                            GuestLoginAdapter.this.listener.onSuccess(user);

                        } else {
                            GuestLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                        }
                    } else {
                        // Lỗi: returnCode khác 1
                        String msg = "";
                        if (response.has("message")) {
                            msg = response.optString("message");
                        }

                        Error error = new Error(msg);
                        GuestLoginAdapter.this.listener.onFail(error);

                    }
                } else {
                    // Không có returnCode
                    String msg = "";
                    // Same result as optString alone, which already yields "" for a missing key; a
                    // reply without returnCode fails with the message or "".
                    if (response.has("message")) {
                        msg = response.optString("message");
                    }

                    Error error = new Error(msg);
                    GuestLoginAdapter.this.listener.onFail(error);
                }
            }

            // Network errors reach the listener unchanged.
            @Override
            public void fail(Error error) {

                // ở đây mình callback lại cho listener và để app xử lý với Error này;
                GuestLoginAdapter.this.listener.onFail(error);
            }
        });


    }
}
