/*
 * Reports a purchase to AppsFlyer as an "af_purchase" event. The five arguments are passed as
 * strings under the af_ keys, and the outcome is written through Utils.printLog.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

 public class Tracker {
    public static void SendAFLogTracking(final Context context, final String price, final String revenue, final String content_type, final String content_id, final String currency){
        // Any exception from building the map or from the SDK call is caught and logged, so the
        // caller never sees a failure.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", price);
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_content_type",content_type);
            eventValue.put("af_content_id",content_id);
            eventValue.put("af_currency",currency);
            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
            Utils.printLog("AFInAppEventType.PURCHASE: sent");
        }
        catch (Exception ex){
            Utils.printLog("ERROR_AFInAppEventType.PURCHASE: "+ex.getMessage());
        }
    }
}
