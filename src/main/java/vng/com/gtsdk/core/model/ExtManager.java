package vng.com.gtsdk.core.model;

import org.json.JSONObject;

/**
 * Holds the extInfo block of the last login response. byPass lets the user pass without the
 * update-info form; isShowFormInfo asks for that form all the same.
 */
public class ExtManager {
    public static ExtManager shared = new ExtManager();

    public JSONObject extInfo;
    public boolean byPass;

    public void setInfo(JSONObject ext) {
        this.extInfo = ext;
        this.byPass = ext != null && ext.optBoolean("byPass", false);
    }

    public boolean isShowFormInfo() {
        return extInfo != null && extInfo.optBoolean("isShowFormInfo", false);
    }
}
