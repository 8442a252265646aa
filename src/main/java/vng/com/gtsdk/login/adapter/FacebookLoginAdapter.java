/*
 * Signs a player in with Facebook and turns that identity into a game-server user. create asks the
 * Facebook module to log in, then fetches id, name, email and token_for_business through a Graph
 * "me" request. From that callback requestCreateUser posts the social ID and current access token
 * to the createUser endpoint and builds a new UserInfo from the reply. updateSession posts a
 * stored user's ID and oauth code to the createGameSession endpoint and refreshes its session
 * fields. Both server calls save the user before telling the inherited listener, and a returnCode
 * other than 1 runs handleLogout, which logs out both the saved Facebook user and the Facebook
 * module.
 */
package vng.com.gtsdk.login.adapter;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class FacebookLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {
        super.create(listener);
        // The module is looked up by the key "Facebook" and cast, so a module of another type
        // under that key would throw ClassCastException; null means none is registered and falls
        // to the else branch.
        GTFacebookSocial GFS = (GTFacebookSocial) GTSocialManager.shared.getModule("Facebook");
        if (GFS != null) {
            GFS.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> result) {

                    // Reached only after the module reports a successful login; the module's
                    // result map is not used, and all user data comes from this Graph request made
                    // with the current access token.
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {

                                @Override
                                public void onCompleted(
                                        JSONObject object,
                                        GraphResponse response) {
                                    // A null object (for example when the Graph call returns an
                                    // error) and a missing required field both end in the same
                                    // failure message.
                                    if (object != null) {
                                        try {
                                            // getString throws JSONException when a key is absent,
                                            // so id, name and token_for_business are required;
                                            // email uses optString with an empty default so a
                                            // profile without it still goes through.
                                            String socialID = object.getString("id");
                                            String fullName = object.getString("name");
                                            String token = object.getString("token_for_business");
                                            String email ="";
                                            email = object.optString("email","");
                                            requestCreateUser(socialID, email,fullName, token);

                                        } catch (JSONException e) {
                                            FacebookLoginAdapter.this.listener.onFail(new Error("Get facebook token for business fail"));
                                        }
                                    } else {
                                        FacebookLoginAdapter.this.listener.onFail(new Error("Get facebook token for business fail"));
                                    }

                                }


                            });

                    // The fields parameter decides what the reply carries; leaving
                    // token_for_business out here would make every login fail at the getString
                    // above.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "token_for_business,id,name,email");
                    request.setParameters(parameters);
                    // executeAsync returns at once; onCompleted above runs later, when the Graph
                    // response arrives.
                    request.executeAsync();

                }

                @Override
                public void onFail(String err) {
                    // The hud is hidden on the fail and cancel paths; the success path goes on
                    // into further network calls.
                    GTSDK.shared.hideHud();
                    FacebookLoginAdapter.this.listener.onFail(new Error(err));

                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    // A cancel also reaches the listener through onFail, carrying the localized
                    // cancel message filled with "Facebook".
                    String msg = Utils.getString(R.string.mess_cancel_login, "Facebook");
                    FacebookLoginAdapter.this.listener.onFail(new Error(msg));

                }
            });
        } else {
            // This path makes no listener call.
            Utils.throwException(new Exception("Facebook kit not found."));
        }

    }

    /**
     * Refreshes the game session of a user already saved by requestCreateUser, reusing its userId
     * and stored oauthen; fields the reply omits keep their old values, and lastupdateSession is
     * set to now on success.
     */
    @Override
    public void updateSession(final UserInfo user, final LoginListener listener) {
        super.updateSession(user, listener);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String userID = user.userId;
        String oauthCode = user.oauthen;
        String timeStamp = Utils.getTimeStamp();
        // sig is built from gameID, userID, oauthCode, the app ID "1" and the timestamp in that
        // order; the same values go out as params, so the "1" here must match appID below.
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
        String requestURL = Utils.getUserURL() + "/api/login/createGameSession/facebook";
        Request.post(requestURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                // Yêu cầu kết trai ve

                // Xác định returnCode
                if (response.has("returnCode")) {
                    // returnCode is read as a string and parsed as a double, so "1", "1.0" or a
                    // numeric 1 all give 1, and "1.9" truncates to 1; a non-numeric value throws
                    // NumberFormatException out of this callback.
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
                                // parseBoolean gives true only for "true" in any case; "1" or
                                // "yes" give false.
                                user.map = Boolean.parseBoolean(map);
                            }
                            user.lastupdateSession = System.currentTimeMillis();
                            if(data.has("extInfo")) {
                                JSONObject ext = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(ext);
                            }

                            // The user is saved before the listener is told, so onSuccess receives
                            // the updated instance.
                            user.save();
                            FacebookLoginAdapter.this.listener.onSuccess(user);


                        } else {
                            // returnCode 1 without data is still a failure; optString yields ""
                            // when message is absent.
                            FacebookLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                        }
                    } else {
                        // Lỗi: returnCode khác 1
                        String msg = "";
                        if (response.has("message")) {
                            msg = response.optString("message");
                        }

                        // Force to logout
                        handleLogout();

                        // By the time the listener gets this error, the saved Facebook user and
                        // the Facebook module have already been logged out.
                        Error error = new Error(msg);
                        FacebookLoginAdapter.this.listener.onFail(error);



                    }
                } else {
                    // A reply with no returnCode fails without the logout done for other codes.
                    FacebookLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {

                // ở đây mình callback lại cho listener và để app xử lý với Error này;
                FacebookLoginAdapter.this.listener.onFail(error);
            }
        });

    }

    /**
     * Called only from the Graph callback with profile data; it sends the social ID and access
     * token, and on success builds a new Facebook-type UserInfo that combines server IDs with the
     * profile's name, email and token_for_business.
     */
    private void requestCreateUser(final String socialID, final String email, final String userName, final String tokenForBusiness) {
        // The token is read again from the current access token and captured final, so the token
        // that is signed, sent and later stored as oauthen is the same one.
        final String token = AccessToken.getCurrentAccessToken().getToken();
        String gameID = GTSDK.shared.gameInfo.gameID;
        final String deviceID = Utils.getDeviceID();
        String timeStamp = Utils.getTimeStamp();
        // Unlike the session call, sig here covers gameID, socialID, token and timestamp, with no
        // app ID.
        String sig = nH.decodeAll(new String[]{gameID, socialID, token, timeStamp});
        // -- Tạo http request params
        HashMap params = new HashMap<>();
        params.put("deviceID", deviceID);
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("socialID", socialID);
        params.put("oauthCode", token);
        params.put("ver", nH.decrypt("1.2.3"));
        // -- Xác định API request
        String requestURL =  Utils.getUserURL() + "/api/login/createUser/facebook";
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
                            // oauthen keeps the access token so that updateSession can later send
                            // it as oauthCode.
                            user.oauthen = token;
                            user.socialId = socialID;
                            user.displayName = userName;
                            if(data.has("extInfo")) {
                                JSONObject ext = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(ext);
                            }
                            user.type = LoginInfo.LoginType.Facebook;
                            user.lastupdateSession = System.currentTimeMillis();
                            // tokenForBusiness and email come from the Graph profile, not from the
                            // server reply.
                            user.tokenForBusiness = tokenForBusiness;
                            user.email = email;

                            user.save();
                            FacebookLoginAdapter.this.listener.onSuccess(user);


                        } else {
                            FacebookLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                        }
                    } else {
                        // Lỗi: returnCode khác 1
                        String msg = "";
                        if (response.has("message")) {
                            msg = response.optString("message");
                        }

                        // The same forced logout as in updateSession runs before the failure is
                        // reported.
                        handleLogout();
                        Error error = new Error(msg);
                        FacebookLoginAdapter.this.listener.onFail(error);

                    }
                } else {
                    FacebookLoginAdapter.this.listener.onFail(new Error(response.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {
                FacebookLoginAdapter.this.listener.onFail(error);
            }
        });

    }

    /**
     * Logs out both the saved Facebook-type user and the Facebook social module, skipping
     * whichever is null, so it works when either one is missing.
     */
    private void handleLogout() {
        UserInfo user = UserInfo.loadUserWithType(LoginInfo.LoginType.Facebook);
        SocialModule fb = GTSocialManager.getModule(GTFacebookSocial.class);

        if (user != null)
            user.logout();
        if (fb != null)
            fb.logout();
    }
}
