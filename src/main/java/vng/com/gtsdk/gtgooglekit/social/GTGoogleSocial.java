/*
 * Wraps Google Sign-In for the SDK's social module. The constructor builds sign-in options for the
 * configured client ID that ask for an ID token, a server auth code and the email, plus a
 * GoogleApiClient on the current activity. login launches the sign-in intent and keeps the
 * listener. The host must route the activity result to onActivityResult, which parses it and
 * passes it through handleSignInResult, the same path googleSilentLogin uses. Success stores the
 * account data in gInfo, and the status code decides between cancel and failure.
 */
package vng.com.gtsdk.gtgooglekit.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTGoogleSocial extends SocialModule {
    private static final String GoogleAccessToken = "GTGoogleAssessToken";
    private static final String GoogleAuthCode = "GTGoogleAuthCode";
    /**
     * Request code passed to startActivityForResult; onActivityResult does not compare against it.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Set by login and read by onActivityResult, so a result that arrives before any login call
     * has no listener.
     */
    private SocialListener listener;
    private GoogleApiClient apiClient;
    private String clientID;
    /**
     * Last signed-in account data, replaced on every successful sign-in, interactive or silent.
     */
    public GoogleUserInfo gInfo;
    GoogleSignInOptions gso;

    /**
     * The activity is only logged; the sign-in options and API client are built on
     * Utils.getActivity(). A missing "googleClientId" skips both builds and goes to
     * Utils.throwException.
     */
    public GTGoogleSocial(Activity activity, JSONObject config) {
        Utils.printLog("GG======== " + activity.toString());
        Utils.printLog("GG======== " + Utils.getActivity().toString());
        try {
            this.clientID = config.getString("googleClientId");
            this.gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(this.clientID).requestServerAuthCode(this.clientID).requestEmail().build();
            this.apiClient = new GoogleApiClient.Builder(Utils.getActivity()).addApi(Auth.GOOGLE_SIGN_IN_API, this.gso).build();
        } catch (JSONException e) {
            Utils.throwException(e);
        }
    }

    public void login(SocialListener callBack) {
        GTSDK.shared.showHub();
        this.listener = callBack;
        Utils.getActivity().startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), RC_SIGN_IN);
    }

    public void logout() {
        // Clears the locally stored value under the GoogleAccessToken key, then signs out through
        // a new GoogleSignInClient built with the same options.
        Utils.removeString(GoogleAccessToken);
        GoogleSignIn.getClient(Utils.getActivity(), this.gso).signOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent is parsed regardless of requestCode or resultCode; when it yields no
        // sign-in result, nothing is reported.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null) {
            handleSignInResult(result, new GoogleHandleResultCallback() {
                public void onSuccess(GoogleUserInfo info) {
                    // The listener receives an empty map; the account details stay in gInfo.
                    GTGoogleSocial.this.listener.onSuccess(new HashMap());
                }

                public void onFailed(String error) {
                    GTGoogleSocial.this.listener.onFail(error);
                }

                public void onCancel() {
                    GTGoogleSocial.this.listener.onCancel();
                }
            });
        }
    }

    /**
     * These two tie the client connection to the host lifecycle; this class calls connect and
     * disconnect only here.
     */
    public void onStart() {
        this.apiClient.connect();
    }

    public void onStop() {
        this.apiClient.disconnect();
    }

    /**
     * Tries sign-in without UI and reports through the caller's callback, not the stored listener.
     */
    public void googleSilentLogin(final GoogleHandleResultCallback callback) {
        Auth.GoogleSignInApi.silentSignIn(this.apiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
            public void onResult(GoogleSignInResult googleSignInResult) {
                GTGoogleSocial.this.handleSignInResult(googleSignInResult, callback);
            }
        });
    }

    private void handleSignInResult(GoogleSignInResult result, GoogleHandleResultCallback callback) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            GoogleUserInfo userInfo = new GoogleUserInfo();
            userInfo.fullName = acct.getDisplayName();
            userInfo.email = acct.getEmail();
            userInfo.userID = acct.getId();
            // oauthCode holds the ID token, not the server auth code that the options also
            // request.
            userInfo.oauthCode = acct.getIdToken();
            this.gInfo = userInfo;
            callback.onSuccess(this.gInfo);
        } else if (result.getStatus().getStatusCode() == 16 || result.getStatus().getStatusCode() == 12501) {
            // status codes treated as a cancelled sign-in
            callback.onCancel();
        } else if (result.getStatus().getStatusCode() == 7) {
            // network error
            callback.onFailed(Utils.getString(R.string.mess_error_connection));
        } else {
            // Any other failure uses the status text itself as the error message.
            callback.onFailed(result.getStatus().toString());
        }
    }

    /**
     * True only when a last signed-in account exists and is marked expired; with no account it
     * returns false.
     */
    public static boolean isAccountEpried(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            return account.isExpired();
        }
        return false;
    }

    /**
     * Plain holder filled by handleSignInResult; as an inner class, each instance is tied to a
     * GTGoogleSocial.
     */
    public class GoogleUserInfo {
        public String email;
        public String fullName;
        public String oauthCode;
        public String userID;
    }
}
