/*
 * Holds country, language and flag strings parsed from JSON and writes them back out with toJson.
 * The JSONObject constructor is lenient: only "country" is required, and country_language falls
 * back to default_lang. The String constructor also requires "country_language" and "flag", and
 * passes the raw text to ModelInfo.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class IPInfo extends ModelInfo {
    public String country;
    public String country_language;
    public String default_lang;
    public String flag;

    public IPInfo(){}

    public IPInfo(JSONObject json){
        try {
            this.country = json.getString("country");
            this.default_lang = json.optString("default_lang", "");
            // With {"country":"VN","default_lang":"vi"}, country_language becomes "vi".
            this.country_language = json.optString("country_language", default_lang);
            this.flag = json.optString("flag", "");
        } catch (Exception e){
            Utils.throwException(e);
        }
    }

    public IPInfo(String jsonString)
    {
        super(jsonString);
        try {
            JSONObject json = new JSONObject(jsonString);
            this.country = json.getString("country");
            this.country_language = json.getString("country_language");
            this.default_lang = json.optString("default_lang", "");
            this.flag = json.getString("flag");
        } catch (Exception e){
            Utils.throwException(e);
        }
    }

    /**
     * String.valueOf turns a null field into the text "null", so null values are written as the
     * string "null" rather than JSON null.
     */
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    public String toJson()
    {
        return "{" +
                "\"country\":" + quote(country) + "," +
                "\"country_language\":" + quote(country_language) + "," +
                "\"default_lang\":" + quote(default_lang) + "," +
                "\"flag\":" + quote(flag) +
                "}";
    }
}
