/*
 * Turns a LINE sign-in into a backend user session. create runs the LINE kit's login and, on
 * success, posts the LINE id, name and token to the createUser endpoint. updateSession posts a
 * saved user's id and oauth code to the createGameSession endpoint. Both paths save the user and
 * report to the adapter's listener when the backend returns returnCode 1. Any other returnCode
 * logs the LINE user out before failing, while a network failure is passed on with nothing
 * cleared.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtlinekit.social.GTLineSocial;

/**
 * Logs in through the LINE kit, then registers or refreshes the user with the backend. Saved
 * users have type 6.
 */
public class LineLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {
        super.create(listener);
        // The kit is looked up by the name Line; without it no login is attempted.
        GTLineSocial GLS = (GTLineSocial) GTSocialManager.shared.getModule("Line");
        if (GLS != null) {
            // The kit's login shows the hub, and only the fail and cancel paths below hide it.
            GLS.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> result) {
                    // The kit's result map carries id, name and token as strings.
                    requestCreateUser((String) result.get("id"), (String) result.get("name"), (String) result.get("token"));
                }

                @Override
                public void onFail(String err) {
                    GTSDK.shared.hideHud();
                    LineLoginAdapter.this.listener.onFail(new Error(err));
                }

                @Override
                public void onCancel() {
                    // A cancel reaches the listener as a failure whose message names LINE.
                    GTSDK.shared.hideHud();
                    String msg = Utils.getString(R.string.mess_cancel_login, "LINE");
                    LineLoginAdapter.this.listener.onFail(new Error(msg));
                }
            });
        } else {
            Utils.throwException(new Exception("Line kit not found."));
        }
    }

    @Override
    public void updateSession(final UserInfo user, final LoginListener listener) {
        super.updateSession(user, listener);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String userID = user.userId;
        String oauthCode = user.oauthen;
        String timeStamp = Utils.getTimeStamp();
        // sig is computed by nH.decodeAll over gameID, userID, oauthCode, the same "1" sent as
        // appID, and the timestamp, in that order.
        String sig = nH.decodeAll(new String[]{gameID, userID, oauthCode, "1", timeStamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", userID);
        params.put("oauthCode", oauthCode);
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("appID", "1");
        params.put("ver", nH.decrypt("1.2.3"));
        String requestURL = Utils.getUserURL() + "/api/login/createGameSession/line";
        Request.post(requestURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                // returnCode 1 is success; a missing code reads as 0 and takes the failure path.
                if (response.optInt("returnCode") == 1) {
                    JSONObject data = response.optJSONObject("data");
                    // Each field is overwritten only when the backend sends it, so absent keys
                    // keep their saved values.
                    if (data.has("userID")) {
                        user.userId = data.optString("userID");
                    }
                    if (data.has("sessionID")) {
                        user.sessionId = data.optString("sessionID");
                    }
                    if (data.has("map")) {
                        // Boolean.parseBoolean gives true only for "true", ignoring case; any
                        // other text sets false.
                        user.map = Boolean.parseBoolean(data.optString("map"));
                    }
                    // The refresh time is stamped even when no field changed.
                    user.lastupdateSession = System.currentTimeMillis();
                    if (data.has("extInfo")) {
                        ExtManager.shared.setInfo(data.optJSONObject("extInfo"));
                    }
                    user.save();
                    LineLoginAdapter.this.listener.onSuccess(user);
                } else {
                    // A rejected session clears the saved LINE user and the kit's session before
                    // the failure is reported.
                    handleLogout();
                    LineLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {
                // Network errors pass through without a logout, so the saved user stays.
                LineLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    /**
     * Posts the LINE id and token with the device id to createUser; on returnCode 1 it builds,
     * saves and reports a new user.
     */
    private void requestCreateUser(final String socialID, final String userName, final String token) {
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        // sig covers gameID, socialID, token and timestamp, in that order; the device id is sent
        // but not signed.
        String sig = nH.decodeAll(new String[]{gameID, socialID, token, timeStamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceID", Utils.getDeviceID());
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("socialID", socialID);
        params.put("oauthCode", token);
        params.put("ver", nH.decrypt("1.2.3"));
        String requestURL = Utils.getUserURL() + "/api/login/createUser/line";
        Request.post(requestURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                if (response.optInt("returnCode") == 1) {
                    JSONObject data = response.optJSONObject("data");
                    UserInfo user = new UserInfo();
                    // The backend supplies the user and session ids; the LINE id, display name and
                    // token come from the kit's result.
                    user.userId = data.optString("userID");
                    user.sessionId = data.optString("sessionID");
                    user.oauthen = token;
                    user.socialId = socialID;
                    user.displayName = userName;
                    if (data.has("extInfo")) {
                        ExtManager.shared.setInfo(data.optJSONObject("extInfo"));
                    }
                    // handleLogout later loads the saved user by this LINE type.
                    user.type = LoginInfo.LoginType.Line;
                    user.lastupdateSession = System.currentTimeMillis();
                    user.save();
                    LineLoginAdapter.this.listener.onSuccess(user);
                } else {
                    // As with a rejected session, the saved LINE user and the kit session are
                    // cleared first.
                    handleLogout();
                    LineLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {
                LineLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    /**
     * Clears the saved type-6 user and the kit's session.
     */
    private void handleLogout() {
        // Either part may be missing; each is logged out only when found.
        UserInfo user = UserInfo.loadUserWithType(LoginInfo.LoginType.Line);
        SocialModule line = GTSocialManager.getModule(GTLineSocial.class);
        if (user != null)
            user.logout();
        if (line != null)
            line.logout();
    }
}
