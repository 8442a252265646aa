/*
 * Represents a signed-in user and persists one record per login type through Utils under
 * "GTUserInfo" plus the type number, with the last used type under "lastLoginType". save writes
 * both. currentUser reads the last type, then loads that record. logout removes the record for
 * every type except guest, so a guest record stays loadable. toJson writes the same keys the
 * String constructor reads.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {

    /**
     * Labels are indexed by the LoginInfo.LoginType values 0 to 6, in the same order.
     */
    private static final String[] LoginTypes = {
            "Unknown",
            "FB",
            "ZL",
            "GG",
            "ZM",
            "GU",
            "Line"
    };

    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public boolean map;
    public double lastupdateSession;

    /**
     * For example, type 3 gives "GTUserInfo3".
     */
    public static String keyWithType(int type) {
        return "GTUserInfo" + type;
    }

    /**
     * type must be from 0 to 6, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public static String stringType(int type){
        return LoginTypes[type];
    }

    /**
     * Relies on save having stored "lastLoginType" for the most recent login.
     */
    public static UserInfo currentUser() {
        int loginType = Utils.loadInt("lastLoginType");
        return loadUserWithType(loginType);
    }

    public static UserInfo loadUserWithType(int type) {
        String key = keyWithType(type);
        Utils.printLog("----------- " + key);
        return (UserInfo) Utils.loadModel(key, UserInfo.class);
    }

    private static void updateLastLoginType(int type) {
        Utils.saveInt(type, "lastLoginType");
    }

    /**
     * Passes an empty JSON object to ModelInfo. All fields keep their Java defaults.
     */
    public UserInfo() {
        super("{}");
    }

    public UserInfo(String jsonString) {
        super(jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            userId = jsonObject.getString("userId");
            displayName = jsonObject.getString("displayName");
            oauthen = jsonObject.optString("oauthen", "");
            sessionId = jsonObject.getString("sessionId");
            type = jsonObject.getInt("type");
            // "lastUpdateSession" is required, and its key differs in case from the field name.
            // The keys read with getters (userId, displayName, sessionId, type) are required too.
            lastupdateSession = jsonObject.getDouble("lastUpdateSession");
            socialId = jsonObject.optString("socialID", "");
            email = jsonObject.optString("email", "");
            tokenForBusiness = jsonObject.optString("tokenForBusiness", "");
            // toJson writes map as the string "true" or "false". org.json's optBoolean also
            // accepts those strings, so the value survives a save and load.
            map =  jsonObject.optBoolean("map", false);

        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    public void logout() {
        if (type != LoginInfo.LoginType.Guest) {
            String key = keyWithType(type);
            Utils.removeModel(key);
        }
    }

    /**
     * Needs GTSDK.shared.gameInfo to be set. For example, type 3 with country name "Vietnam" gives
     * "GG_VIETNAM".
     */
    public String getLoginType(){
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.name.toUpperCase();
    }

    /**
     * The last login type is recorded before the model is saved under its per-type key.
     */
    public void save() {
        updateLastLoginType(type);
        String key = keyWithType(type);
        Utils.saveModel(this, key);
    }

    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    public String toJson() {
        return "{" +
                "\"userId\":" + quote(userId) + "," +
                "\"displayName\":" + quote(displayName) + "," +
                "\"oauthen\":" + quote(oauthen) + "," +
                "\"sessionId\":" + quote(sessionId) + "," +
                "\"type\":" + type + "," +
                "\"lastUpdateSession\":" + lastupdateSession + "," +
                "\"socialID\":" + quote(socialId) + ", " +
                "\"email\":" + quote(email) + ", " +
                "\"tokenForBusiness\":" + quote(tokenForBusiness) + "," +
                "\"map\":" + "\"" + (map ? "true" : "false") + "\"" +
                "}";
    }
}
