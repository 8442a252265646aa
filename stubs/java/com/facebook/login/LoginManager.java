// Stand-in for the Facebook SDK's LoginManager. Login starts the Facebook login screen with
// startActivityForResult (action LOGIN_ACTION, request code REQUEST_CODE); whoever plays the user
// answers with RESULT_OK and the account as extras "id", "name", optional "email", "token",
// "token_for_business", or with RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

import org.json.JSONObject;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.stand_in.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED || data == null) {
                    callback.onCancel();
                    return true;
                }
                String id = data.getStringExtra("id");
                if (id == null) {
                    String error = data.getStringExtra("error");
                    callback.onError(new FacebookException(error != null ? error : "Login failed"));
                    return true;
                }
                String token = data.getStringExtra("token");
                // A missing token becomes a random UUID here, whereas the SDK only holds the token
                // Facebook grants.
                if (token == null) token = UUID.randomUUID().toString();
                String tokenForBusiness = data.getStringExtra("token_for_business");
                JSONObject profile = new JSONObject();
                try {
                    profile.put("id", id);
                    profile.put("name", data.getStringExtra("name"));
                    profile.putOpt("email", data.getStringExtra("email"));
                    profile.put("token_for_business", tokenForBusiness != null ? tokenForBusiness : "tfb" + id);
                } catch (Exception e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return true;
                }
                AccessToken accessToken = new AccessToken(token, profile);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult());
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions argument is ignored, unlike the SDK, which asks the user to grant them.
        activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
