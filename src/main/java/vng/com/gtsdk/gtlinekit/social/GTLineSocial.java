package vng.com.gtsdk.gtlinekit.social;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * LINE kit: login through the LINE login screen of the channel GameInfo.lineAppID. The result
 * comes back through onActivityResult and reaches the listener as a map of id, name and token.
 */
public class GTLineSocial extends SocialModule {
    private static final int RC_LINE_LOGIN = 0x1A1E;
    private final String channelId;
    private SocialListener listener;

    public GTLineSocial(Activity activity, JSONObject config) {
        this.channelId = GTSDK.shared.gameInfo.lineAppID;
    }

    public void login(SocialListener callBack) {
        GTSDK.shared.showHub();
        this.listener = callBack;
        Activity activity = Utils.getActivity();
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId), RC_LINE_LOGIN);
    }

    @Override
    public void logout() {
        // The LINE session lives only in the login result, so nothing is kept here to clear.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_LINE_LOGIN) {
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("id", result.getUserId());
            info.put("name", result.getDisplayName());
            info.put("token", result.getAccessToken());
            listener.onSuccess(info);
        } else if (result.getResponseCode() == LineApiResponseCode.CANCEL) {
            listener.onCancel();
        } else if (result.getResponseCode() == LineApiResponseCode.NETWORK_ERROR) {
            listener.onFail(Utils.getString(R.string.mess_error_connection));
        } else {
            listener.onFail(result.getResponseCode().name());
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
