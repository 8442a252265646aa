/*
 * Registers a single Facebook login callback on construction. The callback reports to whichever
 * SocialListener the latest login call stored, so login must run before a Facebook result arrives.
 * The host activity has to pass its results to onActivityResult, which feeds the callback manager
 * that fires the callback. sharePhoto is separate: it builds single-photo content and reports
 * through the listener it is given.
 */
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * Facebook kit: login through the Facebook login screen, whose result comes back through
 * onActivityResult, and photo sharing.
 */
public class GTFacebookSocial extends SocialModule {
    private final CallbackManager callbackManager;
    private SocialListener listener;

    public GTFacebookSocial(Activity activity, JSONObject config) {
        // One manager for the object's whole life. This same instance must receive
        // onActivityResult, or the login callback never fires.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is the current access token now; the adapter reads the account from it.
                listener.onSuccess(new HashMap<String, Object>());
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFail(error.getMessage());
            }
        });
    }

    public void login(SocialListener callBack) {
        GTSDK.shared.showHub();
        // Replaces any earlier listener, so only the latest login caller hears the result.
        this.listener = callBack;
        // Asks for the public_profile and email permissions. The login screen opens over
        // Utils.getActivity(), not over the constructor's activity.
        LoginManager.getInstance().logInWithReadPermissions(Utils.getActivity(), Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, because this kit has no work tied to activity start or stop.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public static void sharePhoto(Activity activity, Bitmap bitmap, String caption, final SocialListener listener) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).setCaption(caption).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // ShareApi posts through the Graph API with the current access token and shows no share
        // dialog.
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFail(error.getMessage());
            }
        });
    }
}
