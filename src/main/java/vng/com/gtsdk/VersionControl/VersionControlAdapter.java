/*
 * Migrates stored login records into UserInfo objects during the 1.0.0 update step. update_1_0_0
 * builds a country suffix from the saved login country and makes one key per login type from it.
 * It reads each key's JSON from the old preferences and passes it to parseSeaNewUser_1_0_0, which
 * returns a UserInfo or null; each non-null result is saved.
 */
package vng.com.gtsdk.VersionControl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.BaseVersionControl;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class VersionControlAdapter extends BaseVersionControl {

    @Override
    protected void update_1_0_0(Context context) {
        super.update_1_0_0(context);


        protectAccount();

        // seaNewLogin
        String countryCode = "";
        if (newSP.getString("country_login", null) != null)
            countryCode = newSP.getString("country_login", null).toUpperCase();
        // A missing or empty country_login falls back to OT, so the keys become FB_OT, ZL_OT and
        // so on; a stored value of vn gives FB_VN.
        if (TextUtils.isEmpty(countryCode)) countryCode = "OT";

        if (!newSP.getString("country_login", "").isEmpty()) {
            IPInfo ipInfo = new IPInfo();
            // The country is saved only when it is non-empty, and it is saved as stored, not
            // upper-cased.
            ipInfo.country = newSP.getString("country_login", "");
            Utils.saveModel(ipInfo, "RESPONSEIP");
        }

        // Each key's index becomes the login type: Unknown is 0, FB_ is 1, up to GU_ at 5.
        // Reordering this array changes the saved types.
        String[] arrSeaNewLogin = {"Unknown", "FB_" + countryCode, "ZL_" + countryCode, "GG_" + countryCode, "ZM_" + countryCode, "GU_" + countryCode};
        saveNewestLogin(arrSeaNewLogin);

        String v_jsonString;
        for (int i = 0; i < (arrSeaNewLogin.length); i++) {
            v_jsonString = this.oldSP.getString(arrSeaNewLogin[i], null);
            // Missing keys and the value 1 are not parsed.
            if (v_jsonString != null && !v_jsonString.equals("1")) {
                UserInfo newUserInfo = parseSeaNewUser_1_0_0(v_jsonString, i);
                if (newUserInfo != null) {
                    newUserInfo.save();
                }
            }
        }
    }

    private UserInfo parseSeaNewUser_1_0_0(String v_jsonString, int type) {
        String sUserId, sSocialId, sSessionId, sDisplayName = "", sOAuthen = "";
        boolean isMap = false;
        try {
            JSONObject jObj = new JSONObject(v_jsonString);
            sUserId = jObj.getString("UserID");
            // UserID and SessionID are required. getString throws when either is missing, and the
            // catch turns that into null, so the record is not saved.
            sSessionId = jObj.getString("SessionID");
            String tmpLineUserId = "";
            if (jObj.has("userIDLine")) tmpLineUserId = jObj.getString("userIDLine");
            int iMap = 0;
            if (jObj.has("isMapping")) iMap = jObj.getInt("isMapping");
            if (jObj.has("profileName")) sDisplayName = jObj.getString("profileName");
            if (jObj.has("OauthCode")) sOAuthen = jObj.getString("OauthCode");

            // get sSocialId
            // SocialID wins when present; otherwise the Line user id is used, or an empty string.
            sSocialId = tmpLineUserId;
            if (jObj.has("SocialID")) {
                sSocialId = jObj.getString("SocialID");
            }

            // Any non-zero isMapping marks the account as mapped, and an absent field counts as 0.
            if (iMap == 0)
                isMap = false;
            else
                isMap = true;

// build login
            UserInfo userInfo = new UserInfo();
            userInfo.userId = sUserId;
            userInfo.socialId = sSocialId;
            userInfo.sessionId = sSessionId;
            userInfo.map = isMap;
            userInfo.type = type;
            userInfo.displayName = sDisplayName;
            userInfo.oauthen = sOAuthen;

            return userInfo;

        } catch (Exception e) {
            return null;
        }
    }
}
