// Stand-in for the Facebook SDK's GraphRequest "me": answers, on the main thread, the requested
// fields of the profile that came with the access token, while that token is still the current one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the SDK, which queries the Graph API with whatever token it was given,
                // this stub answers null unless the token is the current one, and reads the fields
                // from the profile stored in that token.
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                    callback.onCompleted(null, new GraphResponse());
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        if (accessToken.profile.has(field)) {
                            me.put(field, accessToken.profile.get(field));
                        }
                    }
                } catch (Exception e) {
                    callback.onCompleted(null, new GraphResponse());
                    return;
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
