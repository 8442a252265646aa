package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.iid.InstanceID;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Device identity and description for the logs and links the SDK sends.
 */
public class DeviceUtil {

    /**
     * The app instance's ID from Play services.
     */
    public static String getIID(Context context) {
        return InstanceID.getInstance(context).getId();
    }

    /**
     * The device's build properties as a JSON object string.
     */
    public static String getDeviceListing() {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("device", Build.DEVICE);
        device.put("product", Build.PRODUCT);
        device.put("hardware", Build.HARDWARE);
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("sdk_int", Build.VERSION.SDK_INT);
        return new JSONObject(device).toString();
    }

    /**
     * The Android ID, unique to the device, user and app signing key.
     */
    public static String getUniqueDeviceID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenResolutionForLog(Activity activity) {
        Point size = Utils.getDisplayMetrics(activity);
        return size.x + "x" + size.y;
    }
}
