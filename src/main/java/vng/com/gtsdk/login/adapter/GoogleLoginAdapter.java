/*
 * Signs a player in with Google and exchanges that identity for a game-server user. create starts
 * the Google module's login, and on success requestCreateUser reads the user ID, oauth code, name
 * and email kept in the module's gInfo and posts them to the createUser endpoint. updateSession
 * first checks whether the Google account has expired; if so, a silent Google login supplies a
 * fresh oauth code before requestUpdateSession posts to createGameSession, otherwise it posts at
 * once. The field GS holds the module across these calls, and every result is reported through the
 * inherited listener.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtgooglekit.social.GoogleHandleResultCallback;

public class GoogleLoginAdapter extends LoginAdapter {

    /**
     * Set in create and again in the expiry branch of updateSession; requestCreateUser does its
     * own lookup instead of reading this field.
     */
    private GTGoogleSocial GS;

    @Override
    public void create(final LoginListener listener) {
        super.create(listener);
         // Looked up by the key "Google" and cast; null means no module is registered and falls to
         // the else branch.
         GS = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        if (GS != null) {
            GS.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> data) {
                    // The data map is ignored; requestCreateUser reads the module's gInfo, so the
                    // module must have filled it before calling onSuccess.
                    requestCreateUser();

                }

                @Override
                public void onFail(String err) {
                    GTSDK.shared.hideHud();
                    GoogleLoginAdapter.this.listener.onFail(new Error(err));


                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    // A cancel reaches the listener through onFail, carrying the localized cancel
                    // message filled with "Google".
                    String msg = Utils.getString(R.string.mess_cancel_login, "Google");
                    GoogleLoginAdapter.this.listener.onFail(new Error(msg));

                }
            });

        } else {
            // This path makes no listener call.
            Utils.throwException(new Exception("Google module not found."));
        }


    }

    /**
     * Refreshes the game session of a saved Google user, renewing its oauth code through a silent
     * login first when the account has expired; every outcome goes through the inherited listener.
     */
    @Override
    public void updateSession(final UserInfo user, final LoginListener listener) {
        super.updateSession(user, listener);

        // Check google account isExpried
        if(GTGoogleSocial.isAccountEpried(Utils.getActivity())){
            Log.d("GTSDK", "Google Account has been expried");

            // The module is fetched again here because updateSession can run on an adapter whose
            // create was never called, leaving GS unset.
            GS = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
            if (GS != null) {
                GS.googleSilentLogin(new GoogleHandleResultCallback() {
                    @Override
                    public void onSuccess(GTGoogleSocial.GoogleUserInfo googleUser) {
                        // The fresh code replaces user.oauthen before the request, so the
                        // signature and params use it; the user is saved only if the server then
                        // accepts it.
                        user.oauthen = googleUser.oauthCode;
                        requestUpdateSession(user, listener);

                    }

                    @Override
                    public void onCancel() {
                        // If the silent login is cancelled or fails, the player is logged out
                        // through GTLoginManager and the failure is reported; a cancel carries the
                        // literal message "Cancel".
                        GTLoginManager.logout();
                        GoogleLoginAdapter.this.listener.onFail(new Error("Cancel"));
                    }

                    @Override
                    public void onFailed(String err) {
                        GTLoginManager.logout();
                        GoogleLoginAdapter.this.listener.onFail(new Error(err));
                    }
                });


            }

        }else{
            // The account has not expired, so the stored oauthen is sent unchanged.
            requestUpdateSession(user, listener);

        }


    }

    /**
     * Posts userID, oauthCode and the app ID "1" to the Google createGameSession endpoint and
     * updates the given user from the reply; unlike the Facebook adapter, a returnCode other than
     * 1 does not log out.
     */
    public void requestUpdateSession(final UserInfo user, final LoginListener listener) {
        String userID = user.userId;
        final String oauthCode = user.oauthen;
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        // sig covers gameID, userID, oauthCode, "1" and timestamp in that order, matching the
        // params sent below.
        String sig = nH.decodeAll(new String[]{gameID, userID, oauthCode, "1", timeStamp});
        // -- Tạo http request params
        HashMap params = new HashMap<>();
        params.put("userID", userID);
        params.put("oauthCode", oauthCode);
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("appID", "1");
        params.put("ver", nH.decrypt("1.2.3"));
        // -- Xác định API request
        String requestURL = Utils.getUserURL() + "/api/login/createGameSession/google";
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
                                // Only "true" in any case gives true; any other string, such as
                                // "1", gives false.
                                user.map = Boolean.parseBoolean(map);
                            }

                            user.lastupdateSession = System.currentTimeMillis();
                            if(data.has("extInfo")) {
                                JSONObject ext = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(ext);
                            }
                            // Saved before the listener is told, so onSuccess receives the
                            // refreshed instance.
                            user.save();
                            GoogleLoginAdapter.this.listener.onSuccess(user);


                        } else {
                            GoogleLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                        }
                    } else {
                        // Lỗi: returnCode khác 1
                        String msg = "";
                        if (response.has("message")) {
                            msg = response.optString("message");
                        }

                        Error error = new Error(msg);
                        GoogleLoginAdapter.this.listener.onFail(error);

                    }
                } else {
                    GoogleLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {

                // ở đây mình callback lại cho listener và để app xử lý với Error này;
                GoogleLoginAdapter.this.listener.onFail(error);
            }
        });


    }

    /**
     * Reads the identity the Google module holds after login and asks the server to create or
     * fetch the matching user, then builds a new Google-type UserInfo from the reply plus the
     * module's name and email.
     */
    private void requestCreateUser() {

        GTGoogleSocial googleModule = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        // gInfo and its fields are captured final, so the success callback stores the same oauth
        // code that was signed and sent.
        final GTGoogleSocial.GoogleUserInfo gInfo = googleModule.gInfo;
        final String socialID = gInfo.userID;
        final String oauthCode = gInfo.oauthCode;
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        String sig = nH.decodeAll(new String[]{gameID, socialID, oauthCode, timeStamp});
        // -- Tạo http request params
        HashMap params = new HashMap<>();
        params.put("deviceID", Utils.getDeviceID());
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("socialID", socialID);
        params.put("oauthCode", oauthCode);
        params.put("ver", nH.decrypt("1.2.3"));
        // -- Xác định API request
        String requestURL =  Utils.getUserURL() + "/api/login/createUser/google";
        Request.post(requestURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                // Yêu cầu kết trai ve

                // Xác định returnCode
                if (response.has("returnCode")) {
                    int returnCode = (int) Double.parseDouble(response.optString("returnCode"));
                    if (returnCode == 1) {
                        if (response.has("data")) {
                            UserInfo user = new UserInfo();
                            JSONObject data = response.optJSONObject("data");
                            if (data.has("userID")) {
                                user.userId = data.optString("userID");
                            }
                            if (data.has("sessionID")) {
                                user.sessionId = data.optString("sessionID");
                            }
                            // oauthen keeps the Google oauth code so that requestUpdateSession can
                            // later send it.
                            user.oauthen = oauthCode;
                            user.socialId = socialID;
                            user.displayName = gInfo.fullName;
                            if(data.has("extInfo")) {
                                JSONObject ext = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(ext);
                            }
                            user.type = LoginInfo.LoginType.Google;
                            user.lastupdateSession = System.currentTimeMillis();
                            user.email = gInfo.email;
                            user.save();
                            GoogleLoginAdapter.this.listener.onSuccess(user);


                        } else {
                            GoogleLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                        }
                    } else {
                        // Lỗi: returnCode khác 1
                        String msg = "";
                        if (response.has("message")) {
                            msg = response.optString("message");
                        }

                        // No logout is done here; the server message, or "" when it is absent, is
                        // passed on.
                        Error error = new Error(msg);
                        GoogleLoginAdapter.this.listener.onFail(error);

                    }
                } else {
                    GoogleLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {

                GoogleLoginAdapter.this.listener.onFail(error);
            }
        });

    }
}
