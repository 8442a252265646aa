/*
 * Parses the game's configuration JSON string into keys, identifiers, the module list, country,
 * language, login and support channel lists, and optional voice and line settings. gameID, country
 * and language are read with throwing getters. The "loginChannels" and "supports" objects are
 * dereferenced directly, so both must be present. Country, Language, LoginChannel, Support and
 * VoiceConfig are inner classes, so each needs an enclosing GameInfo instance. getAppName is a
 * static helper that doesn't use the parsed data.
 */
package vng.com.gtsdk.core.model;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class GameInfo {
    public String  googleFirebaseClientToken;
    public String  secrectKey;
    public String  clientKey;
    public String  rewardSecrectKey;
    public String  shopFrontID;
    public String  gameID;
    public String  gameVersion;
    public JSONArray modules;
    public Country country;
    public Language language;
    public int protectAccountCounter;

    public JSONArray loginChannels;
    public String isShowSupport;
    public JSONArray supports;
    public String adapterProtectAccount;
    public String adapterRecoverAccount;
    public String clientToken;
    public String appsFlyerDevKey;
    public String paymentPrivateKey;
    public String paymentAppID;
    public VoiceConfig voiceConfig;
    public String lineAppID;

    public GameInfo(String data)
    {
        try {
            // Takes the version from the installed app as "name_code", e.g. name 1.2 and code 5
            // give "1.2_5". If that comes out null, empty or just "_", the JSON "gameVersion" is
            // used instead, defaulting to "".
            gameVersion = Utils.getAppVersionName() + "_" + Utils.getAppVersionCode();
            JSONObject json = new JSONObject(data);
            gameID = json.getString("gameID");
            if (gameVersion == null || gameVersion.equals("_") || gameVersion.isEmpty()) {
                gameVersion = json.optString("gameVersion", "");
            }

            clientKey = json.optString("clientKey");
            modules = json.optJSONArray("modules");
            appsFlyerDevKey = json.optString("appsFlyerDevKey", "");
            clientToken = json.optString("clientToken", "");
            googleFirebaseClientToken = json.optString("googleFirebaseClientToken", "");
            secrectKey = json.optString("secrectKey", "");
            paymentPrivateKey = json.optString("paymentPrivateKey", "");
            paymentAppID = json.optString("paymentAppID", "");
            rewardSecrectKey = json.optString("rewardSecrectKey");
            shopFrontID = json.optString("shopFrontID");
            JSONObject countryJson = json.getJSONObject("country");
            this.country = new Country(countryJson);

            JSONObject languageJson = json.getJSONObject("language");
            this.language = new Language(languageJson);
            // If the key is absent, -1 is stored. BootInfo treats a value of -1 as no game-level
            // override of its counter.
            this.protectAccountCounter = json.optInt("protectAccountCounter", -1);

            JSONObject loginChanelObject = json.optJSONObject("loginChannels");
            loginChannels = loginChanelObject.optJSONArray("list");

            JSONObject supportObj = json.optJSONObject("supports");

            this.isShowSupport = supportObj.optString("is_show");
            this.supports = supportObj.optJSONArray("list");
            // These are read from the keys "adapterProtectGuestAccount" and
            // "adapterRecoverGuestAccount", and are empty when absent.
            this.adapterProtectAccount = json.optString("adapterProtectGuestAccount", "");
            this.adapterRecoverAccount = json.optString("adapterRecoverGuestAccount", "");

            // voiceConfig and lineAppID stay null unless their keys exist.
            if (json.has("voice")) {
                this.voiceConfig = new VoiceConfig(json.getJSONObject("voice"));
            }

            if (json.has("lineAppId")) {
                this.lineAppID = json.optString("lineAppId");
            }

        }catch (JSONException e){
            Utils.throwException(e);
        }
    }

    @Override
    public String toString() {
        // Prints only gameID. None of the key or token fields are included.
        return "=====GameInfo=====\n" +
                "gameID: " + gameID + "\n" +
                "====================";
    }

    /**
     * Returns the label of the calling app's own package, or "" when the package info can't be
     * found.
     */
    public static String getAppName(Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public class Country
    {
        public String code;
        public String name;

        /**
         * The code read from JSON is always replaced by setName, which derives the code again from
         * the name.
         */
        public Country(JSONObject countryJson){
            try{
                code = countryJson.getString("code");
                setName(countryJson.getString("name"));
            } catch (JSONException e) {
                Utils.throwException(e);
            }
        }

        /**
         * Maps the known country names, in any case, to fixed codes. Any other name is stored as
         * the code unchanged, e.g. "Japan" gives code "Japan". A null name throws at toLowerCase.
         */
        public void setName(String name) {
            this.name = name;
            String lowerCase = name.toLowerCase();
            switch (lowerCase) {
                case "vietnam":
                    this.code = "VN";
                break;
                case "thailand":
                    this.code = "TH";
                break;
                case "singapore":
                    this.code = "SG";
                break;
                case "indonesia":
                    this.code = "IN";
                break;
                case "other":
                    this.code = "OT";
                break;
                default:
                    if(lowerCase == null)
                        this.code = "VN";
                    else
                        this.code = name;
            }
        }
    }

    public class Language {
        public String current;
        public String Default;
        public String[] languages;

        /**
         * Each of "current", "default" and "languages" is required. If a key is missing, the
         * getter throws and the fields after it stay unset.
         */
        public Language(JSONObject languageJson) {
            try {
                current = languageJson.getString("current");
                Default = languageJson.getString("default");
                JSONArray list = languageJson.getJSONArray("languages");
                int length = list.length();
                languages = new String[length];

                for (int i = 0; i < length; i++) {
                    String language = list.getString(i);
                    languages[i] = language;
                }
            } catch (JSONException e) {
                Utils.throwException(e);
            }
        }
    }

    public class LoginChannel {
        public String name;
        public int line;
        public int index;

        /**
         * Has the same {name, index, line} shape as the entries BootInfo.parseChannels groups. If
         * a key is missing, the stack trace is printed and the fields from that key on keep their
         * defaults (null or 0).
         */
        public LoginChannel(JSONObject channelJson) {
            try {
                name = channelJson.getString("name");
                index = channelJson.getInt("index");
                line = channelJson.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Support {
        public String name;
        public int line;
        public int index;

        /**
         * Parses in the same order as LoginChannel. A missing key prints a stack trace and leaves
         * the remaining fields at null or 0.
         */
        public Support(JSONObject SupportJson) {
            try {
                name = SupportJson.getString("name");
                index = SupportJson.getInt("index");
                line = SupportJson.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class VoiceConfig
    {
        public String appID;
        public String key;

        public VoiceConfig(JSONObject json)
        {
            // A missing "appID" or "key" is silently ignored, leaving that field and any after it
            // null.
            try {
                this.appID = json.getString("appID");
                this.key = json.getString("key");
            } catch (JSONException e) {

            }
        }
    }
}
